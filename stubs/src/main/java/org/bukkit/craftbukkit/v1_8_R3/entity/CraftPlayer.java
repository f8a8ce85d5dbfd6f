// Stand-in for the Minecraft 1.8.8 server's player, who is also his own 9-slot hotbar.
package org.bukkit.craftbukkit.v1_8_R3.entity;

import java.util.Arrays;
import java.util.UUID;

import net.minecraft.server.v1_8_R3.EntityPlayer;
import net.minecraft.server.v1_8_R3.PlayerConnection;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.Vector;

public class CraftPlayer implements Player, PlayerInventory {
	public final ItemStack[] hotbar = new ItemStack[9];
	public boolean online = true;
	final String name;
	final boolean op;
	final EntityPlayer handle = new EntityPlayer();
	float yaw;
	Vector velocity = new Vector(0, 0, 0);

	public CraftPlayer(String name, boolean op) {
		this.name = name;
		this.op = op;
		handle.playerConnection = new PlayerConnection(name);
	}

	public EntityPlayer getHandle() {
		return handle;
	}

	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}

	/**
	 * Follows op alone; in Bukkit a permission defaulting to true also passes for non-ops.
	 */
	public boolean hasPermission(String name) {
		return op;
	}

	public Location getLocation() {
		Location location = new Location();
		location.setYaw(yaw);
		return location;
	}

	public boolean teleport(Location location) {
		yaw = location.getYaw();
		return true;
	}

	public void setVelocity(Vector velocity) {
		this.velocity = velocity;
	}

	/**
	 * Returns the stored vector itself; Bukkit's returns a new one.
	 */
	public Vector getVelocity() {
		return velocity;
	}

	public boolean isOnline() {
		return online;
	}

	public String getName() {
		return name;
	}

	// Taken from the name, so a player who joins again keeps it.
	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(name.getBytes());
	}

	public PlayerInventory getInventory() {
		return this;
	}

	public ItemStack getItem(int index) {
		return hotbar[index];
	}

	public void setItem(int index, ItemStack item) {
		hotbar[index] = item;
	}

	public String toString() {
		return name + " yaw " + yaw + " velocity " + velocity + " hotbar " + Arrays.toString(hotbar);
	}
}
