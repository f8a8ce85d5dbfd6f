/*
 * Runs a set of toggled pranks on online players, all driven by the single /troll command. The
 * command handler flips a player's UUID in and out of either a plain list or a map of repeating
 * scheduler tasks. The event handlers only act when the affected player's UUID is in the matching
 * list: they randomize placed blocks, swap hotbar items and scramble chat words. The repeating
 * tasks handle spinning, random velocity and the periodic demo packet, and they drop their own map
 * entry once the player goes offline.
 */
package me.nick.trolls;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class TrollManager implements CommandExecutor, Listener {
	
	/**
	 * Owning plugin, needed to schedule the repeating tasks.
	 */
	Troll plugin;
	/**
	 * Shared generator for block picks, velocities, slot choices and letter shuffles; the async
	 * chat thread also draws from it.
	 */
	Random random = new Random();
	/**
	 * Pool that onPlace picks from uniformly; it must stay non-empty, because nextInt(0) throws.
	 */
	List<Material> blockTypes = new ArrayList<Material>();
	/**
	 * The pool and plugin are set before registering, so no command or event can reach this object
	 * half-built; a command named troll must be declared in the plugin descriptor, because
	 * getCommand returns null otherwise.
	 */
	public TrollManager(Troll plugin) {
		blockTypes.add(Material.GLOWSTONE);
		blockTypes.add(Material.MOSSY_COBBLESTONE);
		blockTypes.add(Material.OBSIDIAN);
		blockTypes.add(Material.BEACON);
		blockTypes.add(Material.JUNGLE_WOOD_STAIRS);
		blockTypes.add(Material.COBBLESTONE);
		blockTypes.add(Material.COAL_ORE);
		blockTypes.add(Material.DIAMOND_ORE);
		blockTypes.add(Material.REDSTONE_ORE);
		this.plugin = plugin;
		plugin.getCommand("troll").setExecutor(this);
		Bukkit.getPluginManager().registerEvents(this, plugin);
	}
	
	/**
	 * Players whose placed blocks are replaced; membership is toggled by the command and cleared
	 * on quit.
	 */
	List<UUID> blocks = new ArrayList<UUID>();
	List<UUID> hotbar = new ArrayList<UUID>();
	// Read by the chat event off the main thread, so it is thread-safe.
	List<UUID> chatScrambler = new CopyOnWriteArrayList<UUID>();
	/**
	 * Running task per spinning player; a present key means the prank is on, and removing it must
	 * be paired with cancel().
	 */
	HashMap<UUID, BukkitRunnable> spin = new HashMap<>();
	HashMap<UUID, BukkitRunnable> demo = new HashMap<>();
	HashMap<UUID, BukkitRunnable> velo = new HashMap<>();
	
	/**
	 * Needs a player sender with the permission and at least two arguments (target name, prank
	 * name); any extra arguments are ignored. Console senders get no reply, and the method always
	 * returns true, so Bukkit never prints its own usage text.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (sender instanceof Player) {
			if (sender.hasPermission("trollcraft.all")) {
				if (args.length > 1) {
					String player = args[0];
					Player p = Bukkit.getPlayer(player);
					if (p != null) {
						String troll = args[1];
						if (troll.equalsIgnoreCase("spin")) {
							// Each timed prank is a toggle: an existing task is removed and
							// cancelled, otherwise a new one is started and stored.
							if (spin.containsKey(p.getUniqueId())) {
								spin.remove(p.getUniqueId()).cancel();
								sender.sendMessage(ChatColor.YELLOW + "Stopped spinning " + p.getName() + ".");
							} else {
								BukkitRunnable run = new BukkitRunnable() {
									public void run() {
										// Task ends itself when the target leaves, because quit
										// handling does not touch the task maps.
										if (!p.isOnline()) {
											spin.remove(p.getUniqueId());
											cancel();
											return;
										}
										Location loc = p.getLocation();
										// Adds 2 degrees of yaw each tick; at 20 ticks a second
										// that is 40 degrees a second, a full turn every 180
										// ticks.
										loc.setYaw(loc.getYaw() + 2.0f);
										p.teleport(loc);
									}
								};
								// Starts after 1 tick, then repeats every tick.
								run.runTaskTimer(plugin, 1L, 1L);
								spin.put(p.getUniqueId(), run);
								sender.sendMessage(ChatColor.YELLOW + "Now spinning " + p.getName() + ".");
							}
						} else if (troll.equalsIgnoreCase("velocity")) {
							if (velo.containsKey(p.getUniqueId())) {
								velo.remove(p.getUniqueId()).cancel();
								sender.sendMessage(ChatColor.YELLOW + "Stopped applying random velocities to " + p.getName() + ".");
							} else {
								BukkitRunnable run = new BukkitRunnable() {
									public void run() {
										if (!p.isOnline()) {
											velo.remove(p.getUniqueId());
											cancel();
											return;
										}
										// Each component lies in [-1, 1); summing two such vectors
										// gives components in [-2, 2), e.g. 0.6 + 0.9 = 1.5
										// upward.
										Vector vel = new Vector(random.nextFloat() * 2 - 1, random.nextFloat() * 2 - 1, random.nextFloat() * 2 - 1);
										Vector vel2 = new Vector(random.nextFloat() * 2 - 1, random.nextFloat() * 2 - 1, random.nextFloat() * 2 - 1);
										p.setVelocity(vel.add(vel2));
									}
								};
								// Pushes the player immediately, then every 15 ticks (0.75
								// seconds).
								run.runTaskTimer(plugin, 0L, 15L);
								velo.put(p.getUniqueId(), run);
								sender.sendMessage(ChatColor.YELLOW + "Now applying random velocities to " + p.getName() + ".");
							}
						} else if (troll.equalsIgnoreCase("blocks")) {
							if (blocks.contains(p.getUniqueId())) {
								blocks.remove(p.getUniqueId());
								sender.sendMessage(ChatColor.YELLOW + "Blocks troll stopped.");
							} else {
								blocks.add(p.getUniqueId());
								sender.sendMessage(ChatColor.YELLOW + "Blocks troll started.");
							}
						} else if (troll.equalsIgnoreCase("hotbar-scatter")) {
							if (hotbar.contains(p.getUniqueId())) {
								hotbar.remove(p.getUniqueId());
								sender.sendMessage(ChatColor.YELLOW + "Stopped scattering hotbar of " + p.getName() + ".");
							} else {
								hotbar.add(p.getUniqueId());
								sender.sendMessage(ChatColor.YELLOW + "Now scattering hotbar of " + p.getName() + ".");
							}
						} else if (troll.equalsIgnoreCase("scramble-chat")) {
							if (chatScrambler.contains(p.getUniqueId())) {
								chatScrambler.remove(p.getUniqueId());
								sender.sendMessage(ChatColor.YELLOW + "Stopped scrambling " + p.getName() + "'s messages.");
							} else {
								chatScrambler.add(p.getUniqueId());
								sender.sendMessage(ChatColor.YELLOW + "Now scrambling " + p.getName() + "'s messages.");
							}
						} else if (troll.equalsIgnoreCase("demo")) {
							if (demo.containsKey(p.getUniqueId())) {
								demo.remove(p.getUniqueId()).cancel();
								sender.sendMessage(ChatColor.YELLOW + "Stopped showing demo notification to " + p.getName() + ".");
							} else {
								BukkitRunnable run = new BukkitRunnable() {
									public void run() {
										if (!p.isOnline()) {
											demo.remove(p.getUniqueId());
											cancel();
											return;
										}
										sendDemo(p);
									}
								};
								// Sends the packet at once, then every 300 ticks, i.e. every 15
								// seconds.
								run.runTaskTimer(plugin, 0L, 300L);
								demo.put(p.getUniqueId(), run);
								sender.sendMessage(ChatColor.YELLOW + "Started showing demo notifications to " + p.getName() + ".");
							}
						} else {
							sender.sendMessage(ChatColor.RED + "Use /troll <player> <troll>");
							sender.sendMessage(ChatColor.RED + "Available Trolls: " + ChatColor.GRAY + "spin, blocks, hotbar-scatter, demo, scramble-chat, velocity");
						}
					} else {
						sender.sendMessage(ChatColor.RED + "The player isn't online.");
					}
				} else {
					sender.sendMessage(ChatColor.RED + "Use /troll <player> <troll>");
					sender.sendMessage(ChatColor.RED + "Available Trolls: " + ChatColor.GRAY + "spin, blocks, hotbar-scatter, demo, scramble-chat, velocity");
				}
			} else {
				sender.sendMessage(ChatColor.RED + "You do not have permission for this command.");
			}
		}
		return true;
	}

	@EventHandler
	public void onLeave(PlayerQuitEvent event) {
		// Only list-based pranks are cleared here; timed pranks stop themselves on their next run
		// once the player is offline.
		blocks.remove(event.getPlayer().getUniqueId());
		chatScrambler.remove(event.getPlayer().getUniqueId());
		hotbar.remove(event.getPlayer().getUniqueId());
	}

	@EventHandler
	public void onPlace(BlockPlaceEvent event) {
		if (blocks.contains(event.getPlayer().getUniqueId())) {
			// Swaps the placed block's type after placement, so the player's item is still used up
			// normally.
			event.getBlock().setType(blockTypes.get(random.nextInt(blockTypes.size())));
		}
	}

	@EventHandler
	public void onChat(AsyncPlayerChatEvent event) {
		if (chatScrambler.contains(event.getPlayer().getUniqueId())) {
			String message = event.getMessage();
			String newMessage = message;
			// Splitting on single spaces keeps the original spacing, because each word is swapped
			// in place rather than rejoined. Quoting makes regex characters in the word and $ or \
			// in its scrambled form literal. An empty piece from doubled spaces matches at the
			// start and inserts nothing.
			for (String word: message.split(" ")) {
				newMessage = newMessage.replaceFirst(Pattern.quote(word), Matcher.quoteReplacement(scramble(word)));
			}
			event.setMessage(newMessage);
		}
	}

	@EventHandler
	public void onSwitch(PlayerItemHeldEvent event) {
		if (hotbar.contains(event.getPlayer().getUniqueId())) {
			Player p = event.getPlayer();
			ItemStack newItem = p.getInventory().getItem(event.getNewSlot());
			// Picks a slot from 0 to 8 other than the selected one; with eight valid choices the
			// retry loop ends quickly.
			int slot = random.nextInt(9);
			while (slot == event.getNewSlot()) {
				slot = random.nextInt(9);
			}
			ItemStack switchItem = p.getInventory().getItem(slot);
			// Both items are read before either write, so the pair swaps without loss; empty slots
			// move as empty.
			p.getInventory().setItem(slot, newItem);
			p.getInventory().setItem(event.getNewSlot(), switchItem);
		}
	}

	/**
	 * Shuffles the word's characters by swapping each position with a random one. Empty and
	 * one-letter words come back unchanged, because the loop runs chars.length - 1 times.
	 */
	private String scramble(String inputString) {
		char[] chars = inputString.toCharArray();
		for (int i = 0; i < chars.length - 1; i++) {
			int j = random.nextInt(chars.length);
			char temp = chars[i];
			chars[i] = chars[j];
			chars[j] = temp;
		}
		return new String(chars);
	}

	// Sends a game state change packet with reason 5 through the version-specific server classes, found by reflection.
	private void sendDemo(Player p) {
		// The last segment of the server implementation's package name is the version tag used in
		// the class names below.
		final String path = Bukkit.getServer().getClass().getPackage().getName();
		final String version = path.substring(path.lastIndexOf(".") + 1, path.length());
		try {
			Class<?> craftPlayer = Class.forName("org.bukkit.craftbukkit." + version + ".entity.CraftPlayer");
			Class<?> packetPlayOutGameStateChange = Class.forName("net.minecraft.server." + version + ".PacketPlayOutGameStateChange");
			Class<?> packetClass = Class.forName("net.minecraft.server." + version + ".Packet");

			Constructor<?> playOutConstructor = packetPlayOutGameStateChange.getConstructor(int.class, float.class);

			// Packet arguments are reason 5 with value 0; the int 0 is widened to float to match
			// the constructor.
			Object packet = playOutConstructor.newInstance(5, 0);

			Method getHandleMethod = craftPlayer.getMethod("getHandle");
			Object handle = getHandleMethod.invoke(p);
			// The handle's playerConnection field is read reflectively and its sendPacket is
			// looked up against the base packet type so the call matches.
			Object pc = handle.getClass().getField("playerConnection").get(handle);
			Method sendPacketMethod = pc.getClass().getMethod("sendPacket", packetClass);

			sendPacketMethod.invoke(pc, packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
