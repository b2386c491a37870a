/*
 * Pays a kill reward into the killer's Vault economy account and, if the deposit succeeds, tells
 * the killer using a configured message template. The template's placeholders are filled in one
 * after another by static matchers shared by all instances, and the result goes to the action bar
 * or to chat. When the deposit fails, the economy's error text is logged at severe level and no
 * message is sent.
 */
package us.dalralix.currencydrops;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.apache.commons.lang.WordUtils;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

class MonsterKillRewardTask extends BukkitRunnable {
	/**
	 * Only upper-case letters are listed, so "Enderman" gets "an" but "enderman" gets "a".
	 */
	private final static Set<Character> vowels = new HashSet<>(Arrays.asList('A', 'E', 'I', 'O', 'U'));

	/**
	 * Compiled once with LITERAL so the percent signs match as plain text; reset() rebinds the
	 * matcher to each new template before it is used.
	 */
	private final static Matcher money = Pattern.compile("%money%", Pattern.LITERAL).matcher("");
	private final static Matcher currencyName = Pattern.compile("%currencyname%", Pattern.LITERAL).matcher("");
	private final static Matcher single = Pattern.compile("%single%", Pattern.LITERAL).matcher("");
	private final static Matcher mob = Pattern.compile("%mob%", Pattern.LITERAL).matcher("");

	private final Player killer;
	private final double amount;
	private final String victim;
	private final boolean useActionBar;

	MonsterKillRewardTask(Player killer, String victim, double amount) {
		this.killer = killer;
		this.amount = amount;
		this.victim = victim;
		// The three-argument constructor always sends the message to chat.
		useActionBar = false;
	}

	public MonsterKillRewardTask(Player killer, String victim, double amount, boolean useActionBar) {
		this.killer = killer;
		this.amount = amount;
		this.victim = victim;
		this.useActionBar = useActionBar;
	}

	public void run() {
		Economy economy = CurrencyDrops.getInstance().getEconomy();
		EconomyResponse response = economy.depositPlayer(killer, amount);
		if (!response.transactionSuccess()) {
			CurrencyDrops.getInstance().getLogger().severe(response.errorMessage);
			return;
		}
		// Colour codes written with '&' are translated after substitution, so codes inside the
		// substituted values are translated too.
		String msg = ChatColor.translateAlternateColorCodes('&', getKillMessage(CurrencyDrops.getInstance().getMsgMonsterKill(), economy.currencyNamePlural()));
		if (useActionBar) {
			ActionBarUtils.sendActionBar(killer, msg);
		} else {
			killer.sendMessage(msg);
		}
	}

	private String getKillMessage(String msgFormat, String currencyNamePlural) {
		// Only run the replacements when the message has placeholders
		String formatted = msgFormat;
		if (formatted.contains("%")) {
			// replaceFirst fills only the first occurrence of each placeholder; an amount of 5 is
			// shown as "5.0".
			formatted = money.reset(formatted).replaceFirst(String.valueOf(amount));
			// quoteReplacement makes any '$' or '\' in the currency name literal instead of a
			// group reference.
			formatted = currencyName.reset(formatted).replaceFirst(Matcher.quoteReplacement(currencyNamePlural));
			// Needs a non-empty victim name, since charAt(0) throws on an empty one.
			formatted = single.reset(formatted).replaceFirst(vowels.contains(victim.charAt(0)) ? "an" : "a");
			// capitalizeFully turns "CAVE SPIDER" into "Cave Spider".
			formatted = mob.reset(formatted).replaceFirst(WordUtils.capitalizeFully(victim));
		}

		return formatted;
	}
}
