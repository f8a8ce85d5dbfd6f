// Bukkit API stand-in.
package org.bukkit;

/**
 * Only yaw; Bukkit's also holds world, position and pitch.
 */
public class Location {
	private float yaw;

	public float getYaw() {
		return yaw;
	}

	public void setYaw(float yaw) {
		this.yaw = yaw;
	}
}
