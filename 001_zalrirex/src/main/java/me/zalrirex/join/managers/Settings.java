/*
 * Holds the plugin's configuration as public static fields that other code reads directly.
 * loadSettings fills them from the "Settings" section of the plugin config and turns '&' into '§'
 * in every string it reads. It must run before any field is read; until then booleans are false,
 * ints zero and strings and the list null. The spawn Location comes from the top-level "Spawn"
 * keys, and saveSpawnToConfig writes those same keys back and saves the config file.
 */
package me.zalrirex.join.managers;

import java.util.List;

import me.zalrirex.join.Main;

import org.bukkit.Location;
import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.ConfigurationSection;

public class Settings {
	
	/* Spawn location */
	
	public static Location spawn;
	/**
	 * Starts true and is cleared only by loadSpawn after a complete spawn loads; saveSpawnToConfig
	 * leaves it unchanged.
	 */
	public static boolean  spawnNotSet = true;
	
	/* Config options */
	
	// onPlayerJoinMessage section
	
	public static boolean playerJoinMessage;
	/**
	 * Read from the displayIfHidden key of the same section.
	 */
	public static boolean playerJoinMessage_hidden;
	public static String  playerJoinMessage_message;
	
	// onPlayerQuitMessage section
	
	public static boolean playerQuitMessage;
	public static String  playerQuitMessage_message;
	
	// onPlayerKickMessage section
	
	public static boolean playerKickMessage;
	public static String  playerKickMessage_message;
	
	// displayDeathMessages option
	
	public static boolean enableDeathMessages;
	
	// spawnTpOnJoin option
	
	public static boolean spawnTpOnJoin;
	
	// clearInventoryOnJoin section
	
	public static boolean clearInvOnJoin;
	/**
	 * The _perms flags in these sections come from needPerms and the _show flags from sendMessage.
	 */
	public static boolean clearInvOnJoin_perms;
	public static boolean clearInvOnJoin_show;
	public static String  clearInvOnJoin_message;
	
	// resetExpOnJoin section
	
	public static boolean resetExpOnJoin;
	public static boolean resetExpOnJoin_perms;
	public static boolean resetExpOnJoin_show;
	public static String  resetExpOnJoin_message;
	
	// welcomeMessage section
	
	public static boolean welcomeMessage;
	public static String  welcomeMessage_message;
	
	// onDonaterJoinMessage section
	
	public static boolean onDonaterJoinMessage;
	public static boolean onDonaterJoinMessage_hidden;
	public static String  onDonaterJoinMessage_message;
	
	// titleOnJoin section
	
	public static boolean titleOnJoin;
	public static String  titleOnJoin_first;
	public static String  titleOnJoin_second;
	/**
	 * The three title timings are read with getInt, which does not throw on a missing key the way
	 * the string reads below do.
	 */
	public static int     titleOnJoin_fadeIn;
	public static int     titleOnJoin_stayTime;
	public static int     titleOnJoin_fadeOut;
	
	// damageProtect section
	
	public static boolean damageProtect;
	/**
	 * Read with getInt, so a missing key does not throw.
	 */
	public static int     damageProtect_time;
	public static String  damageProtect_message;
	public static String  damageProtect_endMessage;
	
	// actionBarOnJoin section
	
	public static boolean actionBarOnJoin;
	public static String  actionBarOnJoin_message;
	
	// flyOnJoin section
	
	public static boolean flyOnJoin;
	public static boolean flyOnJoin_perms;
	public static boolean flyOnJoin_show;
	public static String  flyOnJoin_message;
	
	// hideOnJoin section
	
	public static boolean hideOnJoin;
	public static boolean hideOnJoin_perms;
	public static boolean hideOnJoin_show;
	public static String  hideOnJoin_message;
	
	// onJoinEffects section
	
