/*
 * Pays players for killing configured entity types, and can move a share of a player-kill victim's
 * balance to the killer. onEnable and the cdreload command both run variableInit, which loads
 * messages, flags, per-entity rewards, the Vault economy hook and the drop material into static
 * fields. The static playerKill and monsterKill methods read those fields when given an
 * EntityDeathEvent. Each pays either through Vault or as item stacks of the configured material
 * added to the event's drops. Because all state is static and shared, variableInit must finish
 * before either kill method runs.
 */
package us.dalralix.currencydrops;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.gestern.gringotts.Gringotts;

public class Main extends JavaPlugin implements Listener {
	private static FileConfiguration config;
	static JavaPlugin plugin;
	/**
	 * Rebuilt from config on every init; get returns null for any type without an entry, so
	 * monsterKill needs its entity type to be present here.
	 */
	static Map<EntityType,EntityReward> entityRewards = new HashMap<>();
	static boolean playerMoneyDropEnabled = false;
	private static Material dropMaterial; //Material to drop when not paying out through Vault
	private static boolean useVault;
	/**
	 * Stored as a fraction: the enable log multiplies it by 100, so 0.1 is reported as 10%.
	 */
	private static float playerMoneyDropPercent = 0;
	/**
	 * Stays null when Vault or an Economy provider is absent; playerKill calls it without a check,
	 * so it needs a hooked economy.
	 */
	static Economy econ = null;
	private static Gringotts gringotts = null;
	private static final Random random = new Random();
	private static CommandSender console;
	private static String msgPlayerKill;
	private static String msgKilledByPlayer;
	static String msgMonsterKill;

	static Logger log;

