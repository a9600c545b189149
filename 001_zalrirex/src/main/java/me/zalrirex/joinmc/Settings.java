/*
 * Holds every config-derived flag, message and the spawn location in static fields that Events and
 * Main read directly. loadSettings fills them from the "Settings" section of config.yml and the
 * top-level Spawn keys. It runs on enable and on /litejoin reload, overwriting earlier values.
 * Each message string has every "&" replaced by "§" so colour codes take effect.
 */
package me.zalrirex.joinmc;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.ConfigurationSection;

public class Settings {
	
	/**
	 * Null until loadSpawn succeeds or /litejoin setspawn runs. Callers check spawnNotSet before
	 * using it.
	 */
	public static  Location spawn;
	public static  Settings instance;
	
	/**
	 * Set to false by loadSpawn or setspawn. No shown code sets it back to true.
	 */
	public static  boolean spawnNotSet = true;
	
	public static  boolean playerJoinMessage;
	public static  boolean playerJoinMessage_hidden;
	public static  String playerJoinMessage_message;
	
	public static  boolean playerQuitMessage;
	public static  String playerQuitMessage_message;
	
	public static  boolean playerKickMessage;
	public static  String playerKickMessage_message;
	
	public static  boolean enableDeathMessages;
	
	public static  boolean spawnTpOnJoin;
	
	public static  boolean clearInvOnJoin;
	public static  boolean clearInvOnJoin_perms;
	public static  boolean clearInvOnJoin_show;
	public static  String clearInvOnJoin_message;
	
	public static  boolean resetExpOnJoin;
	public static  boolean resetExpOnJoin_perms;
	public static  boolean resetExpOnJoin_show;
	public static  String resetExpOnJoin_message;
	
	public static  boolean welcomeMessage;
	public static  String welcomeMessage_message;
	
	public static  boolean onDonaterJoinMessage;
	public static  boolean onDonaterJoinMessage_hidden;
	public static  String onDonaterJoinMessage_message;
	
	public static  boolean titleOnJoin;
	public static  String titleOnJoin_first;
	public static  String titleOnJoin_second;
	public static  int titleOnJoin_fadeIn;
	public static  int titleOnJoin_stayTime;
	public static  int titleOnJoin_fadeOut;
	
	public static  boolean actionBarOnJoin;
	public static  String actionBarOnJoin_message;
	
	public static  boolean flyOnJoin;
	public static  boolean flyOnJoin_perms;
	public static  boolean flyOnJoin_show;
	public static  String flyOnJoin_message;
	
	public static  boolean hideOnJoin;
	public static  boolean hideOnJoin_perms;
	public static  boolean hideOnJoin_show;
	public static  String hideOnJoin_message;
	
	public static  boolean onJoinEffects;
	public static  boolean onJoinEffects_removeOldEffects;
	
	/**
	 * Raw entries such as "SPEED 30 2". They are parsed at each join by Events, not here.
	 */
	public static  List<String> onJoinEffects_list;
	
