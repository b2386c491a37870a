// Stand-in for the Vault API (not served): the economy the stand-in server provides, with an
// in-memory balance for each player.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

public class Economy {
	private final Map<String, Double> balances = new HashMap<>();

	/**
	 * The currency name is fixed to Dollars here; in Vault, Economy is an interface whose economy
	 * plugin supplies it.
	 */
	public String currencyNamePlural() {
		return "Dollars";
	}

	public synchronized double getBalance(Player player) {
		Double balance = balances.get(player.getName());
		return balance == null ? 0 : balance;
	}

	public synchronized EconomyResponse withdrawPlayer(Player player, double amount) {
		double balance = getBalance(player);
		if(amount < 0)
			return new EconomyResponse(amount, balance, "Cannot withdraw a negative amount.");
		if(amount > balance)
			return new EconomyResponse(amount, balance, "Insufficient funds.");
		balances.put(player.getName(), balance - amount);
		return new EconomyResponse(amount, balance - amount, null);
	}

	public synchronized EconomyResponse depositPlayer(Player player, double amount) {
		double balance = getBalance(player);
		if(amount < 0)
			return new EconomyResponse(amount, balance, "Cannot deposit a negative amount.");
		balances.put(player.getName(), balance + amount);
		return new EconomyResponse(amount, balance + amount, null);
	}
}
