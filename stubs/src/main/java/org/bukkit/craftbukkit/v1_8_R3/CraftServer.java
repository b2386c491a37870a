// Stand-in for the Minecraft server (not rebuilt): it loads plug-ins, provides an economy through
// a plug-in named Vault (and Gringotts with --gringotts), and reads console lines that join
// players, kill entities and run plug-in commands.
package org.bukkit.craftbukkit.v1_8_R3;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.gestern.gringotts.Gringotts;
import org.yaml.snakeyaml.Yaml;

public class CraftServer implements Server {
	private final File folder;
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final Economy economy = new Economy();
	private final Gringotts gringotts;
	private final Map<String, World> worlds = new LinkedHashMap<>();
	private final Map<String, CraftPlayer> players = new HashMap<>();
	/**
	 * The plug-in that declares each command in its plugin.yml.
	 */
	private final Map<String, JavaPlugin> commands = new HashMap<>();
	private final Queue<Runnable> mainTasks = new ConcurrentLinkedQueue<>();
	private final List<Thread> asyncTasks = new ArrayList<>();
	private final CommandSender console = new CommandSender() {
		@Override
		public void sendMessage(String message) {
			System.out.println(ChatColor.stripColor(message));
		}

		@Override
		public boolean hasPermission(String permission) {
			return true;
		}
	};

	/**
	 * Plug-ins get their data folder in plugins/ under folder.
	 */
	public CraftServer(File folder, boolean withGringotts) {
		this.folder = folder;
		for(String name : new String[] {"world", "world_nether", "world_the_end"})
			worlds.put(name, new World(name));
		servicesManager.register(Economy.class, economy);
		addPlugin(new JavaPlugin() {
		}, "Vault", "1.5");
		gringotts = withGringotts ? new Gringotts() : null;
		if(gringotts != null)
			addPlugin(gringotts, "Gringotts", "2.0");
		Bukkit.setServer(this);
	}

	private void addPlugin(JavaPlugin plugin, String name, String version) {
		plugin.init(this, new PluginDescriptionFile(name, version), new File(folder, "plugins/" + name));
		pluginManager.addPlugin(plugin);
	}

