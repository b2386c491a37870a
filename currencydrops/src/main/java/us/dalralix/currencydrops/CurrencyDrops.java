/*
 * Pays players for kills, either by moving money through a Vault economy or by adding a configured
 * item to the victim's drops. onEnable loads the config, builds the reward manager and registers
 * KillListener, which calls playerKill for player victims and monsterKill for mobs. variableInit
 * first migrates the config with versionCheck, then reads the messages, per-entity rewards, drop
 * settings and multiplier, and hooks the economy on its first successful run. The cdreload command
 * runs it again. The multiplier can be changed by command and is written back to the config on
 * disable when it differs.
 */
package us.dalralix.currencydrops;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.gestern.gringotts.Gringotts;

import us.dalralix.currencydrops.event.MonsterBountyEvent;
import us.dalralix.currencydrops.event.PlayerBountyEvent;

public class CurrencyDrops extends JavaPlugin {
	/**
	 * Set in onEnable and returned by getInstance, for code that holds no reference to the plugin.
	 */
	private static CurrencyDrops instance;
	private static final String prefix = "["
			+ CurrencyDrops.class.getSimpleName() + "] ";
	private static final String NO_PERMISSION = ChatColor.GRAY
			+ "You do not have permission.";
	private boolean playerMoneyDropEnabled = false;
	private Material dropMaterial;
	private boolean useVault;
	private float playerMoneyDropPercent = 0;
	private Economy econ = null;
	private static Gringotts gringotts = null;
	private static final Random random = new Random();
	private CommandSender console;
	private String msgPlayerKill, msgKilledByPlayer;
	private boolean economyAsync;
	private boolean actionBarEnabled;
	private String msgMonsterKill;
	private EntityRewardManager rManager;
	/**
	 * Factor applied to mob rewards. Only cdmult and variableInit change it: cdmult refuses values
	 * below 0, and variableInit replaces them with 0.
	 */
	private double multiplier = 1.0;

	@Override
	public void onEnable() {
		try {
			new SpigotUpdater(this, 29343);
		} catch(IOException e) {
			getLogger().info("Failed to check for update.");
		}
		// saveDefaultConfig writes the bundled config only when none exists, so variableInit finds
		// its keys.
		saveDefaultConfig();
		instance = this;
		console = getServer().getConsoleSender();
		// The manager must exist before variableInit fills it and before KillListener, which keeps
		// a reference to it, is built.
		rManager = new EntityRewardManager(this);
		variableInit();
		getServer()
				.getPluginManager()
				.registerEvents(new KillListener(this), this);
		consoleMessage(getDescription().getName() + " v"
				+ getDescription().getVersion() + " enabled.");
	}

	@Override
	public void onDisable() {
		//the -100000 default makes a missing entry count as changed
		if(getConfig()
				.getDouble("multiplier", -100000D) != multiplier) {
			// Reached when the field no longer matches the stored value, for example after cdmult,
			// or after variableInit replaced a negative stored value with 0.
			getLogger().info(
					"Reward multiplier has changed, saving new multiplier to config.");
			getConfig().set("multiplier", multiplier);
			saveConfig();
		}
	}

	@Override
	public boolean onCommand(final CommandSender sender,
			final Command cmd, final String label, final String[] args) {
		// Any other command name falls through to the final return true.
		if("cdreload".equalsIgnoreCase(cmd.getName())) {
			if(!sender.hasPermission("currencydrops.reload")) {
				sender.sendMessage(NO_PERMISSION);
				return true;
			}
			// Writing the default first recreates a deleted config file before the reload reads
			// it.
			saveDefaultConfig();
			reloadConfig();
			variableInit();
			prettyMessage(sender, "Config reloaded!");
			return true;
		} else if("cdmult".equalsIgnoreCase(cmd.getName())) {
			if(!sender.hasPermission("currencydrops.multiplier")) {
				sender.sendMessage(NO_PERMISSION);
				return true;
			}
			if(args.length < 1) {
				prettyMessage(sender, "The current multiplier is x" + multiplier + '.');
			} else {
				float multNew;
				try {
					// Parsed as a float, so "1.5" gives x1.5. The new value stays in memory only
					// until onDisable saves it.
					multNew = Float.valueOf(args[0]);
				} catch(NumberFormatException ex) {
					prettyMessage(sender, "Please specify a valid number.");
					return true;
				}
				if(multNew < 0)
					prettyMessage(sender, "The reward multiplier cannot be set less than 0.");
				else {
					multiplier = multNew;
					prettyMessage(sender, "The reward multiplier has been set to x" + multNew + '.');
				}
			}
		}
		return true;
	}

	/**
	 * Returns false when Vault isn't loaded or no Economy provider is registered; the services
	 * manager is queried only once Vault is present.
	 */
	private boolean setupEconomy() {
		if(getServer().getPluginManager().getPlugin("Vault") == null)
			return false;
		RegisteredServiceProvider<Economy> rsp = getServer()
				.getServicesManager().getRegistration(
						Economy.class);
		if(rsp == null)
			return false;
		econ = rsp.getProvider();
		return econ != null;
	}

