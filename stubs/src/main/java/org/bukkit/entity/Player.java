// Bukkit API stand-in.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.Vector;

public interface Player extends CommandSender {
	Location getLocation();

	boolean teleport(Location location);

	void setVelocity(Vector velocity);

	Vector getVelocity();

	boolean isOnline();

	String getName();

	UUID getUniqueId();

	PlayerInventory getInventory();
}
