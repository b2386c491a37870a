/*
 * Runs the plugin: it loads and upgrades the config, hooks Vault and optionally Gringotts, and
 * exposes static kill handlers that KillListener calls when a player kills something. Settings
 * live in static fields that variableInit writes on enable and on /cdreload, and that playerKill,
 * monsterKill and MonsterKillRewardTask read. Rewards go either to Vault balances or, when Vault
 * currency is off, into the death drops as stacks of the configured material. onEnable must create
 * the reward manager before variableInit and the listener, since both read it. The multiplier can
 * change at runtime and is written back to the config on disable.
 */
package us.dalralix.currencydrops;

import java.io.IOException;
import java.util.Map;
import java.util.Random;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.gestern.gringotts.Gringotts;

public class CurrencyDrops extends JavaPlugin implements Listener {


    private static final String NO_PERMISSION = ChatColor.GRAY + "You do not have permission.";
    private static FileConfiguration config;
    private static JavaPlugin plugin;
    /**
     * Read directly by KillListener to decide whether player kills are handled at all.
     */
    static boolean playerMoneyDropEnabled = false;
    private static Material dropMaterial;
    private static boolean useVault;
    private static float playerMoneyDropPercent = 0;
    /**
     * Set once by setupEconomy and shared with MonsterKillRewardTask for deposits.
     */
    static Economy econ = null;
    /**
     * Looked up only after Vault hooks; when present, playerKill subtracts the victim's Gringotts
     * inventory balance from the withdrawal.
     */
    private static Gringotts gringotts = null;
    private static final Random random = new Random();
    private static CommandSender console;

    public static EntityRewardManager getRewardManager() {
        return rManager;
    }

    private static String msgPlayerKill;
    private static String msgKilledByPlayer;

    private static boolean economyAsync;

    static String msgMonsterKill;
    static Logger log;
    private static final String prefix = "[CurrencyDrops] ";
    private static EntityRewardManager rManager;

    /**
     * Scales monster rewards only, since player-kill drops do not use it; cdmult and variableInit
     * keep it at 0 or above.
     */
    private static float multiplier = 1;

    @Override
    public void onEnable() {
        log = getLogger();
        try {
            //noinspection ObjectAllocationIgnored
            new SpigotUpdater(this, 29343);
        } catch (IOException e) {
            log.info("Failed to check for update.");
        }

        saveDefaultConfig();
        config = getConfig();
        plugin = this;
        // Must be set before variableInit, which reports through consoleMessage.
        console = getServer().getConsoleSender();
        // Created before variableInit fills it and before KillListener caches it.
        rManager = new EntityRewardManager(this);

        variableInit();

        getServer().getPluginManager().registerEvents(new KillListener(this), this);
        consoleMessage(getDescription().getName() + " v" + getDescription().getVersion() + " enabled.");

    }


    @Override
    public void onDisable() {
        // A missing key yields the sentinel -100000, which no non-negative multiplier equals, so
        // the current value is saved in that case too; the float cast lets a stored 1.5 compare
        // equal to the in-memory float.
        if ((float) getConfig().getDouble("multiplier", -100000) != getMultiplier()) {
            log.info("Reward multiplier has changed, saving new multiplier to config.");
            getConfig().set("multiplier", getMultiplier());
            saveConfig();
        }
        log.info(getDescription().getName() + " v" + getDescription().getVersion() + " disabled.");
    }

    @Override
    public boolean onCommand(CommandSender s, Command cmd, String label, String[] args) {
        if (cmd.getName().equalsIgnoreCase("cdreload")) {
            if (!s.hasPermission("currencydrops.reload")) {
                s.sendMessage(NO_PERMISSION);
                return true;
            }
            // Recreates config.yml from the bundled default if the file was deleted, then rereads
            // it so variableInit sees fresh values.
            saveDefaultConfig();
            reloadConfig();
            config = getConfig();
            variableInit();
            prettyMessage(s, "Config reloaded!");
            return true;
        }
        if (cmd.getName().equalsIgnoreCase("cdmult")) {
            if (!s.hasPermission("currencydrops.multiplier")) {
                s.sendMessage(NO_PERMISSION);
                return true;
            }

            if (args.length < 1) {
                prettyMessage(s, "The current multiplier is x" + getMultiplier() + ".");
            } else {
                float multNew;
                try {
                    // Accepts forms such as "2.5" or "1e1"; anything Float.valueOf rejects gets
                    // the error message instead.
                    multNew = Float.valueOf(args[0]);
                } catch (NumberFormatException ex) {
                    prettyMessage(s, "Please specify a valid number.");
                    return true;
                }
                if (multNew < 0) {
                    prettyMessage(s, "The reward multiplier cannot be set less than 0.");
                } else {
                    // Held in memory only; onDisable persists it, while a /cdreload before then
                    // replaces it with the config value.
                    setMultiplier(multNew);
                    prettyMessage(s, "The reward multiplier has been set to x" + multNew + ".");
                }
            }
            return true; //Always return true if the command was issued correctly
        }
        return true;
    }

