// Stand-in for the Minecraft 1.8.8 server: loads one plug-in, runs its ticks and reads console lines.
package org.bukkit.craftbukkit.v1_8_R3;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

// The server is its own plug-in manager, and as a command sender it is the console.
public class CraftServer implements Server, PluginManager, CommandSender {
	public final Map<BukkitRunnable, long[]> tasks = new LinkedHashMap<>();
	public long ticks;
	final Map<String, CraftPlayer> players = new HashMap<>();
	final Map<String, PluginCommand> commands = new HashMap<>();
	final List<Listener> listeners = new ArrayList<>();
	final JavaPlugin plugin;
	final Object name;

	@SuppressWarnings("unchecked")
	public CraftServer(URL jar) throws Exception {
		Bukkit.setServer(this);
		URLClassLoader loader = new URLClassLoader(new URL[] {jar}, getClass().getClassLoader());
		Map<String, Object> yml = new Yaml().load(loader.findResource("plugin.yml").openStream());
		for (String command : ((Map<String, ?>) yml.get("commands")).keySet()) {
			commands.put(command, new PluginCommand());
		}
		name = yml.get("name");
		plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).newInstance();
		plugin.onEnable();
		System.out.println("Enabled " + name);
	}

	public static void main(String[] args) throws Exception {
		CraftServer server = new CraftServer(new File(args[0]).toURI().toURL());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			try {
				server.console(line);
			} catch (Exception e) {
				System.out.println(e);
			}
		}
		server.plugin.onDisable();
		System.out.println("Disabled " + server.name);
	}

	public void console(String line) throws Exception {
		String[] w = line.split(" ", 3);
		CraftPlayer p = players.get(w.length > 1 ? w[1] : "");
		switch (w[0]) {
		case "join":
			players.put(w[1], new CraftPlayer(w[1], w.length > 2 && w[2].equals("op")));
			break;
		case "cmd":
			dispatch(p, w[2]);
			break;
		case "chat":
			System.out.println("<" + w[1] + "> " + call(new AsyncPlayerChatEvent(p, w[2])).getMessage());
			break;
		case "place":
			Block block = new Block() {
				Material type = Material.valueOf(w[2]);

				public void setType(Material type) {
					this.type = type;
				}

				public Material getType() {
					return type;
				}
			};
			System.out.println("Block " + call(new BlockPlaceEvent(p, block)).getBlock().getType());
			break;
		case "give":
			String[] item = w[2].split(" ");
			p.setItem(Integer.parseInt(item[0]), new ItemStack(Material.valueOf(item[1])));
			break;
		case "hold":
			call(new PlayerItemHeldEvent(p, Integer.parseInt(w[2])));
			System.out.println("Hotbar " + Arrays.toString(p.hotbar));
			break;
		case "look":
			System.out.println(p);
			break;
		case "tick":
			for (int i = Integer.parseInt(w[1]); i > 0; i--) {
				tick();
			}
			break;
		case "quit":
			call(new PlayerQuitEvent(p));
			p.online = false;
			players.remove(w[1]);
			break;
		default:
			dispatch(this, line);
		}
	}

	void dispatch(CommandSender sender, String line) {
		String[] words = line.split(" ");
		PluginCommand command = commands.get(words[0]);
		if (command == null) {
			System.out.println("Unknown command " + words[0]);
		} else {
			command.executor.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	// Calls each @EventHandler method whose parameter fits the event.
	<T> T call(T event) throws Exception {
		for (Listener listener : listeners) {
			for (Method method : listener.getClass().getMethods()) {
				// Handlers run in reflection order, unlike Bukkit, which orders them by priority.
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
					method.invoke(listener, event);
				}
			}
		}
		return event;
	}

	// Runs each task that is due; a task may cancel itself or another while it runs.
	void tick() {
		ticks++;
		for (BukkitRunnable task : new ArrayList<>(tasks.keySet())) {
			long[] time = tasks.get(task);
			if (time != null && time[0] == ticks) {
				time[0] += time[1];
				task.run();
			}
		}
	}

	/**
	 * Matches the name exactly, case included; Bukkit's also matches case-insensitively and by
	 * name prefix.
	 */
	public Player getPlayer(String name) {
		return players.get(name);
	}

	public PluginManager getPluginManager() {
		return this;
	}

	public PluginCommand getPluginCommand(String name) {
		return commands.get(name);
	}

	/**
	 * The plug-in argument is ignored.
	 */
	public void registerEvents(Listener listener, Plugin plugin) {
		listeners.add(listener);
	}

	public void sendMessage(String message) {
		System.out.println(message);
	}

	public boolean hasPermission(String name) {
		return true;
	}
}
