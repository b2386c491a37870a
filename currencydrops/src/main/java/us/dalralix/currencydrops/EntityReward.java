package us.dalralix.currencydrops;

import java.util.Set;
import java.util.UUID;

import org.bukkit.World;

/**
 * Reward settings for one entity type. A null worlds set means every world.
 */
class EntityReward {
	private final double chance, amount;
	//may be null, in which case assume all worlds are enabled for a given entity
	private final Set<UUID> worlds;

	EntityReward(double chance, double amount, Set<UUID> worlds) {
		this.chance = chance;
		this.amount = amount;
		this.worlds = worlds;
	}

	public double getChance() {
		return chance;
	}

	public double getAmount() {
		return amount;
	}

	public Set<UUID> getWorlds() {
		return worlds;
	}

	public boolean hasDropsEnabled(final World world) {
		// null enables every world. An empty set enables none.
		return worlds == null || worlds.contains(world.getUID());
	}
}
