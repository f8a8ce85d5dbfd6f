// Bukkit API stand-in.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
	public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
		CraftServer server = (CraftServer) Bukkit.getServer();
		// The first run comes on the tick after the delay, at the earliest the next tick.
		server.tasks.put(this, new long[] {server.ticks + Math.max(delay, 1), period});
		return new BukkitTask() {
		};
	}

	public void cancel() {
		((CraftServer) Bukkit.getServer()).tasks.remove(this);
	}
}