    private boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        // Vault being installed is not enough; some plugin must also have registered an Economy
        // service.
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        econ = rsp.getProvider();
        return econ != null;
    }

    private void variableInit() {
        // May rewrite and reload the config, so it runs before any value below is read.
        versionCheck();
        msgPlayerKill = ChatColor.translateAlternateColorCodes('&', config.getString("messages.playerkill"));
        msgKilledByPlayer = ChatColor.translateAlternateColorCodes('&', config.getString("messages.killedbyplayer"));
        msgMonsterKill = ChatColor.translateAlternateColorCodes('&', config.getString("messages.monsterkill"));
        useVault = config.getBoolean("usevaultcurrencyinstead");

        //Monster Drops
        rManager.parseMobRewards(config);
        // Logs each parsed reward; a null world set means the reward applies in every world.
        for(Map.Entry<EntityType,EntityReward> entry : rManager.getEntityRewards().entrySet()){
            EntityReward er = entry.getValue();
            consoleMessage("Entity: " + entry.getKey() + ", Amount: " + er.getAmount() + ", Chance: " + er.getChance() + ", Worlds: " + (er.getWorlds() == null ? "ALL WORLDS" : er.getWorlds().toString()));
        }

        //Player Drops
        playerMoneyDropEnabled = config.getBoolean("pvpmoneydrop");
        // A fraction, e.g. 0.1 drops 10% of the balance; the log line below multiplies by 100 only
        // for display.
        playerMoneyDropPercent = (float)config.getDouble("pvpmoneypercent");

        //Vault Use
        if (econ == null) {
            if (setupEconomy()) {
                log.info("Economy successfully hooked.");

                if (gringotts == null) {
                    gringotts = (Gringotts) getServer().getPluginManager().getPlugin("Gringotts");

                    if (gringotts != null) {
                        log.info("Using Gringotts for player drops.");
                    }
                }
                if (playerMoneyDropEnabled) log.info("Players will drop " + (playerMoneyDropPercent * 100) + "% of their total money when killed by another player.");
            } else {
                log.warning("Failed to hook into Vault.");
            }
        }

        //Economy Multiplier
        if(config.isSet("multiplier")){
            setMultiplier((float)config.getDouble("multiplier"));
            if (multiplier < 0) {
                log.warning("Multiplier must be set to 0 or greater. Defaulting to 0.");
                setMultiplier(0);
            }
        } else {
            config.set("multiplier", 1d);
            setMultiplier(1);
            saveConfig();
        }

        // Chooses whether MonsterKillRewardTask deposits run off the main thread.
        economyAsync = config.getBoolean("economyasync");
        if(economyAsync) log.warning("Async transactions enabled. This can cause issues with some economy plugins.");

        //Non-Vault Drop Material
        dropMaterial = Material.matchMaterial(config.getString("dropmaterial"));
        if (dropMaterial == null) {
            consoleMessage(ChatColor.RED + "Invalid drop material specified. Setting drop material to dirt.");
            dropMaterial = Material.DIRT;
        }


    }

    private static void consoleMessage(String msg) {
        prettyMessage(console, msg);
    }

    /**
     * Prefixes every plugin message with a gold tag, then resets the color so the message's own
     * colors start clean.
     */
    private static void prettyMessage(CommandSender s, String msg) {
        s.sendMessage(ChatColor.GOLD + prefix + ChatColor.RESET + msg);
    }

    private static void versionCheck() {
        // Upgrades one step per call: a version 1 config becomes 2 now and only reaches 3 on the
        // next enable or reload. A missing key reads as 0.
        switch (config.getInt("version", 0)) {
            case 0:
                consoleMessage(ChatColor.RED + "Config format has changed, HIGHLY RECOMMENDED to move/delete your config"
                        + " and reload.");
                break;
            case 1:
                if (!config.getString("messages.monsterkill").equals("&a+%money% %currencyname% for killing %single% %mob%.")) {
                    consoleMessage("Config changed, updating monsterkill message.");
                    config.set("messages.monsterkill", "&a+%money% %currencyname% for killing %single% %mob%.");
                }
                // Saving, reloading and rebinding keeps the static config pointing at the object
                // getConfig now returns.
                config.set("version", 2);
                plugin.saveConfig();
                plugin.reloadConfig();
                config = plugin.getConfig();
                break;
            case 2:
                if (!config.isSet("economyasync")) {
                    consoleMessage("Config changed, adding economyasync option.");
                    config.set("economyasync", true);
                }
                config.set("version", 3);
                plugin.saveConfig();
                plugin.reloadConfig();
                config = plugin.getConfig();
                break;
            case 3:
                break;
            // Reached for any version other than 0 to 3.
            default:
                consoleMessage(ChatColor.RED + "Version number missing from config, HIGHLY RECOMMENDED to move/delete it"
                        + " and reload.");
        }
    }

    static void playerKill(Player killer, Player victim, EntityDeathEvent e) {
        // Victims with no positive balance lose nothing and produce no message or drop.
        if (econ.getBalance(victim) <= 0) return;

        long invMoney = 0;
        if (gringotts != null) {
            invMoney = gringotts.accounting.getAccount(gringotts.accountHolderFactory.get(victim.getName())).invBalance();
        }

        //Get percentage of victim's money to be lost
        int moneyToLose = (int) Math.max(0, Math.floor((econ.getBalance(victim) * playerMoneyDropPercent) - invMoney));

        //Do the transaction
        EconomyResponse withdrawal = econ.withdrawPlayer(victim, moneyToLose);
        if (!withdrawal.transactionSuccess()) {
            log.info(withdrawal.errorMessage);
            return;
        }

        //Send victim's message
        String msgVictim = msgKilledByPlayer;
        // Replacement is skipped when the template has no percent sign.
        if (msgVictim.contains("%")) msgVictim = msgVictim.replace("%money%", String.valueOf(moneyToLose + invMoney)).replace("%currencyname%", econ.currencyNamePlural());
        victim.sendMessage(msgVictim);

        if (useVault) {
            //Send killer's message
            EconomyResponse dep = econ.depositPlayer(killer, moneyToLose);
            if (!dep.transactionSuccess()) {
                log.info(dep.errorMessage);
                return;
            }
            String msgKiller = msgPlayerKill;
            if (msgKiller.contains("%")) msgKiller = msgKiller.replace("%money%", String.valueOf(moneyToLose + invMoney)).replace("%currencyname%", econ.currencyNamePlural()).replace("%victim%", victim.getName());
            killer.sendMessage(msgKiller);
        } else {
            // Without Vault currency, the withdrawn amount becomes that many items of dropMaterial
            // in the victim's drops.
            ItemStack playerDrops = new ItemStack(dropMaterial, moneyToLose);
            e.getDrops().add(playerDrops);
        }
    }

    static void monsterKill(Player killer, EntityDeathEvent e) {
        EntityType type = e.getEntityType();
        // KillListener calls this only for types that have a reward, so the lookup is expected to
        // be non-null.
        EntityReward reward = rManager.getEntityReward(type);
        if(!reward.hasDropsEnabled(e.getEntity().getWorld())){
            return;
        }
        // nextFloat is in [0,1), so a chance of 0.25 lets about a quarter of kills through;
        // chances of 1 or more skip the draw.
        if(reward.getChance() < 1d && random.nextFloat() > reward.getChance()){
            return;
        }
        // A zero multiplier skips monster rewards entirely rather than paying 0.
        if(getMultiplier() == 0) return;
        if (useVault) {
            // The deposit and message run in a scheduled task, either next tick on the main thread
            // or asynchronously per economyasync.
            MonsterKillRewardTask rewardTask = new MonsterKillRewardTask(killer, type.toString(), reward.getAmount() * getMultiplier());
            if(economyAsync){
                rewardTask.runTaskAsynchronously(plugin);
            } else {
                rewardTask.runTask(plugin);
            }
        } else {
            // The cast truncates: amount 2.5 with multiplier 1.5 gives 3.75, so 3 items.
            e.getDrops().add(new ItemStack(dropMaterial, (int) (reward.getAmount() * getMultiplier())));
        }
    }

    public static float getMultiplier() {
        return multiplier;
    }

    private static void setMultiplier(float multiplier) {
        CurrencyDrops.multiplier = multiplier;
    }
}
