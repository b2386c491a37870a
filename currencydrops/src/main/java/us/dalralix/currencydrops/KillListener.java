/*
 * Decides which deaths earn a reward and passes them to the plugin's playerKill or monsterKill.
 * Mobs that come from spawners are tagged with metadata when they spawn, and that tag later blocks
 * their mob reward.
 */
package us.dalralix.currencydrops;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.metadata.FixedMetadataValue;

class KillListener implements Listener {
	private final CurrencyDrops plugin;
	private final EntityRewardManager rManager;

	KillListener(final CurrencyDrops plugin) {
		this.plugin = plugin;
		this.rManager = plugin.getRewardManager();
	}

	@SuppressWarnings("unused")
	@EventHandler
	public void onCreatureSpawn(final CreatureSpawnEvent e) {
		if(e.getSpawnReason() == CreatureSpawnEvent.SpawnReason.SPAWNER)
			e.getEntity().setMetadata("SPAWNER", new FixedMetadataValue(plugin, true));
	}

	@EventHandler
	public void onCreatureKill(final EntityDeathEvent e) {
		final Player killer = e.getEntity().getKiller();
		// Deaths that getKiller doesn't credit to a player are ignored.
		if(killer == null) return;
		final LivingEntity victim = e.getEntity();
		// A player victim needs PvP drops enabled and the player permission. Any other entity
		// needs a configured reward, the mob permission and no spawner tag.
		if(victim instanceof Player) {
			if(plugin.isPlayerMoneyDropEnabled() && killer.hasPermission("currencydrops.reward.player")) {
				plugin.playerKill(killer, (Player) victim, e);
			}
		} else if(rManager.hasEntityReward(e.getEntityType()) &&
				killer.hasPermission("currencydrops.reward.mob") &&
				!victim.hasMetadata("SPAWNER")) {
			plugin.monsterKill(killer, e);
		}
	}
}
