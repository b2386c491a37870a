// Stand-in for the Bukkit API (not served): a task the stand-in server runs on its main thread
// after the current event, or on another thread.
package org.bukkit.scheduler;

import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
	public void runTask(JavaPlugin plugin) {
		((CraftServer) plugin.getServer()).schedule(this, false);
	}

	public void runTaskAsynchronously(JavaPlugin plugin) {
		((CraftServer) plugin.getServer()).schedule(this, true);
	}
}
