/*
 * Tags spawner-spawned mobs, and on each death caused by a player sends player victims to
 * CurrencyDrops.playerKill and other rewarded types to CurrencyDrops.monsterKill after permission
 * checks.
 */
package us.dalralix.currencydrops;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.java.JavaPlugin;

class KillListener implements Listener {

    private final JavaPlugin plugin;
    private final EntityRewardManager rManager;

    KillListener(JavaPlugin plugin) {
        this.plugin = plugin;
        // Caching the reference is enough because reloads refill this same manager rather than
        // replacing it.
        this.rManager = CurrencyDrops.getRewardManager();
    }

    @EventHandler
    public void onCreatureSpawn(CreatureSpawnEvent e) {
        if (e.getSpawnReason() == CreatureSpawnEvent.SpawnReason.SPAWNER) {
            // The tag excludes spawner mobs from monster rewards below.
            e.getEntity().setMetadata("SPAWNER", new FixedMetadataValue(plugin, true));
        }
    }

    @EventHandler
    public void onCreatureKill(EntityDeathEvent e) {
        Player killer = e.getEntity().getKiller();

        //Returns if it was not a player that killed entity
        if (killer == null) {
            return;
        }

        LivingEntity victim = e.getEntity();
        //Player Death
        if (victim instanceof Player) {
            if (CurrencyDrops.playerMoneyDropEnabled) {
                if (killer.hasPermission("currencydrops.reward.player")) {
                    CurrencyDrops.playerKill(killer, (Player) victim, e);
                }
            }
            // Player victims never fall through to the monster path, whatever the settings.
            return;
        }

        //Monster Death
        if (rManager.hasEntityReward(e.getEntityType()) && killer.hasPermission("currencydrops.reward.mob") && !victim.hasMetadata("SPAWNER")) {
            CurrencyDrops.monsterKill(killer, e);
        }
    }
}
