/*
 * Stand-in server and console (no Minecraft server is rebuilt here). It loads a plugin from its plugin.yml, with the
 * Vault stand-in, and plays players and the console from lines; what they receive is printed. Its package ends in a
 * server version, as a real server implementation's does.
 *
 * Lines: join <name> [permission...], quit <name>, kick <name>, damage <name> <amount>, die <name>, tick <n>,
 * move <name> <world> <x> <y> <z>, prefix <name> <text>, status <name>, <name>: <command line>, stop,
 * and any other line as a console command.
 */
package standin.v1_17_R1;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.milkbowl.vault.Vault;
import net.milkbowl.vault.chat.Chat;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class ConsoleServer extends Server {

	private final File folder;

	public ConsoleServer(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		worlds.put("world", new World("world"));
		Bukkit.setServer(this);
	}

	public static void main(String[] args) throws Exception {
		// Log records print as "[LEVEL] message" followed by any exception, one per line, through
		// the standard java.util.logging SimpleFormatter format property.
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
		ConsoleServer server = new ConsoleServer(new File("."),
				new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
		server.enable(new Vault(), new PluginDescriptionFile("Vault", "1.7", Vault.class.getName()));
		server.load(new File(args[0]).toURI().toURL());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			try {
				server.line(line);
			} catch (RuntimeException e) {
				server.out.println("Could not run '" + line + "': " + e);
			}
		}
		server.line("stop");
	}

	/**
	 * Loads and enables the plugin whose plugin.yml and classes the urls hold (its own classes before the
	 * server's), then waits for the async tasks it started.
	 */
	public Plugin load(URL... urls) throws ReflectiveOperationException, IOException, InterruptedException {
		URLClassLoader loader = new URLClassLoader(urls, getClass().getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				synchronized (getClassLoadingLock(name)) {
					Class<?> loaded = findLoadedClass(name);
					try {
						// Looks in the plugin's own urls first and falls back to the server's
						// loader only on ClassNotFoundException, the reverse of URLClassLoader's
						// usual parent-first order, so a class the jar also holds is never taken
						// from the server's classpath.
						return loaded != null ? loaded : findClass(name);
					} catch (ClassNotFoundException e) {
						return super.loadClass(name, resolve);
					}
				}
			}
		};
		PluginDescriptionFile description = new PluginDescriptionFile(loader.findResource("plugin.yml").openStream());
		Plugin plugin = enable((JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance(),
				description);
		// A real server does not block on async tasks after enabling a plugin; waiting here means
		// work the plugin starts asynchronously in onEnable has ended before the first line is
		// read.
		getScheduler().awaitAsync();
		return plugin;
	}

	public Plugin enable(JavaPlugin plugin, PluginDescriptionFile description) {
		plugin.init(description, new File(folder, "plugins/" + description.getName()));
		getPluginManager().enablePlugin(plugin);
		return plugin;
	}

	public void line(String line) {
		line = line.trim();
		String[] words = line.split(" +");
		Player player = words.length > 1 ? getPlayerExact(words[1]) : null;
		switch (words[0]) {
			// Every player joins in the world named "world" at 0, 64, 0 with zero yaw and pitch,
			// rather than at a saved or spawn location as on a real server.
			case "join" -> join(new Player(words[1], new Location(getWorld("world"), 0, 64, 0, 0, 0),
					Arrays.copyOfRange(words, 2, words.length)));
			case "quit" -> {
				PlayerQuitEvent event = new PlayerQuitEvent(player, "§e" + player.getName() + " left the game");
				getPluginManager().callEvent(event);
				leave(player, event.getQuitMessage());
			}
			case "kick" -> {
				PlayerKickEvent event = new PlayerKickEvent(player, "Kicked by an operator",
						"§e" + player.getName() + " left the game");
				getPluginManager().callEvent(event);
				leave(player, event.getLeaveMessage());
			}
			case "damage" -> {
				EntityDamageEvent event = new EntityDamageEvent(player, EntityDamageEvent.DamageCause.CUSTOM,
						Double.parseDouble(words[2]));
				getPluginManager().callEvent(event);
				if (!event.isCancelled())
					player.health = Math.max(0, player.health - event.getDamage());
			}
			case "die" -> {
				PlayerDeathEvent event = new PlayerDeathEvent(player, List.of(), 0, player.getName() + " died");
				player.health = 0;
				getPluginManager().callEvent(event);
				if (event.getDeathMessage() != null)
					broadcastMessage(event.getDeathMessage());
			}
			case "tick" -> getScheduler().tick(Long.parseLong(words[1]));
			case "move" -> player.teleport(new Location(Objects.requireNonNull(getWorld(words[2])),
					Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5]), 0, 0));
			case "prefix" -> getServicesManager().getRegistration(Chat.class).getProvider().prefixes.put(words[1],
					line.split(" +", 3)[2]);
			case "status" -> out.println(player.getName() + ": at " + player.location + ", health " + player.health
					+ ", food " + player.foodLevel + ", level " + player.level + ", exp " + player.exp + ", allow flight "
					+ player.allowFlight + ", flying " + player.flying + ", fire " + player.fireTicks + ", fall "
					+ player.fallDistance + ", items " + Arrays.stream(player.inventory.contents).filter(Objects::nonNull)
					.count() + ", armour " + Arrays.stream(player.inventory.armor).filter(Objects::nonNull).count()
					+ ", effects " + player.effects.values() + ", title " + player.title + ", weather "
					+ player.playerWeather + ", time " + player.playerTime + ", cannot see "
					+ player.hidden.stream().map(Player::getName).toList());
			case "stop" -> {
				List<Plugin> plugins = Arrays.asList(getPluginManager().getPlugins());
				Collections.reverse(plugins);
				plugins.forEach(getPluginManager()::disablePlugin);
			}
			default -> {
				if (words[0].endsWith(":"))
					dispatchCommand(getPlayerExact(words[0].substring(0, words[0].length() - 1)),
							line.substring(line.indexOf(':') + 1).trim().replaceFirst("^/", ""));
				else
					dispatchCommand(getConsoleSender(), line.replaceFirst("^/", ""));
			}
		}
	}

	public void join(Player player) {
		players.add(player);
		PlayerJoinEvent event = new PlayerJoinEvent(player, "§e" + player.getName() + " joined the game");
		getPluginManager().callEvent(event);
		if (event.getJoinMessage() != null)
			broadcastMessage(event.getJoinMessage());
	}

	private void leave(Player player, String message) {
		players.remove(player);
		if (message != null)
			broadcastMessage(message);
	}
}