	public static boolean onJoinEffects;
	public static boolean onJoinEffects_removeOldEffects;
	/**
	 * getStringList gives an empty list rather than null when the key is absent.
	 */
	public static List<String> onJoinEffects_list;
	
	
	/**
	 * Reads every option in a fixed order inside one try block. If a string key is missing,
	 * getString returns null and the chained replace throws a NullPointerException. Fields
	 * assigned before that point then hold new values, later ones keep their previous values, and
	 * loadSpawn is skipped. A missing "Settings" section fails the same way on the first read.
	 */
	public static void loadSettings() {
		// A missing section yields null here without throwing; the failure happens on the first
		// read inside the try.
		ConfigurationSection settings = Main.getInstance().getConfig().getConfigurationSection("Settings");
		
		try {
			playerJoinMessage               = settings.getBoolean("onPlayerJoinMessage.display");
			playerJoinMessage_hidden        = settings.getBoolean("onPlayerJoinMessage.displayIfHidden");
			// Replaces every '&', not only those that start a color code, so "Tom & Jerry" becomes
			// "Tom § Jerry".
			playerJoinMessage_message       = settings.getString ("onPlayerJoinMessage.message").replace("&", "§");
			playerQuitMessage               = settings.getBoolean("onPlayerQuitMessage.display");
			playerQuitMessage_message       = settings.getString ("onPlayerQuitMessage.message").replace("&", "§");
			playerKickMessage               = settings.getBoolean("onPlayerKickMessage.display");
			playerKickMessage_message       = settings.getString ("onPlayerKickMessage.message").replace("&", "§");
			enableDeathMessages             = settings.getBoolean("displayDeathMessages");
			spawnTpOnJoin                   = settings.getBoolean("spawnTpOnJoin");
			clearInvOnJoin                  = settings.getBoolean("clearInventoryOnJoin.enable");
			clearInvOnJoin_perms            = settings.getBoolean("clearInventoryOnJoin.needPerms");
			clearInvOnJoin_show             = settings.getBoolean("clearInventoryOnJoin.sendMessage");
			clearInvOnJoin_message          = settings.getString ("clearInventoryOnJoin.message").replace("&", "§");
			resetExpOnJoin                  = settings.getBoolean("resetExpOnJoin.enable");
			resetExpOnJoin_perms            = settings.getBoolean("resetExpOnJoin.needPerms");
			resetExpOnJoin_show             = settings.getBoolean("resetExpOnJoin.sendMessage");
			resetExpOnJoin_message          = settings.getString ("resetExpOnJoin.message").replace("&", "§");
			welcomeMessage                  = settings.getBoolean("welcomeMessage.enable");
			welcomeMessage_message          = settings.getString ("welcomeMessage.message").replace("&", "§");
			onDonaterJoinMessage            = settings.getBoolean("onDonaterJoinMessage.display");
			onDonaterJoinMessage_hidden     = settings.getBoolean("onDonaterJoinMessage.displayIfHidden");
			onDonaterJoinMessage_message    = settings.getString ("onDonaterJoinMessage.message").replace("&", "§");
			titleOnJoin                     = settings.getBoolean("titleOnJoin.enable");
			titleOnJoin_first               = settings.getString ("titleOnJoin.firstLine").replace("&", "§");
			titleOnJoin_second              = settings.getString ("titleOnJoin.subLine").replace("&", "§");
			titleOnJoin_fadeIn              = settings.getInt    ("titleOnJoin.fadeIn");
			titleOnJoin_stayTime            = settings.getInt    ("titleOnJoin.stayTime");
			titleOnJoin_fadeOut             = settings.getInt    ("titleOnJoin.fadeOut");
			damageProtect                   = settings.getBoolean("damageProtect.enable");
			damageProtect_time              = settings.getInt    ("damageProtect.time");
			damageProtect_message           = settings.getString ("damageProtect.message").replace("&", "§");
			damageProtect_endMessage        = settings.getString ("damageProtect.endMessage").replace("&", "§");
			actionBarOnJoin                 = settings.getBoolean("actionBarOnJoin.enable");
			actionBarOnJoin_message         = settings.getString ("actionBarOnJoin.message").replace("&", "§");
			flyOnJoin                       = settings.getBoolean("flyOnJoin.enable");
			flyOnJoin_perms                 = settings.getBoolean("flyOnJoin.needPerms");
			flyOnJoin_show                  = settings.getBoolean("flyOnJoin.sendMessage");
			flyOnJoin_message               = settings.getString ("flyOnJoin.message").replace("&", "§");
			hideOnJoin                      = settings.getBoolean("hideOnJoin.enable");
			hideOnJoin_perms                = settings.getBoolean("hideOnJoin.needPerms");
			hideOnJoin_show                 = settings.getBoolean("hideOnJoin.sendMessage");
			hideOnJoin_message              = settings.getString ("hideOnJoin.message").replace("&", "§");
			onJoinEffects                   = settings.getBoolean("onJoinEffects.enable");
			onJoinEffects_removeOldEffects  = settings.getBoolean("onJoinEffects.removeOldEffects");
			onJoinEffects_list              = settings.getStringList("onJoinEffects.effects");
			
			// Runs only if every option above was read without an exception.
			loadSpawn(Main.getInstance().getConfig());
		} catch(Exception ex) {
			// The exception is logged and not rethrown, so the plugin keeps running with whatever
			// values were assigned before the failure.
			Main.logger.warning("[LiteJoin] Plugin can't load settings from config.yml!");
			ex.printStackTrace();
		}
	}
	
	/**
	 * Sets the spawn only when all six keys exist; otherwise spawn and spawnNotSet keep their
	 * current values, also when the world named is not loaded.
	 */
	private static void loadSpawn(Configuration config) {
		// The world lookup is part of the condition, so spawn is only ever assigned a Location
		// whose world is non-null; saveSpawnToConfig relies on this when it calls
		// spawn.getWorld().getName().
		if(config.get("Spawn.World") != null && config.get("Spawn.X") != null && config.get("Spawn.Y") != null &&
		   config.get("Spawn.Z") != null && config.get("Spawn.Yaw") != null && config.get("Spawn.Pitch") != null &&
		   Main.getInstance().getServer().getWorld(config.getString("Spawn.World")) != null) {
			// Yaw and pitch are stored as numbers and read back as doubles, then narrowed to float
			// because Location keeps them as floats.
			spawn = new Location(Main.getInstance().getServer().getWorld(config.getString("Spawn.World")),
					config.getDouble("Spawn.X"), config.getDouble("Spawn.Y"), config.getDouble("Spawn.Z"),
					(float) config.getDouble("Spawn.Yaw"), (float) config.getDouble("Spawn.Pitch"));
			spawnNotSet = false;
		}
	}
	
	/**
	 * Writes the same six keys that loadSpawn checks, so a saved spawn loads again on the next
	 * loadSettings. spawn must be non-null with a world, or the first set call throws a
	 * NullPointerException.
	 */
	public static void saveSpawnToConfig() {
		Configuration config = Main.getInstance().getConfig();
		config.set("Spawn.World", spawn.getWorld().getName());
		config.set("Spawn.X", spawn.getX());
		config.set("Spawn.Y", spawn.getY());
		config.set("Spawn.Z", spawn.getZ());
		config.set("Spawn.Yaw", spawn.getYaw());
		config.set("Spawn.Pitch", spawn.getPitch());
		// Persists the whole in-memory config, including any other values changed since the last
		// save.
		Main.getInstance().saveConfig();
	}
	
}
