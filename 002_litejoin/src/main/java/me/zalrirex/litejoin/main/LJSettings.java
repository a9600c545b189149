/*
 * Gives live access to the plugin's config and keeps two values parsed from it: the spawn location
 * and the list of join potion effects. Each section supplier reads LiteJoin's current config at
 * the moment it is called, so its result follows any reload. loadHardStaticValues rebuilds the
 * parsed values and must run after LiteJoin.getInstance() is set; LiteJoin calls it during
 * onEnable and again after reloadConfig. Spawn changes are held in memory by setSpawnLocation and
 * written to disk only by saveSpawnToConfig.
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
	 * Resolved on each get rather than captured once, so the class can load before the plugin
	 * instance exists. The instance must be set before the first call, which onEnable does before
	 * anything here runs.
	 */
	private static final Supplier<Configuration> mainConfig = () -> LiteJoin.getInstance().getConfig();

	/**
	 * Every section supplier looks up a path under "Settings." at call time and caches nothing, so
	 * callers always see the config as it stands after the latest reload.
	 */
	public static final Supplier<ConfigurationSection> playerJoinMessageSection =
			() -> mainConfig.get().getConfigurationSection("Settings.PlayerJoinMessage");
	public static final Supplier<ConfigurationSection> playerQuitMessageSection =
			() -> mainConfig.get().getConfigurationSection("Settings.PlayerQuitMessage");
	public static final Supplier<ConfigurationSection> playerKickMessageSection =
			() -> mainConfig.get().getConfigurationSection("Settings.PlayerKickMessage");
	public static final Supplier<ConfigurationSection> clearInventorySection =
			() -> mainConfig.get().getConfigurationSection("Settings.ClearInventory");
	public static final Supplier<ConfigurationSection> resetExperienceSection =
			() -> mainConfig.get().getConfigurationSection("Settings.ResetExperience");
	public static final Supplier<ConfigurationSection> healSection =
			() -> mainConfig.get().getConfigurationSection("Settings.Heal");
	public static final Supplier<ConfigurationSection> feedSection =
			() -> mainConfig.get().getConfigurationSection("Settings.Feed");
	public static final Supplier<ConfigurationSection> welcomeMessageSection =
			() -> mainConfig.get().getConfigurationSection("Settings.WelcomeMessage");
	public static final Supplier<ConfigurationSection> donaterJoinMessageSection =
			() -> mainConfig.get().getConfigurationSection("Settings.DonaterJoinMessage");
	public static final Supplier<ConfigurationSection> titleWelcomeSection =
			() -> mainConfig.get().getConfigurationSection("Settings.TitleWelcome");
	public static final Supplier<ConfigurationSection> actionBarWelcomeSection =
			() -> mainConfig.get().getConfigurationSection("Settings.ActionBarWelcome");
	public static final Supplier<ConfigurationSection> damageProtectSection =
			() -> mainConfig.get().getConfigurationSection("Settings.DamageProtection");
	public static final Supplier<ConfigurationSection> flightSection =
			() -> mainConfig.get().getConfigurationSection("Settings.Flight");
	public static final Supplier<ConfigurationSection> glowSection =
			() -> mainConfig.get().getConfigurationSection("Settings.Glow");
	public static final Supplier<ConfigurationSection> concealmentSection =
			() -> mainConfig.get().getConfigurationSection("Settings.Concealment");
	public static final Supplier<ConfigurationSection> joinEffectsSection =
			() -> mainConfig.get().getConfigurationSection("Settings.JoinEffects");
	public static final Supplier<ConfigurationSection> otherSection =
			() -> mainConfig.get().getConfigurationSection("Settings.Other");


	/**
	 * One final list that is cleared and refilled in place. Anyone holding the reference from
	 * getJoinEffects sees each reload's contents.
	 */
	private static final List<PotionEffect> joinEffects_list = new ArrayList<>();
	/**
	 * Stays null until a complete spawn is read from config or a location is set; hasSpawnLocation
	 * tests exactly this.
	 */
	private static Location spawnLocation = null;

	public static void loadHardStaticValues() {
		// All six keys must be present and the world loaded; otherwise spawnLocation keeps
		// whatever value it already had.
		if ((mainConfig.get().get("Spawn.World") != null)
				&& (mainConfig.get().get("Spawn.X") != null)
				&& (mainConfig.get().get("Spawn.Y") != null)
				&& (mainConfig.get().get("Spawn.Z") != null)
				&& (mainConfig.get().get("Spawn.Yaw") != null)
				&& (mainConfig.get().get("Spawn.Pitch") != null)
				&& (LiteJoin.getInstance().getServer().getWorld(mainConfig.get().getString("Spawn.World")) != null)) {

			// Yaw and pitch are stored as doubles in YAML but Location takes floats, hence the
			// casts.
			spawnLocation = new Location(
					LiteJoin.getInstance().getServer().getWorld(mainConfig.get().getString("Spawn.World")),
					mainConfig.get().getDouble("Spawn.X"),
					mainConfig.get().getDouble("Spawn.Y"),
					mainConfig.get().getDouble("Spawn.Z"),
					(float) mainConfig.get().getDouble("Spawn.Yaw"),
					(float) mainConfig.get().getDouble("Spawn.Pitch")
			);
		}

		// Without this clear, each reload would append a second copy of every effect.
		if (!joinEffects_list.isEmpty()) {
			joinEffects_list.clear();
		}

		// Each entry is "<EFFECT_NAME> <level>", level starting at 1
		for (String effectString : mainConfig.get().getStringList("Settings.JoinEffects.effects")) {
			// Splits on each single whitespace character, so "SPEED  2" with two spaces gives an
			// empty second token, fails the digits check below and is skipped.
			String[] effectValues = effectString.split("\\s");

			PotionEffectType type = PotionEffectType.getByName(effectValues[0]);
			// An entry with an unknown name or a missing or non-numeric level is skipped.
			if (type == null || effectValues.length < 2 || !effectValues[1].matches("\\d+"))
				continue;
			// Config levels start at 1 but the amplifier starts at 0, e.g. "SPEED 2" gives
			// amplifier 1.
			int power = Integer.valueOf(effectValues[1]) - 1;

			// A duration of Integer.MAX_VALUE ticks makes the effect last for as long as it is not
			// removed.
			joinEffects_list.add(new PotionEffect(type, Integer.MAX_VALUE, power));
		}
	}

	/**
	 * Needs a non-null spawnLocation, as set by setSpawnLocation first. It writes the same six
	 * keys that loadHardStaticValues reads, then saves the file so the spawn survives a restart.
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

	/**
	 * Returns the live internal list, not a copy.
	 */
	public static List<PotionEffect> getJoinEffects() {
		return joinEffects_list;
	}

	public static Location getSpawnLocation() {
		return spawnLocation;
	}

	/**
	 * Changes only the in-memory value; saveSpawnToConfig must follow for it to persist.
	 */
	public static void setSpawnLocation(Location spawnLocation) {
		LJSettings.spawnLocation = spawnLocation;
	}

	public static boolean hasSpawnLocation() {
		return spawnLocation != null;
	}
}