	public static  void loadSettings()
	{
		Configuration config = Main.getInstance().getConfig();
		// If the section is missing, the first read inside the try throws. The catch logs a
		// warning and every field keeps its previous value.
		ConfigurationSection settings = config.getConfigurationSection("Settings");
		
		try {
			playerJoinMessage = settings.getBoolean("onPlayerJoinMessage.display");
			playerJoinMessage_hidden = settings.getBoolean("onPlayerJoinMessage.displayIfHidden");
			// A missing message key makes getString return null, so replace throws. Fields read
			// before that point keep their new values and later ones keep their old ones. For
			// example, "&aHi" becomes "§aHi", and any literal "&" is converted too.
			playerJoinMessage_message = 	settings.getString("onPlayerJoinMessage.message").replace("&", "§");
			
			playerQuitMessage = settings.getBoolean("onPlayerQuitMessage.display");
			playerQuitMessage_message = settings.getString("onPlayerQuitMessage.message").replace("&", "§");
			
			playerKickMessage = settings.getBoolean("onPlayerKickMessage.display");
			playerKickMessage_message = settings.getString("onPlayerKickMessage.message").replace("&", "§");
			
			enableDeathMessages = settings.getBoolean("displayDeathMessages");
			
			spawnTpOnJoin = settings.getBoolean("spawnTpOnJoin");
			
			clearInvOnJoin = settings.getBoolean("clearInventoryOnJoin.enable");
			clearInvOnJoin_perms = settings.getBoolean("clearInventoryOnJoin.needPerms");
			clearInvOnJoin_show = settings.getBoolean("clearInventoryOnJoin.sendMessage");
			clearInvOnJoin_message = settings.getString("clearInventoryOnJoin.message").replace("&", "§");
			
			resetExpOnJoin = settings.getBoolean("resetExpOnJoin.enable");
			resetExpOnJoin_perms = settings.getBoolean("resetExpOnJoin.needPerms");
			resetExpOnJoin_show = settings.getBoolean("resetExpOnJoin.sendMessage");
			resetExpOnJoin_message = settings.getString("resetExpOnJoin.message").replace("&", "§");
			
			welcomeMessage = settings.getBoolean("welcomeMessage.enable");
			welcomeMessage_message = settings.getString("welcomeMessage.message").replace("&", "§");
			
			onDonaterJoinMessage = settings.getBoolean("onDonaterJoinMessage.display");
			onDonaterJoinMessage_hidden = settings.getBoolean("onDonaterJoinMessage.displayIfHidden");
			onDonaterJoinMessage_message = settings.getString("onDonaterJoinMessage.message").replace("&", "§");
			
			titleOnJoin = settings.getBoolean("titleOnJoin.enable");
			titleOnJoin_first = settings.getString("titleOnJoin.firstLine").replace("&", "§");
			titleOnJoin_second = settings.getString("titleOnJoin.subLine").replace("&", "§");
			// getInt gives 0 for a missing or non-numeric value.
			titleOnJoin_fadeIn = settings.getInt("titleOnJoin.fadeIn");
			titleOnJoin_stayTime = settings.getInt("titleOnJoin.stayTime");
			titleOnJoin_fadeOut = settings.getInt("titleOnJoin.fadeOut");
			
			actionBarOnJoin = settings.getBoolean("actionBarOnJoin.enable");
			actionBarOnJoin_message = settings.getString("actionBarOnJoin.message").replace("&", "§");
			
			flyOnJoin = settings.getBoolean("flyOnJoin.enable");
			flyOnJoin_perms = settings.getBoolean("flyOnJoin.needPerms");
			flyOnJoin_show = settings.getBoolean("flyOnJoin.sendMessage");
			flyOnJoin_message = settings.getString("flyOnJoin.message").replace("&", "§");
			
			hideOnJoin = settings.getBoolean("hideOnJoin.enable");
			hideOnJoin_perms = settings.getBoolean("hideOnJoin.needPerms");
			hideOnJoin_show = settings.getBoolean("hideOnJoin.sendMessage");
			hideOnJoin_message = settings.getString("hideOnJoin.message").replace("&", "§");
			
			onJoinEffects = settings.getBoolean("onJoinEffects.enable");
			onJoinEffects_removeOldEffects = settings.getBoolean("onJoinEffects.removeOldEffects");
			
			// A missing key yields an empty list, so no effects are applied.
			onJoinEffects_list = settings.getStringList("onJoinEffects.effects");
			
			// Spawn keys are read from the root config, not from the Settings section. This is
			// reached only when every read above succeeded.
			loadSpawn(config);
		}
		catch (Exception ex)
		{
			Main.logger.warning("[LiteJoin] Plugin can't load settings from config.yml!");
			ex.printStackTrace();
		}
	}
	/**
	 * Builds the spawn only when all six keys exist and the world is loaded. Otherwise spawn and
	 * spawnNotSet keep their current values.
	 */
	private static  void loadSpawn(Configuration config)
	{
		// getWorld returns null when the named world is not loaded, and then the spawn is left as
		// it was.
		if (config.get("Spawn.World") != null && config.get("Spawn.X") != null && config.get("Spawn.Y") != null && config.get("Spawn.Z") != null && config.get("Spawn.Yaw") != null && config.get("Spawn.Pitch") != null
				&& Main.getInstance().getServer().getWorld(config.getString("Spawn.World")) != null)
		{
			// Location takes yaw and pitch as floats, so the doubles from config are narrowed.
			spawn = new Location(Main.getInstance().getServer().getWorld(config.getString("Spawn.World")), config.getDouble("Spawn.X"), config.getDouble("Spawn.Y"), config.getDouble("Spawn.Z"), (float) config.getDouble("Spawn.Yaw"), (float) config.getDouble("Spawn.Pitch"));
			spawnNotSet = false;
		}
	}
}