	private void variableInit() {
		// The migration runs before any key is read, so the options it adds (economyasync,
		// actionbar) are present below.
		versionCheck();
		FileConfiguration config = getConfig();
		msgPlayerKill = ChatColor
				.translateAlternateColorCodes('&', config
						.getString("messages.playerkill"));
		msgKilledByPlayer = ChatColor
				.translateAlternateColorCodes('&', config
						.getString("messages.killedbyplayer"));
		msgMonsterKill = ChatColor.translateAlternateColorCodes('&',
				config.getString("messages.monsterkill"));
		useVault = config
				.getBoolean("usevaultcurrencyinstead");
		rManager.parseMobRewards(config);
		for(Map.Entry<EntityType, EntityReward> r : rManager
				.getEntityRewards().entrySet()) {
			EntityReward er = r.getValue();
			consoleMessage("Entity: " + r.getKey() + ", Amount: "
					+ er.getAmount() + ", Chance: " + er.getChance() + ", Worlds: "
					+ (er.getWorlds() == null ? "ALL WORLDS" : getWorldNames(er)));
		}
		playerMoneyDropEnabled = config
				.getBoolean("pvpmoneydrop");
		playerMoneyDropPercent = (float) config
				.getDouble("pvpmoneypercent");
		// The economy and Gringotts hooks are tried only while econ is null, so a reload after a
		// successful hook keeps the existing provider.
		if(econ == null) {
			if(setupEconomy()) {
				getLogger().info("Economy successfully hooked.");
				//check for gringotts only if the economy hook succeeds
				if(gringotts == null) {
					gringotts = (Gringotts) getServer()
							.getPluginManager().getPlugin(
									"Gringotts");
					if(gringotts != null)
						getLogger().info(
								"Using Gringotts for player drops.");
				}
				if(playerMoneyDropEnabled) {
					getLogger().info(
							"Players will drop "
									+ playerMoneyDropPercent * 100
									+ "% of their total money when killed by another player.");
				}
			} else {
				getLogger().warning("Failed to hook into Vault.");
			}
		}
		// A missing multiplier is written as 1.0 and saved at once, which also stops onDisable
		// from seeing a difference.
		if(config.isSet("multiplier")) {
			multiplier = (float) config
					.getDouble("multiplier");
			if(multiplier < 0) {
				getLogger()
						.warning(
								"Multiplier must be set to 0 or greater. Defaulting to 0.");
				multiplier = 0;
			}
		} else {
			config.set("multiplier", 1.0D);
			multiplier = 1.0D;
			saveConfig();
		}
		economyAsync = config.getBoolean("economyasync");
		if(economyAsync)
			getLogger().warning(
					"Async transactions enabled. "
							+ "This can cause issues with some economy plugins.");
		actionBarEnabled = config.getBoolean("actionbar");
		if(actionBarEnabled)
			getLogger().info("Action bar reward notifications enabled.");
		// matchMaterial returns null for an unknown name, and the code below then switches drops
		// to dirt.
		dropMaterial = Material.matchMaterial(config
				.getString("dropmaterial"));
		if(dropMaterial == null) {
			consoleMessage(ChatColor.RED
					+ "Invalid drop material specified. Setting drop material to dirt.");
			dropMaterial = Material.DIRT;
		}
	}

	/**
	 * Worlds that aren't loaded are left out of the returned list.
	 */
	private String getWorldNames(final EntityReward er) {
		final Set<UUID> worldIds = er.getWorlds();
		final List<String> worldNames = new ArrayList<>(worldIds.size());
		for(final UUID uuid : worldIds) {
			final World world = Bukkit.getWorld(uuid);
			if(world != null)
				worldNames.add(world.getName());
		}
		return worldNames.toString();
	}

	private void consoleMessage(String msg) {
		prettyMessage(console, msg);
	}

