/*
 * Stand-in for org.bukkit.plugin.java.JavaPlugin: a plugin's description, its data folder plugins/<name>/ and its
 * config: the data folder's config.yml over the jar's config.yml as defaults.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public class JavaPlugin implements Plugin {

	private PluginDescriptionFile description;
	private File configFile;
	private FileConfiguration config;

	/**
	 * Called by the server once it has made the plugin, before enabling it.
	 */
	public final void init(PluginDescriptionFile description, File dataFolder) {
		this.description = description;
		this.configFile = new File(dataFolder, "config.yml");
	}

	public final Server getServer() {
		return Bukkit.getServer();
	}

	@Override
	public final PluginDescriptionFile getDescription() {
		return description;
	}

	public InputStream getResource(String filename) {
		return getClass().getClassLoader().getResourceAsStream(filename);
	}

	public FileConfiguration getConfig() {
		if (config == null)
			reloadConfig();
		return config;
	}

	public void reloadConfig() {
		config = new FileConfiguration();
		try (InputStream defaults = getResource("config.yml")) {
			if (configFile.exists())
				config.load(Files.newBufferedReader(configFile.toPath()));
			if (defaults != null) {
				FileConfiguration defaultConfig = new FileConfiguration();
				defaultConfig.load(new InputStreamReader(defaults, StandardCharsets.UTF_8));
				config.setDefaults(defaultConfig);
			}
		} catch (IOException e) {
			// Bukkit logs a config that cannot be read and goes on; here the failure is thrown.
			throw new UncheckedIOException(e);
		}
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile);
		} catch (IOException e) {
			// Bukkit logs a failed save instead of throwing it.
			throw new UncheckedIOException(e);
		}
	}

	public void saveDefaultConfig() {
		if (!configFile.exists()) {
			try (InputStream defaults = getResource("config.yml")) {
				configFile.getParentFile().mkdirs();
				Files.copy(defaults, configFile.toPath());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	@Override
	public void onEnable() {
	}

	@Override
	public void onDisable() {
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
