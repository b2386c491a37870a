// Stand-in for the Bukkit API (not served): a creature spawned, here only from a spawner.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;

public class CreatureSpawnEvent extends Event {
	private final LivingEntity entity;
	private final SpawnReason reason;

	public CreatureSpawnEvent(LivingEntity entity, SpawnReason reason) {
		this.entity = entity;
		this.reason = reason;
	}

	public LivingEntity getEntity() {
		return entity;
	}

	public SpawnReason getSpawnReason() {
		return reason;
	}

	public enum SpawnReason {
		SPAWNER
	}
}
