/*
 * Stand-in for org.bukkit.Server: the online players, worlds, plugins, scheduler and services as plain state.
 * Everything players and the console receive is printed to out.
 */
package org.bukkit;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

	public PrintStream out = System.out;
	public final List<Player> players = new ArrayList<>();
	public final Map<String, World> worlds = new HashMap<>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final ServicesManager servicesManager = new ServicesManager();
	private final ConsoleCommandSender console = new ConsoleCommandSender();

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public Collection<? extends Player> getOnlinePlayers() {
		return new ArrayList<>(players);
	}

	public Player getPlayerExact(String name) {
		return players.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	/**
	 * Reaches every online player, without the bukkit.broadcast.user permission check that
	 * Bukkit's broadcast makes.
	 */
	public int broadcastMessage(String message) {
		out.println("[broadcast] " + message);
		players.forEach(p -> p.messages.add(message));
		return players.size();
	}

	/**
	 * Hands the command to the plugin that declares it (by name or alias) in its plugin.yml, and sends the
	 * command's usage when the plugin returns false.
	 */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split(" +");
		for (Plugin plugin : pluginManager.getPlugins()) {
			for (Map.Entry<String, Map<String, Object>> command : plugin.getDescription().getCommands().entrySet()) {
				Object aliases = command.getValue().getOrDefault("aliases", List.of());
				if (words[0].equalsIgnoreCase(command.getKey()) || (aliases instanceof List<?> list ? list : List.of(aliases))
						.stream().anyMatch(alias -> words[0].equalsIgnoreCase(alias.toString()))) {
					// Calls onCommand without the plugin.yml permission check that Bukkit's
					// PluginCommand performs first.
					if (!plugin.onCommand(sender, new Command(command.getKey()), words[0],
							Arrays.copyOfRange(words, 1, words.length))) {
						String usage = command.getValue().getOrDefault("usage", "/" + command.getKey()).toString();
						for (String line : usage.replace("<command>", words[0]).split("\n"))
							sender.sendMessage(line);
					}
					return true;
				}
			}
		}
		sender.sendMessage("Unknown command. Type \"/help\" for help.");
		return false;
	}
}