	/**
	 * Loads a plug-in from a jar or a classes folder: reads its plugin.yml and creates its main
	 * class.
	 */
	public void load(File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
		Map<?, ?> description;
		try(InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
				.getDeclaredConstructor().newInstance();
		addPlugin(plugin, (String) description.get("name"), String.valueOf(description.get("version")));
		Map<?, ?> declared = (Map<?, ?>) description.get("commands");
		if(declared != null) {
			for(Object command : declared.keySet())
				commands.put(String.valueOf(command).toLowerCase(), plugin);
		}
	}

	public void enable() {
		for(JavaPlugin plugin : pluginManager.getPlugins())
			plugin.onEnable();
		runTasks();
	}

	public void disable() {
		for(JavaPlugin plugin : pluginManager.getPlugins())
			plugin.onDisable();
	}

	/**
	 * Runs one console line, then the tasks it scheduled. Returns false for stop.
	 */
	public boolean dispatch(String line) {
		String[] args = line.trim().split("\\s+");
		switch(args[0]) {
			case "":
				break;
			case "stop":
				return false;
			case "player":
				players.put(args[1], new CraftPlayer(args[1], worlds.get("world"),
						new HashSet<>(Arrays.asList(args).subList(2, args.length))));
				System.out.println(args[1] + " joined.");
				break;
			case "as":
				command(player(args[1]), Arrays.copyOfRange(args, 2, args.length));
				break;
			case "money":
				CraftPlayer player = player(args[1]);
				if(args.length > 2) {
					double change = Double.parseDouble(args[2]) - economy.getBalance(player);
					if(change < 0)
						economy.withdrawPlayer(player, -change);
					else
						economy.depositPlayer(player, change);
				}
				System.out.println(args[1] + " has " + economy.getBalance(player) + " "
						+ economy.currencyNamePlural() + ".");
				break;
			case "invmoney":
				if(gringotts == null)
					throw new IllegalArgumentException("Gringotts is not loaded: start with --gringotts.");
				gringotts.setCarried(player(args[1]).getName(), Long.parseLong(args[2]));
				System.out.println(args[1] + " carries " + args[2] + ".");
				break;
			case "kill":
				kill(args);
				break;
			default:
				command(console, args);
		}
		runTasks();
		return true;
	}

	private CraftPlayer player(String name) {
		CraftPlayer player = players.get(name);
		if(player == null)
			throw new IllegalArgumentException("No player named " + name + ".");
		return player;
	}

	private void command(CommandSender sender, String[] args) {
		String name = args[0].toLowerCase();
		JavaPlugin plugin = commands.get(name);
		if(plugin == null)
			throw new IllegalArgumentException("Unknown command " + args[0] + ".");
		plugin.onCommand(sender, new Command(name), args[0],
				Arrays.copyOfRange(args, 1, args.length));
	}

	/**
	 * kill KILLER VICTIM [WORLD] [spawner]: VICTIM is a player's name or an entity type.
	 */
	private void kill(String[] args) {
		CraftPlayer killer = player(args[1]);
		boolean spawner = args[args.length - 1].equals("spawner");
		String worldName = args.length > (spawner ? 4 : 3) ? args[3] : "world";
		World world = worlds.get(worldName);
		if(world == null)
			throw new IllegalArgumentException("No world named " + worldName + ".");
		LivingEntity victim = players.containsKey(args[2]) ? players.get(args[2])
				: new LivingEntity(EntityType.valueOf(args[2].toUpperCase()), world);
		if(spawner)
			pluginManager.callEvent(new CreatureSpawnEvent(victim, CreatureSpawnEvent.SpawnReason.SPAWNER));
		victim.setKiller(killer);
		// Drops start empty, so the printed list shows only what listeners added, whereas Bukkit's
		// EntityDeathEvent already carries the entity's natural drops.
		List<ItemStack> drops = new ArrayList<>();
		pluginManager.callEvent(new EntityDeathEvent(victim, drops));
		System.out.println(args[2] + " dropped " + drops + ".");
	}

	/**
	 * Main thread tasks run after the current console line; the others run at once on their own
	 * thread.
	 */
	public void schedule(Runnable task, boolean async) {
		// Bukkit's scheduler runs a sync task on a later server tick, but here a main task runs as
		// soon as the current console line has been handled, and an async task starts on its own
		// thread at once.
		if(!async) {
			mainTasks.add(task);
			return;
		}
		Thread thread = new Thread(task, "Async task");
		synchronized(asyncTasks) {
			asyncTasks.add(thread);
		}
		thread.start();
	}

	/**
	 * Runs the main thread tasks and waits for the others, until none is left.
	 */
	private void runTasks() {
		// Loops because a task may schedule more: queued main tasks run first, then each async
		// thread is joined, so dispatch returns only after all scheduled work ends, which a live
		// Bukkit server never waits for.
		while(true) {
			Runnable task = mainTasks.poll();
			if(task != null) {
				task.run();
				continue;
			}
			Thread thread;
			synchronized(asyncTasks) {
				if(asyncTasks.isEmpty())
					return;
				thread = asyncTasks.remove(0);
			}
			try {
				thread.join();
			} catch(InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	@Override
	public CommandSender getConsoleSender() {
		return console;
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	@Override
	public World getWorld(String name) {
		return worlds.get(name);
	}

	@Override
	public World getWorld(UUID uid) {
		for(World world : worlds.values()) {
			if(world.getUID().equals(uid))
				return world;
		}
		return null;
	}

	/**
	 * java -jar server.jar [--gringotts] PLUGIN...: reads console lines until stop or the end of
	 * input.
	 */
	public static void main(String[] args) throws Exception {
		List<String> plugins = new ArrayList<>(Arrays.asList(args));
		CraftServer server = new CraftServer(new File("."), plugins.remove("--gringotts"));
		for(String plugin : plugins)
			server.load(new File(plugin));
		server.enable();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while((line = in.readLine()) != null) {
			System.out.println("> " + line);
			try {
				if(!server.dispatch(line))
					break;
			} catch(IllegalArgumentException | IndexOutOfBoundsException e) {
				System.out.println(e.getMessage());
			}
		}
		server.disable();
	}
}
