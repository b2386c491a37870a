// Stand-in for Gringotts (not served): only the money each player carries, which the stand-in
// server's console sets.
package org.gestern.gringotts;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class Gringotts extends JavaPlugin {
	private final Map<String, Long> carried = new HashMap<>();
	public final AccountHolderFactory accountHolderFactory = new AccountHolderFactory();
	public final Accounting accounting = new Accounting();

	public void setCarried(String player, long amount) {
		carried.put(player, amount);
	}

	public class AccountHolderFactory {
		public String get(String player) {
			return player;
		}
	}

	public class Accounting {
		public Account getAccount(String holder) {
			return new Account(holder);
		}
	}

	public class Account {
		private final String holder;

		Account(String holder) {
			this.holder = holder;
		}

		/**
		 * Gringotts counts the currency items a player actually carries; here it is the invmoney
		 * amount, or 0 if none was set.
		 */
		public long invBalance() {
			Long amount = carried.get(holder);
			return amount == null ? 0 : amount;
		}
	}
}
