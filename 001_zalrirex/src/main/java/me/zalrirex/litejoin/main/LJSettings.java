/*
 * Holds the plugin's settings as read from the main configuration. It gives lazy access to each
 * Settings subsection and keeps two values parsed ahead of time: the spawn location and the list
 * of join potion effects. Every supplier calls getConfig() when it is invoked, so after
 * reloadConfig() the suppliers see the new file without being rebuilt. The spawn and the effects
 * change only when loadHardStaticValues runs again. The spawn can also be set in memory through
 * setSpawnLocation and then written back with saveSpawnToConfig, which needs a location to be set
 * first.
 */
package me.zalrirex.litejoin.main;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.bukkit.Location;
import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LJSettings {

	/**
	 * The config is looked up on each call rather than cached, so LiteJoin.getInstance() must
	 * already be assigned; onEnable assigns the instance before it loads any settings.
	 */
	private static final Supplier<Configuration> mainConfig = () -> LiteJoin.getInstance().getConfig();
	
	/**
	 * Bukkit's getConfigurationSection returns null when the path is absent, so each of these
	 * suppliers yields null if its Settings subsection is missing from the file.
	 */
	public static final Supplier<ConfigurationSection> playerJoinMessageSection = () -> {
		return mainConfig.get().getConfigurationSection("Settings.PlayerJoinMessage");
	};
	public static final Supplier<ConfigurationSection> playerQuitMessageSection = () -> {
		return mainConfig.get().getConfigurationSection("Settings.PlayerQuitMessage");
	};
	public static final Supplier<ConfigurationSection> playerKickMessageSection = () -> {
		return mainConfig.get().getConfigurationSection("Settings.PlayerKickMessage");
	};
	public static final Supplier<ConfigurationSection> clearInventorySection = () -> {
		return mainConfig.get().getConfigurationSection("Settings.ClearInventory");
	};
	public static final Supplier<ConfigurationSection> resetExperienceSection = () -> {
		return mainConfig.get().getConfigurationSection("Settings.ResetExperience");
	};
	public static final Supplier<ConfigurationSection> welcomeMessageSection = () -> {
		return mainConfig.get().getConfigurationSection("Settings.WelcomeMessage");
	};
	public static final Supplier<ConfigurationSection> donaterJoinMessageSection = () -> {
		return mainConfig.get().getConfigurationSection("Settings.DonaterJoinMessage");
	};
	public static final Supplier<ConfigurationSection> titleWelcomeSection = () -> {
		return mainConfig.get().getConfigurationSection("Settings.TitleWelcome");
	};
	public static final Supplier<ConfigurationSection> actionBarWelcomeSection = () -> {
		return mainConfig.get().getConfigurationSection("Settings.ActionBarWelcome");
	};
	public static final Supplier<ConfigurationSection> damageProtectSection = () -> {
		return mainConfig.get().getConfigurationSection("Settings.DamageProtection");
	};
	public static final Supplier<ConfigurationSection> flightSection = () -> {
		return mainConfig.get().getConfigurationSection("Settings.Flight");
	};
	public static final Supplier<ConfigurationSection> concealmentSection = () -> {
		return mainConfig.get().getConfigurationSection("Settings.Concealment");
	};
	public static final Supplier<ConfigurationSection> joinEffectsSection = () -> {
		return mainConfig.get().getConfigurationSection("Settings.JoinEffects");
	};
	public static final Supplier<ConfigurationSection> otherSection = () -> {
		return mainConfig.get().getConfigurationSection("Settings.Other");
	};
	
	/**
	 * Filled by loadHardStaticValues and handed out by getJoinEffects as this same list object, so
	 * anyone holding the list sees the changes a reload makes.
	 */
	private static final List<PotionEffect> joinEffects_list = new ArrayList<>();
	
	/**
	 * Null until a complete Spawn block is loaded or setSpawnLocation is called; hasSpawnLocation
	 * tests exactly this.
	 */
	private static Location spawnLocation = null; 
	
	/**
	 * Spawn is assigned only when all six Spawn keys exist and the world is loaded; otherwise any
	 * previously held spawnLocation is kept, including across a reload.
	 */
	public static void loadHardStaticValues() {
		if (mainConfig.get().get("Spawn.World") != null && mainConfig.get().get("Spawn.X") != null && 
			mainConfig.get().get("Spawn.Y") != null && mainConfig.get().get("Spawn.Z") != null && 
			mainConfig.get().get("Spawn.Yaw") != null && mainConfig.get().get("Spawn.Pitch") != null &&
			LiteJoin.getInstance().getServer().getWorld(mainConfig.get().getString("Spawn.World")) != null) {
			spawnLocation = new Location(
				LiteJoin.getInstance().getServer().getWorld(mainConfig.get().getString("Spawn.World")),
				mainConfig.get().getDouble("Spawn.X"), 
				mainConfig.get().getDouble("Spawn.Y"), 
				mainConfig.get().getDouble("Spawn.Z"), 
				(float) mainConfig.get().getDouble("Spawn.Yaw"), 
				(float) mainConfig.get().getDouble("Spawn.Pitch"));
		}
		
		
		// Cleared before parsing so that a reload replaces the effects instead of appending
		// duplicates of them.
		if (!joinEffects_list.isEmpty()) {
			joinEffects_list.clear();
		}
		// Each entry is "<EFFECT_NAME> <level>", level starting at 1
		mainConfig.get().getStringList("Settings.JoinEffects.effects").forEach(effect_string -> {
			// Splits on single whitespace characters. "SPEED 2" gives ["SPEED", "2"]. "SPEED  2",
			// with two spaces, puts an empty string at index 1; that string fails the digit check,
			// so the entry is skipped.
			String[] effect_string_split = effect_string.split("\\s");
			PotionEffectType effect_type = PotionEffectType.getByName(effect_string_split[0]);
			// An entry with an unknown name or a missing or non-numeric level is skipped.
			if (effect_type == null || effect_string_split.length < 2 || !effect_string_split[1].matches("\\d+"))
				return;
			// Bukkit amplifiers count from 0, so a configured level of 2 becomes amplifier 1.
			int amount = Integer.valueOf(effect_string_split[1]) - 1;
			
			// A duration of Integer.MAX_VALUE ticks is the longest an int allows, so the effect
			// stays on rather than running out.
			joinEffects_list.add(new PotionEffect(effect_type, Integer.MAX_VALUE, amount));
		});
	}
	
	/**
	 * Writes the current spawnLocation into the six Spawn keys and saves the file, so
	 * spawnLocation must be non-null, as it is right after setSpawnLocation in the setspawn
	 * command. Yaw and pitch are stored as floats; loadHardStaticValues reads them back as doubles
	 * and casts them to float.
	 */
	public static void saveSpawnToConfig() {
		mainConfig.get().set("Spawn.World", spawnLocation.getWorld().getName());
		mainConfig.get().set("Spawn.X", spawnLocation.getX());
		mainConfig.get().set("Spawn.Y", spawnLocation.getY());
		mainConfig.get().set("Spawn.Z", spawnLocation.getZ());
		mainConfig.get().set("Spawn.Yaw", spawnLocation.getYaw());
		mainConfig.get().set("Spawn.Pitch", spawnLocation.getPitch());
		
		LiteJoin.getInstance().saveConfig();
	}
	
	public static List<PotionEffect> getJoinEffects() {
		return joinEffects_list;
	}
	
	public static Location getSpawnLocation() {
		return spawnLocation;
	}
	
	public static void setSpawnLocation(Location location) {
		spawnLocation = location;
	}
	
	public static boolean hasSpawnLocation() {
		return spawnLocation != null;
	}
}
