// Stand-in for the Minecraft 1.8.8 server's player entity.
package net.minecraft.server.v1_8_R3;

public class EntityPlayer {
	public PlayerConnection playerConnection;
}
