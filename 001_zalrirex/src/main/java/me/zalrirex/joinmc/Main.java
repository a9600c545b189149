/*
 * Plugin entry point. On enable it records the server implementation package suffix, flags 1.7 and
 * v1_8_R1 builds, writes the default config, loads Settings and registers one Events listener. On
 * disable it empties the shared hidden-name set. The /litejoin command shows info with no
 * arguments. Holders of join.admin can also list settings, reload, set the spawn, and teleport
 * themselves or a named player to it. instance must be set before the config is loaded, because
 * Settings reaches the config through getInstance.
 */
package me.zalrirex.joinmc;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
	
	/**
	 * A shared static logger that Settings also uses for its load warning.
	 */
	public static Logger logger = Logger.getLogger( "Minecraft" );

	PluginManager pm = getServer().getPluginManager();

	/**
	 * Set once in onEnable from the server class's package.
	 */
	public static String nmsver;
	
	private static Main instance;

	/**
	 * True only for the versions matched in onEnable and false otherwise.
	 */
	public static boolean useOldMethods = false;
	
	public void onEnable() {
		// Settings.loadSettings calls getInstance() outside its try block, so loading the config
		// before this assignment would fail.
		instance = this;
		// Last segment of the server implementation package, e.g. "v1_8_R1"
		nmsver = Bukkit.getServer().getClass().getPackage().getName();
		// Keeps the text after the last dot. For example, "org.bukkit.craftbukkit.v1_8_R3" gives
		// "v1_8_R3", which matches neither test below, so useOldMethods stays false.
		nmsver = nmsver.substring(nmsver.lastIndexOf(".") + 1);

		// v1_8_R1 or any 1.7 build (v1_7_R1, v1_7_R4, ...). Any other version leaves useOldMethods
		// false.
		if (nmsver.equalsIgnoreCase("v1_8_R1") || nmsver.startsWith("v1_7_"))
		{
			useOldMethods = true;
		}
		
		// Settings are loaded before the listener is registered, so the first join already sees
		// configured values.
		registerConfig();
		registerEvents();
		
		logger.log(Level.INFO, String.format("LiteJoin Enabled! Plugin made special for Sample Server", getDescription().getName(), getDescription().getVersion()));
	}
	
	public void onDisable() {
		// Empties the static hidden-name set, so no stale entries remain from this run.
		Events.hiders.clear();
		
		logger.log(Level.INFO, String.format("LiteJoin Disabled!", getDescription().getName(), getDescription().getVersion()));
	}
	
	public static Main getInstance()
	{
		return instance;
	}
	
	void registerEvents()
	{
		pm.registerEvents(new Events(), this);
		
		logger.info("[LiteJoin] Events loaded!");
	}
	
	void registerConfig()
	{
		// copyDefaults fills in keys missing from config.yml using the bundled defaults, and
		// saveConfig writes them out. This lets loadSettings find each key it reads.
		getConfig().options().copyDefaults(true);
		getConfig().options().copyHeader(true);
		saveConfig();
		Settings.loadSettings();
		
		logger.info("[LiteJoin] Config loaded!");
	}
	
	/**
	 * Always returns true, so Bukkit never prints the command's usage line. Every message is sent
	 * from here.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		Player p = null;
		
		if(sender instanceof Player) {
			p = (Player) sender;
		}
		
		if(cmd.getName().equalsIgnoreCase("litejoin")) {
			if(args.length == 0) {
				sender.sendMessage("");
				sender.sendMessage("§eLiteJoin Info:");
				sender.sendMessage("§7Plugin made by §fDevAuthor§7 (ExampleHost)");
				sender.sendMessage("§7Plugin version: §f" + getDescription().getVersion());
				sender.sendMessage("");
				if(sender.hasPermission("join.admin")) {
					sender.sendMessage("§fType §a/lj settings§f to see §aall§f plugin's settings!");
					sender.sendMessage("");
				}
			}
			
			if(args.length > 0) {
				if(sender.hasPermission("join.admin")) {
					// Only these four subcommands are accepted, and any other first word gets the
					// usage line. With one argument, each subcommand runs on its own. With two or
					// more, only "spawn <player>" does anything, and the others are silently
					// ignored.
					if (args[0].equalsIgnoreCase("settings") || args[0].equalsIgnoreCase("setspawn") || args[0].equalsIgnoreCase("reload") || args[0].equalsIgnoreCase("spawn"))
					{
						if (args.length == 1)
						{
							if (args[0].equalsIgnoreCase("settings"))
							{
								sender.sendMessage("");
								sender.sendMessage("§eLiteJoin Settings:");
								sender.sendMessage("");
								sender.sendMessage("§7Spawn on join: §f" + (Settings.spawnTpOnJoin ? "§aYES" : "§fNO"));
								sender.sendMessage("§7Enable death messages: §f" + (Settings.enableDeathMessages ? "§aYES" : "§fNO"));
								sender.sendMessage("§7Clear inventory on join: §f" + (Settings.clearInvOnJoin ? "§aYES" : "§fNO"));
								sender.sendMessage("§7Reset exp on join: §f" + (Settings.resetExpOnJoin ? "§aYES" : "§fNO"));
								sender.sendMessage("§7Title on join: §f" + (Settings.titleOnJoin ? "§aYES" : "§fNO"));
								sender.sendMessage("§7Action bar on join: §f" + (Settings.actionBarOnJoin ? "§aYES" : "§fNO"));
								sender.sendMessage("§7Welcome message on join: §f" + (Settings.welcomeMessage ? "§aYES" : "§fNO"));
								sender.sendMessage("§7Donater join message: §f" + (Settings.onDonaterJoinMessage ? "§aYES" : "§fNO"));
								sender.sendMessage("§7Fly on join: §f" + (Settings.flyOnJoin ? "§aYES" : "§fNO"));
								sender.sendMessage("§7Hide on join: §f" + (Settings.hideOnJoin ? "§aYES" : "§fNO"));
								sender.sendMessage("§7Effects on join: §f" + (Settings.onJoinEffects ? "§aYES" : "§fNO"));
								sender.sendMessage("");
							}
							if (args[0].equalsIgnoreCase("setspawn"))
							{
								if (p != null)
								{
									// The location is stored in memory, written to config, and
									// marked as set. spawnTpOnJoin is turned on in the file only,
									// so Settings.spawnTpOnJoin keeps its loaded value until the
									// next reload.
									Settings.spawn = p.getLocation();
									p.sendMessage("§a[LiteJoin] §fJoin (spawn) location §aset§f successfully §7(" + Settings.spawn.getBlockX() + ", " + Settings.spawn.getBlockY() + ", " + Settings.spawn.getBlockZ() + ")");
									saveSpawnToConfig();
									Settings.spawnNotSet = false;
									getConfig().set("Settings.spawnTpOnJoin", true);
									saveConfig();
								}
								else
								{
									sender.sendMessage("§c[LiteJoin] Only for players!");
								}
							}
							if (args[0].equalsIgnoreCase("reload"))
							{
								// The config is re-read from disk before Settings copies its
								// values again.
								reloadConfig();
								Settings.loadSettings();
								sender.sendMessage("§a[LiteJoin] §fPlugin reloaded.");
							}
							if (args[0].equalsIgnoreCase("spawn"))
							{
								if (p != null)
								{
									if (!Settings.spawnNotSet)
									{
										p.teleport(Settings.spawn);
										p.sendMessage("§a[LiteJoin] §fYou have been teleported to spawn");
									}
									else
									{
										p.sendMessage("§a[LiteJoin] §fSpawn location isn't set!");
									}
								}
								else
								{
									sender.sendMessage("§a[LiteJoin] §fOnly for players!");
								}
							}
						}
						if (args.length >= 2)
						{
							if (args[0].equalsIgnoreCase("spawn"))
							{
								// The target must be online and match the name exactly.
								if (Bukkit.getPlayerExact(args[1]) != null)
								{
									Player target = Bukkit.getPlayerExact(args[1]);
									if (!Settings.spawnNotSet)
									{
										target.teleport(Settings.spawn);
										target.sendMessage("§a[LiteJoin] §fYou have been teleported to spawn");
										sender.sendMessage("§a[LiteJoin] §fPlayer §a" + target.getName() + "§f teleported to spawn.");
									}
									else
									{
										sender.sendMessage("§a[LiteJoin] §fSpawn location isn't set!");
									}
								}
								else
								{
									sender.sendMessage("§a[LiteJoin] §fPlayer not found!");
								}
							}
						}
					}
					else
					{
						sender.sendMessage("§a[LiteJoin] §fUsage: /litejoin §a<settings/reload/setspawn/spawn>");
					}
				}
				else
				{
					sender.sendMessage("§cYou don't have permissions!");
				}
			}
		}
		return true;
	}
	
	private void saveSpawnToConfig()
	{
		// Writes the six keys that Settings.loadSpawn requires before it rebuilds the spawn. Yaw
		// and pitch are stored as floats and read back as doubles.
		getConfig().set("Spawn.World", Settings.spawn.getWorld().getName());
		getConfig().set("Spawn.X", Settings.spawn.getX());
		getConfig().set("Spawn.Y", Settings.spawn.getY());
		getConfig().set("Spawn.Z", Settings.spawn.getZ());
		
		getConfig().set("Spawn.Yaw", Settings.spawn.getYaw());
		getConfig().set("Spawn.Pitch", Settings.spawn.getPitch());
		saveConfig();
	}
}
