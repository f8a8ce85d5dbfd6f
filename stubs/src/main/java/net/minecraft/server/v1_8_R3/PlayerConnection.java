// Stand-in for the Minecraft 1.8.8 server's connection to a player: keeps and prints each packet.
package net.minecraft.server.v1_8_R3;

import java.util.ArrayList;
import java.util.List;

public class PlayerConnection {
	public final List<Packet> packets = new ArrayList<>();
	final String name;

	public PlayerConnection(String name) {
		this.name = name;
	}

	public void sendPacket(Packet packet) {
		packets.add(packet);
		System.out.println("[" + name + "] packet " + packet);
	}
}
