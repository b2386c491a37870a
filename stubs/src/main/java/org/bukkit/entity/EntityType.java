// Stand-in for the Bukkit API (not served): a few entity types.
package org.bukkit.entity;

public enum EntityType {
	ZOMBIE, SKELETON, CREEPER, SPIDER, ENDERMAN, PLAYER
}
