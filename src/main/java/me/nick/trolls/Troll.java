/*
 * Plugin entry point; enabling it constructs the manager, which registers everything.
 */
package me.nick.trolls;

import org.bukkit.plugin.java.JavaPlugin;

public class Troll extends JavaPlugin {
	public void onEnable() {
		new TrollManager(this);
	}

	public void onDisable() {
		super.onDisable();
	}
}
