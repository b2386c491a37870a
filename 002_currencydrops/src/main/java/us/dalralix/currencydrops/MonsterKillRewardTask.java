/*
 * Scheduled task that deposits one monster-kill reward into the killer's Vault account and then
 * sends the filled-in kill message; CurrencyDrops runs it on or off the main thread.
 */
package us.dalralix.currencydrops;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.milkbowl.vault.economy.EconomyResponse;

import org.apache.commons.lang.WordUtils;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

class MonsterKillRewardTask extends BukkitRunnable {

    private final Player killer;
    private final String victim;
    private final double amount;
    private static final Set<Character> vowels = new HashSet<>(Arrays.asList('A','E','I','O','U'));

    MonsterKillRewardTask (Player killer, String victim, double amount){
        this.killer = killer;
        this.amount = amount;
        this.victim = victim;
    }

    @Override
    public void run() {
        EconomyResponse response = CurrencyDrops.econ.depositPlayer(killer, amount);
        // On a failed deposit no message is sent.
        if (!response.transactionSuccess()) {
            CurrencyDrops.log.severe(response.errorMessage);
            return;
        }
        String msgKiller = CurrencyDrops.msgMonsterKill;
        // victim is the entity type name, so ENDERMAN gives "an" and "Enderman" while ZOMBIE gives
        // "a"; capitalizeFully splits only on whitespace, so CAVE_SPIDER becomes "Cave_spider".
        if (msgKiller.contains("%")) msgKiller = msgKiller.replace("%money%", String.valueOf(amount)).replace("%currencyname%", CurrencyDrops.econ.currencyNamePlural()).replace("%single%", vowels.contains(victim.charAt(0)) ? "an" : "a").replace("%mob%", WordUtils.capitalizeFully(victim));
        killer.sendMessage(ChatColor.translateAlternateColorCodes('&', msgKiller));
    }
}
