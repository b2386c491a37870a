// Stand-in for the Bukkit API (not served): an entity in a world, with metadata.
package org.bukkit.entity;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.World;
import org.bukkit.metadata.FixedMetadataValue;

public class Entity {
	private final EntityType type;
	private final World world;
	private final Map<String, FixedMetadataValue> metadata = new HashMap<>();

	public Entity(EntityType type, World world) {
		this.type = type;
		this.world = world;
	}

	public EntityType getType() {
		return type;
	}

	public World getWorld() {
		return world;
	}

	public void setMetadata(String key, FixedMetadataValue value) {
		metadata.put(key, value);
	}

	public boolean hasMetadata(String key) {
		return metadata.containsKey(key);
	}
}