	private static void prettyMessage(CommandSender sender, String msg) {
		sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RESET + msg);
	}

	/**
	 * Migrates the config one version per loop pass: 1 becomes 2, 2 becomes 3 and 3 becomes 4, and
	 * each step adds or updates one option. Each continue restarts the switch with the new
	 * version. A missing version reads as 0, and like any unknown version it only prints a warning
	 * and returns without saving. Changes are saved and reloaded once, after the loop.
	 */
	private void versionCheck() {
		FileConfiguration config = getConfig();
		boolean changed = false;
		for(int tries = 0; tries < 1000; tries++) {
			switch(config.getInt("version", 0)) {
				case 1:
					if(!(config.getString("messages.monsterkill")
							.equals("&a+%money% %currencyname% for killing"
									+ " %single% %mob%.")))
					{
						consoleMessage("Config changed, updating monsterkill message.");
						config.set("messages.monsterkill", "&a+%money% "
								+ "%currencyname% for killing %single% %mob%.");
					}
					config.set("version", 2);
					changed = true;
					continue;
				case 2:
					if(!config.isSet("economyasync")) {
						consoleMessage("Config changed, adding economyasync option.");
						config.set("economyasync", true);
					}
					config.set("version", 3);
					changed = true;
					continue;
				case 3:
					if(!config.isSet("actionbar")) {
						consoleMessage("Config changed, adding actionbar option.");
						config.set("actionbar", true);
					}
					config.set("version", 4);
					changed = true;
					continue;
				case 4:
					break;
				default:
					consoleMessage(ChatColor.RED
							+ "Config format has changed, "
							+ "HIGHLY RECOMMENDED to move/delete your"
							+ " config and reload.");
					return;
			}
			// Leaves the loop after case 4, whose break only exits the switch.
			break;
		}
		if(changed) {
			saveConfig();
			reloadConfig();
		}
	}

	/**
	 * Takes a share of the victim's balance minus the Gringotts inventory balance, clamped at 0.
	 * For example, a balance of 200, a percent of 0.1 and an inventory balance of 5 give floor(20
	 * − 5) = 15 withdrawn, while the messages show 15 + 5 = 20. A PlayerBountyEvent listener can
	 * cancel the transfer. Otherwise the amount is deposited to the killer or dropped as items.
	 */
	void playerKill(Player killer, Player victim, EntityDeathEvent e) {
		// Victims without a positive balance lose nothing, and no event fires.
		if(econ.getBalance(victim) <= 0)
			return;
		long invMoney = (gringotts == null) ? 0 : gringotts.accounting.getAccount(
				gringotts.accountHolderFactory.get(victim.getName())).invBalance();
		int moneyToLose = (int) Math.max(0, Math.floor(econ.getBalance(victim)
				* playerMoneyDropPercent -
				invMoney));
		PlayerBountyEvent event = new PlayerBountyEvent(killer, moneyToLose, victim);
		Bukkit.getPluginManager().callEvent(event);
		if(!event.isCancelled()) {
			EconomyResponse withdrawal = econ
					.withdrawPlayer(victim,
							moneyToLose);
			if(withdrawal.transactionSuccess()) {
				String msgVictim = msgKilledByPlayer, msgKiller;
				// The contains check skips the replace calls when the message has no placeholders.
				if(msgVictim.contains("%")) {
					msgVictim = msgVictim.replace("%money%",
							String.valueOf(moneyToLose + invMoney))
							.replace("%currencyname%", econ.currencyNamePlural());
				}
				victim.sendMessage(msgVictim);
				if(useVault) {
					EconomyResponse dep = econ.depositPlayer(
							killer, moneyToLose);
					if(dep.transactionSuccess()) {
						msgKiller = msgPlayerKill;
						if(msgKiller.contains("%")) {
							msgKiller = msgKiller.replace("%money%", String.valueOf(moneyToLose + invMoney))
									.replace("%currencyname%", econ.currencyNamePlural())
									.replace("%victim%", victim.getName());
						}
						killer.sendMessage(msgKiller);
					} else {
						getLogger().warning(
								dep.errorMessage);
					}
				} else {
					// One item per whole unit, so losing 15 drops a stack of 15.
					ItemStack playerDrops = new ItemStack(dropMaterial, moneyToLose);
					e.getDrops().add(
							playerDrops);
				}
			} else
				getLogger().warning(
						withdrawal.errorMessage);
		}
	}

	void monsterKill(Player killer, EntityDeathEvent e) {
		EntityType type = e.getEntityType();
		EntityReward reward = rManager.getEntityReward(type);
		// The reward isn't null here, because KillListener calls this only for types that
		// hasEntityReward accepts.
		if(!reward.hasDropsEnabled(e.getEntity().getWorld())) return;
		double chance = reward.getChance();
		// A chance of 1 or more always pays without drawing. Otherwise nextDouble, in [0,1), is
		// compared, so a chance of 0.25 pays on about a quarter of kills.
		if(chance >= 1 || random.nextDouble() <= chance) {
			// The event carries the configured amount and the current multiplier, so listeners can
			// change either or cancel the reward.
			MonsterBountyEvent event = new MonsterBountyEvent(killer, e.getEntity(),
					reward.getAmount(), multiplier);
			Bukkit.getPluginManager().callEvent(event);
			if(!event.isCancelled()) {
				double amount = event.getRawReward();
				// This local shadows the field, so the multiplier a listener set on the event is
				// the one applied.
				double multiplier = event.getRewardMultiplier();
				if(amount != 0 && multiplier != 0) {
					if(useVault) {
						final MonsterKillRewardTask rewardTask = new MonsterKillRewardTask(killer,
								type.toString(), amount * multiplier, actionBarEnabled);
						// With economyasync on, the deposit task runs off the main server thread.
						if(economyAsync)
							rewardTask.runTaskAsynchronously(this);
						else
							rewardTask.runTask(this);
					} else
						e.getDrops().add(
								new ItemStack(dropMaterial, (int) Math.floor(amount * multiplier)));
				}
			}
		}
	}

	public static CurrencyDrops getInstance() {
		return instance;
	}

	public boolean isPlayerMoneyDropEnabled() {
		return playerMoneyDropEnabled;
	}

	public double getMultiplier() {
		return multiplier;
	}

	public Economy getEconomy() {
		return econ;
	}

	public EntityRewardManager getRewardManager() {
		return rManager;
	}

	public String getMsgMonsterKill() {
		return msgMonsterKill;
	}
}