	public void onEnable() {
		log = this.getLogger();
		try {
			new SpigotUpdater(this, 29343);
		} catch (IOException e) {
			log.info("Failed to check for update.");
		}
		// Writes the bundled config only when no file exists, so getConfig below always has the
		// default keys to read.
		this.saveDefaultConfig();
		config = this.getConfig();
		// Must be set before variableInit, because versionCheck saves through plugin and
		// consoleMessage sends through console.
		plugin = this;
		console = Bukkit.getConsoleSender();
		variableInit();
		Bukkit.getPluginManager().registerEvents(new KillListener(this), this);
		consoleMessage(this.getDescription().getName() + " v" + this.getDescription().getVersion() + " enabled.");
	}
	/**
	 * Returns true only when the Vault plugin is loaded and a registered Economy provider is
	 * found; it fills econ as a side effect.
	 */
	private boolean setupEconomy()
	{
		if (getServer().getPluginManager().getPlugin("Vault") == null) {
			return false;
		}
		RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
		if (rsp == null) {
			return false;
		}
		econ = rsp.getProvider();
		return (econ != null);
	}
	public void onDisable(){
		log.info(this.getDescription().getName() + " v" + this.getDescription().getVersion() + " disabled.");
	}
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (cmd.getName().equalsIgnoreCase("cdreload")) {
			if (sender.hasPermission("currencydrops.reload")) {
				// Recreates the file if it was deleted, then rereads it from disk before the
				// static fields are rebuilt.
				saveDefaultConfig();
				reloadConfig();
				config = getConfig();
				variableInit();
				if (sender instanceof ConsoleCommandSender) {
					log.info("Config reloaded.");
				} else {
					sender.sendMessage(ChatColor.GREEN + "Config reloaded.");
				}
			} else {
				sender.sendMessage(ChatColor.GRAY + "You do not have permission.");
			}
		}
		return true;
	}

	private void variableInit() {
		versionCheck();

		msgPlayerKill = config.getString("messages.playerkill");
		msgKilledByPlayer = config.getString("messages.killedbyplayer");
		msgMonsterKill = config.getString("messages.monsterkill");

		useVault = config.getBoolean("usevaultcurrencyinstead");

		//Parse monster settings
		parseMobRewards();
		for (Map.Entry<EntityType,EntityReward> r : entityRewards.entrySet()) {
			EntityReward er = r.getValue();
			consoleMessage("Entity: "+r.getKey()+", Amount: "+er.getAmount()+", Chance: "+er.getChance()+
					", Worlds: "+(er.getWorlds()==null?"ALL WORLDS":er.getWorlds().toString()));
		}

		playerMoneyDropEnabled = config.getBoolean("pvpmoneydrop");
		playerMoneyDropPercent = (float) config.getDouble("pvpmoneypercent");

		// The hook is tried only while econ is null, so a reload after a successful hook never
		// looks again for Vault or Gringotts.
		if (econ == null) { //Make sure its not already hooked
			if (setupEconomy()) {
				log.info("Economy successfully hooked.");
				if (gringotts == null) { //Check for Gringotts
					gringotts = (Gringotts)this.getServer().getPluginManager().getPlugin("Gringotts");
					if (gringotts != null) {
						log.info("Using Gringotts for player drops.");
					}
				}
				if (playerMoneyDropEnabled) {
					log.info("Players will drop "+ playerMoneyDropPercent*100 +"% of their total money when killed by another player.");
				}
			} else {
				log.warning("Failed to hook into Vault.");
			}
		}
		// matchMaterial resolves the configured name; an unknown name falls back to DIRT, so item
		// drops always have a material.
		dropMaterial = Material.matchMaterial(config.getString("dropmaterial"));
		if (dropMaterial == null) {
			consoleMessage(ChatColor.RED + "Invalid drop material specified. Setting drop material to dirt.");
			dropMaterial = Material.DIRT;
		}
	}
	/**
	 * Each key under monsterdrops except default must be an exact EntityType constant name such as
	 * ZOMBIE. An entry without its own amount or chance inherits the value from the default
	 * section.
	 */
	private void parseMobRewards() {
		entityRewards.clear();
		double defaultAmount = config.getDouble("monsterdrops.default.amount");
		double defaultChance = config.getDouble("monsterdrops.default.chance");
		Set<String> worldsNonexistent = new HashSet<>();
		for (String e : config.getConfigurationSection("monsterdrops").getKeys(false)) {
			if (e.equals("default")) continue; //Ignore default section
			EntityType eType;
			try {
				eType = EntityType.valueOf(e);
			} catch (IllegalArgumentException ex) {
				log.warning("No entity named "+e);
				continue;
			}
			EntityReward reward = new EntityReward();
			reward.setAmount(config.getDouble("monsterdrops."+e+".amount", defaultAmount));
			reward.setChance(config.getDouble("monsterdrops."+e+".chance", defaultChance));

			Set<String> defaultWorlds = new HashSet<>(config.getStringList("monsterdrops.default.worlds"));
			Set<String> worldsEnabled = new HashSet<>(config.getStringList("monsterdrops."+e+".worlds"));
			// An empty world list inherits the default list. Only explicitly listed worlds are
			// checked for being loaded, and unloaded ones are still kept after the warning.
			if (worldsEnabled.isEmpty()) {
				worldsEnabled.addAll(defaultWorlds);
			} else {
				//Collect worlds that aren't loaded
				for (String s : worldsEnabled) {
					if (getServer().getWorld(s) == null) {
						worldsNonexistent.add(s);
					}
				}
			}
			// A single ALL entry overrides every other listed world.
			if (worldsEnabled.contains("ALL")) worldsEnabled = null; //null is treated as all worlds
			reward.setWorlds(worldsEnabled);

			entityRewards.put(eType,reward);
		}
		if (!worldsNonexistent.isEmpty()) {
			log.warning("The following worlds with rewards enabled don't appear to be loaded: "+worldsNonexistent.toString());
		}
	}
	private static void consoleMessage(String msg) {
		console.sendMessage(ChatColor.GOLD+"[CurrencyDrops] "+ChatColor.WHITE+msg);
	}
	private static void versionCheck() {
		// A missing version reads as 0. Version 1 is migrated to 2 by resetting the monsterkill
		// message and saving, and 2 is current. Any other number goes to the default branch.
		switch (config.getInt("version", 0)) {
			case 0 :
				consoleMessage(ChatColor.RED+"Config format has changed, HIGHLY RECOMMENDED to move/delete your config and reload.");
				break;
			case 1 :
				if (!config.getString("messages.monsterkill").equals("&a+%money% %currencyname% for killing %single% %mob%.")) {
					consoleMessage("Config changed, updating monsterkill message.");
					config.set("messages.monsterkill", "&a+%money% %currencyname% for killing %single% %mob%.");
				}
				config.set("version", 2);
				plugin.saveConfig();
				// Re-fetched after saving, so later reads in variableInit see the migrated values.
				config = plugin.getConfig();
				break;
			case 2 :
				break;
			default:
				consoleMessage("Version number missing from config, HIGHLY RECOMMENDED to move/delete it and reload.");
				break;
		}
	}
	/**
	 * Example: balance 1000, percent 0.1 and a Gringotts inventory balance of 30 give floor(100 -
	 * 30) = 70 withdrawn. Both messages report 70 + 30 = 100, and the killer receives 70. The
	 * result is clamped at 0, and the cast truncates toward an int.
	 */
	static void playerKill(Player killer, Player victim, EntityDeathEvent e) {
		if (econ.getBalance(victim) <= 0) return;
		long invMoney = (gringotts != null ? gringotts.accounting.getAccount(gringotts.accountHolderFactory.get(victim.getName())).invBalance() : 0);
		int moneyToLose = (int) Math.max(0, Math.floor(econ.getBalance(victim) * playerMoneyDropPercent - invMoney));
		EconomyResponse withdrawal = econ.withdrawPlayer(victim, moneyToLose);
		if (withdrawal.transactionSuccess()) { //Don't give money to the killer if economy plugin fails
			String msgVictim = msgKilledByPlayer;
			// Placeholders are substituted only when the text contains a percent sign; otherwise
			// it is sent unchanged.
			if (msgVictim.contains("%")) {
				msgVictim = msgVictim.replace("%money%",String.valueOf(moneyToLose+invMoney)).
						replace("%currencyname%", econ.currencyNamePlural());
			}
			victim.sendMessage(ChatColor.translateAlternateColorCodes('&', msgVictim));
			if (useVault) {
				EconomyResponse dep = econ.depositPlayer(killer, moneyToLose);
				if (dep.transactionSuccess()) {
					String msgKiller = msgPlayerKill;
					if (msgKiller.contains("%")) {
						msgKiller = msgKiller.replace("%money%", String.valueOf(moneyToLose + invMoney)).
								replace("%currencyname%", econ.currencyNamePlural()).replace("%victim%", victim.getName());
					}
					killer.sendMessage(ChatColor.translateAlternateColorCodes('&', msgKiller));
				} else {
					log.info(dep.errorMessage);
				}
			} else {
				// The withdrawn money becomes one stack of dropMaterial with amount moneyToLose,
				// added to the victim's death drops.
				ItemStack playerDrops = new ItemStack(dropMaterial, moneyToLose);
				e.getDrops().add(playerDrops); //TODO maybe custom name this droppeditemstack
			}
		} else {
			log.info(withdrawal.errorMessage);
		}
	}
	static void monsterKill(Player killer, EntityDeathEvent e) {
		EntityType type = e.getEntityType();
		EntityReward reward = entityRewards.get(type);
		if (!reward.hasDropsEnabled(e.getEntity().getWorld())) return;
		//Test chance of getting bounty
		if (reward.getChance() < 1.0 && random.nextFloat() > reward.getChance()) return;
		if (useVault) {
			// The Vault payout runs as an asynchronous task rather than inside the death event.
			new MonsterKillRewardTask(killer, type.toString(), reward.getAmount()).runTaskAsynchronously(plugin);
		} else {
			// The reward amount is truncated to whole items, so 2.9 drops 2.
			e.getDrops().add(new ItemStack(dropMaterial, (int) reward.getAmount()));
		}
	}
}
