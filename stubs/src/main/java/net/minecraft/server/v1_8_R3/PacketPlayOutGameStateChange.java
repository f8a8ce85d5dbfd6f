// Stand-in for the Minecraft 1.8.8 server's game state change packet.
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutGameStateChange implements Packet {
	final int reason;
	final float value;

	public PacketPlayOutGameStateChange(int reason, float value) {
		this.reason = reason;
		this.value = value;
	}

	public String toString() {
		return "game state change reason " + reason + " value " + value;
	}
}
