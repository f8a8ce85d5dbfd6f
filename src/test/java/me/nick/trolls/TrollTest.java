/*
 * Each test builds a fresh server from the compiled plug-in, and most turn one troll on with a
 * console command, check its effect on B, then repeat the command to check it turns off. run()
 * clears the captured System.out buffer first, so it returns only what its own lines printed.
 */
package me.nick.trolls;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Drives the plug-in through the stand-in server's console: A is an op, B is trolled.
class TrollTest {
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	CraftServer server;

	@BeforeEach
	void start() throws Exception {
		System.setOut(new PrintStream(out, true));
		// plugin.yml and the plug-in's main class must already be built in target/classes.
		server = new CraftServer(new File("target/classes").toURI().toURL());
		run("join A op", "join B");
	}

	String run(String... lines) throws Exception {
		out.reset();
		for (String line : lines) {
			server.console(line);
		}
		return out.toString();
	}

	CraftPlayer b() {
		return (CraftPlayer) Bukkit.getPlayer("B");
	}

	@Test
	void load() throws Exception {
		// out is empty here, as start() reset it after the first Enabled line; main reads these
		// lines until input ends, then disables the plug-in.
		System.setIn(new ByteArrayInputStream("join A op\ncmd A troll\n".getBytes()));
		CraftServer.main(new String[] {"target/classes"});
		assertTrue(out.toString().matches("(?s)Enabled Trolls\n.*Use /troll.*\nDisabled Trolls\n"));
	}

	@Test
	void spin() throws Exception {
		run("cmd A troll B spin", "tick 20");
		// Toggling again keeps the yaw at 40, so the spin stopped.
		assertEquals(40, b().getLocation().getYaw());
		run("cmd A troll B spin", "tick 20");
		assertEquals(40, b().getLocation().getYaw());
	}

	@Test
	void velocity() throws Exception {
		run("cmd A troll B velocity", "tick 1");
		String first = b().getVelocity().toString();
		// Set on tick 1, held through tick 15, replaced on tick 16: a new velocity every 15 ticks.
		run("tick 14");
		assertEquals(first, b().getVelocity().toString());
		run("tick 1");
		String second = b().getVelocity().toString();
		assertNotEquals(first, second);
		// Vector prints as x,y,z, so this checks six components.
		for (String component : (first + "," + second).split(",")) {
			assertTrue(Double.parseDouble(component) >= -2 && Double.parseDouble(component) < 2);
		}
		assertNotEquals("0.0,0.0,0.0", first);
		run("cmd A troll B velocity", "tick 15");
		assertEquals(second, b().getVelocity().toString());
	}

	@Test
	void blocks() throws Exception {
		String[] places = new String[30];
		Arrays.fill(places, "place B OBSIDIAN");
		run("cmd A troll B blocks");
		// With the troll on, at least one placement must print a type other than obsidian.
		assertNotEquals("", run(places).replace("Block OBSIDIAN\n", ""));
		run("cmd A troll B blocks");
		assertEquals("", run(places).replace("Block OBSIDIAN\n", ""));
	}

	@Test
	void hotbarScatter() throws Exception {
		for (int i = 0; i < 9; i++) {
			run("give B " + i + " " + Material.values()[i]);
		}
		run("cmd A troll B hotbar-scatter");
		// Enough holds that a swap of the slot with itself would show.
		for (int i = 0; i < 200; i++) {
			List<ItemStack> before = Arrays.asList(b().hotbar.clone());
			run("hold B 4");
			int slot = Arrays.asList(b().hotbar).indexOf(before.get(4));
			assertNotEquals(4, slot);
			// The item now in slot 4 is the one from where 4's item went, so each hold swaps two
			// slots.
			assertSame(before.get(slot), b().hotbar[4]);
		}
		run("cmd A troll B hotbar-scatter");
		ItemStack[] before = b().hotbar.clone();
		run("hold B 4");
		assertArrayEquals(before, b().hotbar);
	}

	@Test
	void scrambleChat() throws Exception {
		// Two-letter words in order, sharing no letters: each changes with a chance of one half.
		String typed = "$\\ ab cd ef gh ij kl mn op qr st uv wx yz";
		// The dollar sign and backslash are special in Java regex replacement text; they must
		// survive as plain characters.
		run("cmd A troll B scramble-chat");
		String said = run("chat B " + typed);
		// All fourteen words staying unchanged has a chance of one in 2^14 = 16384.
		assertNotEquals("<B> " + typed + "\n", said);
		String[] words = said.trim().split(" ");
		// words[0] is <B>; each later word, sorted, must equal the typed word at its place.
		for (int i = 1; i < 15; i++) {
			char[] word = words[i].toCharArray();
			Arrays.sort(word);
			assertEquals(typed.split(" ")[i - 1], new String(word));
		}
		run("cmd A troll B scramble-chat");
		assertEquals("<B> " + typed + "\n", run("chat B " + typed));
	}

	@Test
	void demo() throws Exception {
		List<?> packets = b().getHandle().playerConnection.packets;
		run("cmd A troll B demo", "tick 1");
		assertEquals("[game state change reason 5 value 0.0]", packets.toString());
		// The next packet comes on tick 301: one every 300 ticks.
		run("tick 299");
		assertEquals(1, packets.size());
		run("tick 1");
		assertEquals(2, packets.size());
		run("cmd A troll B demo", "tick 600");
		assertEquals(2, packets.size());
	}

	@Test
	void refusals() throws Exception {
		assertTrue(run("cmd B troll A spin").contains("You do not have permission for this command."));
		assertTrue(run("cmd A troll B").contains("Use /troll <player> <troll>"));
		assertTrue(run("cmd A troll B dance").contains("Available Trolls"));
		assertTrue(run("cmd A troll C spin").contains("The player isn't online."));
		// From the console the command prints nothing and leaves B's yaw at 0.
		assertEquals("", run("troll B spin", "tick 5"));
		assertEquals(0, b().getLocation().getYaw());
	}

	@Test
	void quit() throws Exception {
		String[] trolls = {"cmd A troll B blocks", "cmd A troll B scramble-chat", "cmd A troll B hotbar-scatter", "cmd A troll B spin"};
		run(trolls);
		// The rejoined B is a new player with the same UUID, so the commands start afresh only if
		// the quit cleared B's trolls.
		run("quit B", "tick 1", "join B");
		// Each troll starts anew rather than stopping.
		assertFalse(run(trolls).toLowerCase().contains("stop"));
	}
}
