/*
 * Acts as the plugin's entry point and handles its /litejoin command. On enable it publishes the
 * singleton, merges the bundled config defaults, saves the file, and parses settings through
 * LJSettings before registering the event listener. It then looks for Vault on an asynchronous
 * task. Two static player lists are shared with other classes through their getters and emptied on
 * disable. The command handler reads the LJSettings suppliers and cached values for the settings,
 * setspawn, reload and spawn subcommands, which require the join.admin permission.
 */
package me.zalrirex.litejoin.main;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import me.zalrirex.litejoin.managers.LJListener;
import me.zalrirex.litejoin.managers.VaultHook;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class LiteJoin extends JavaPlugin {

	/**
	 * The shared "Minecraft" logger does not prefix messages with the plugin name, so messages add
	 * "[LiteJoin]" by hand.
	 */
	public static final Logger LOGGER = Logger.getLogger("Minecraft");

	/**
	 * Static, mutable lists returned by reference, so every caller works on the same contents.
	 * They are cleared in onDisable so no Player objects remain held after the plugin stops.
	 */
	private static final List<Player> hidenPlayers = new ArrayList<>();
	private static final List<Player> protectedPlayers = new ArrayList<>();

	private static LiteJoin instance;


	@Override
	public void onEnable() {
		// Must come first: registerConfig reaches LJSettings, whose suppliers call getInstance().
		instance = this;
		registerConfig();
		Bukkit.getPluginManager().registerEvents(new LJListener(), this);
		// setupVault runs off the main server thread, so its "Vault found" line can appear after
		// the enabled message below.
		Bukkit.getScheduler().runTaskAsynchronously(this, this::setupVault);
		LOGGER.info("LiteJoin Enabled! Plugin by QUILLMARK. Version: " + getDescription().getVersion());
	}

	@Override
	public void onDisable() {
		hidenPlayers.clear();
		protectedPlayers.clear();
		LOGGER.info("LiteJoin Disabled! Plugin by QUILLMARK. Version: " + getDescription().getVersion());
	}

	public static LiteJoin getInstance() {
		return instance;
	}

	public static List<Player> getHidenPlayers() {
		return hidenPlayers;
	}

	public static List<Player> getProtectedPlayers() {
		return protectedPlayers;
	}

	/**
	 * The hook is attempted only when a plugin named "Vault" is loaded; otherwise nothing is set
	 * up and nothing is logged.
	 */
	private void setupVault() {
		if (Bukkit.getPluginManager().getPlugin("Vault") != null) {
			VaultHook.setup();
			LOGGER.info("[LiteJoin] Vault found!");
		}
	}

	/**
	 * copyDefaults(true) fills in keys missing from the file with the defaults JavaPlugin loads
	 * from the bundled config.yml. saveConfig writes the merged result, and only then are the
	 * spawn and effects parsed, so parsing sees the default values too.
	 */
	private void registerConfig() {
		getConfig().options().copyHeader(true);
		getConfig().options().copyDefaults(true);
		saveConfig();
		LJSettings.loadHardStaticValues();
		LOGGER.info("[LiteJoin] Config loaded!");
	}


	/**
	 * Returns true, so Bukkit does not add the command's usage text to the replies sent here.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {

		// Stays null for console and command-block senders; setspawn and spawn without a target
		// need a real player and check this.
		Player p = null;
		if (sender instanceof Player){
			p = (Player) sender;
		}

		if (cmd.getName().equalsIgnoreCase("litejoin")){

			// With no arguments anyone gets the info text, and only holders of join.admin see the
			// hint about /lj settings.
			if (args.length == 0) {
				sender.sendMessage("");
				sender.sendMessage("§eLiteJoin Information:");
				sender.sendMessage("");
				sender.sendMessage(" Plugin made by §aQUILLMARK§f (Stonehaven)");
				sender.sendMessage(" Version: §a" + getDescription().getVersion());
				sender.sendMessage("");
				if (sender.hasPermission("join.admin")) {
					sender.sendMessage(" Type §a/lj settings§f to see §aall§f plugin's settings!");
					sender.sendMessage("");
				}
			}

			if (args.length > 0) {
				// join.admin gates every subcommand; without it any argument gets only the
				// permission message.
				if (sender.hasPermission("join.admin")) {

					if (args.length == 1) {
						if (args[0].equalsIgnoreCase("settings")) {
							sender.sendMessage("");
							sender.sendMessage("§eLiteJoin Settings:");
							sender.sendMessage("");
							sender.sendMessage(" Has spawn location: " + (LJSettings.hasSpawnLocation() ? "§aYES" : "§cNO"));
							// Each line reads the current config through a section supplier, so
							// the output reflects the file as of the last reload.
							sender.sendMessage(" Spawn on join: " + (LJSettings.otherSection.get().getBoolean("spawnTpOnJoin") ? "§aON" : "§7OFF"));
							sender.sendMessage(" Death messages: " + (LJSettings.otherSection.get().getBoolean("enableDeathMessages") ? "§aON" : "§7OFF"));
							sender.sendMessage(" Clear inventory on join: " + (LJSettings.clearInventorySection.get().getBoolean("enable") ? "§aON" : "§7OFF"));
							sender.sendMessage(" Reset exp on join: " + (LJSettings.resetExperienceSection.get().getBoolean("enable") ? "§aON" : "§7OFF"));
							sender.sendMessage(" Heal on join: " + (LJSettings.healSection.get().getBoolean("enable") ? "§aON" : "§7OFF"));
							sender.sendMessage(" Feed on join: " + (LJSettings.feedSection.get().getBoolean("enable") ? "§aON" : "§7OFF"));
							sender.sendMessage(" Title on join: " + (LJSettings.titleWelcomeSection.get().getBoolean("enable") ? "§aON" : "§7OFF"));
							sender.sendMessage(" Action bar on join: " + (LJSettings.actionBarWelcomeSection.get().getBoolean("enable") ? "§aON" : "§7OFF"));
							sender.sendMessage(" Welcome message on join: " + (LJSettings.welcomeMessageSection.get().getBoolean("enable") ? "§aON" : "§7OFF"));
							sender.sendMessage(" Protection on join: " + (LJSettings.damageProtectSection.get().getBoolean("enable") ? "§aON" : "§7OFF"));
							sender.sendMessage(" Donater join message: " + (LJSettings.donaterJoinMessageSection.get().getBoolean("display") ? "§aON" : "§7OFF"));
							sender.sendMessage(" Fly on join: " + (LJSettings.flightSection.get().getBoolean("enable") ? "§aON" : "§7OFF"));
							sender.sendMessage(" Glow on join: " + (LJSettings.glowSection.get().getBoolean("enable") ? "§aON" : "§7OFF"));
							sender.sendMessage(" Concealment on join: " + (LJSettings.concealmentSection.get().getBoolean("enable") ? "§aON" : "§7OFF"));
							sender.sendMessage(" Effects on join: " + (LJSettings.joinEffectsSection.get().getBoolean("enable") ? "§aON" : "§7OFF"));
							sender.sendMessage("");

						} else if (args[0].equalsIgnoreCase("setspawn")) {
							if (p != null){

								// Takes the player's current position, including world, yaw and
								// pitch.
								LJSettings.setSpawnLocation(p.getLocation());

								// Block coordinates are floored, e.g. x = -3.5 is shown as -4.
								p.sendMessage("§a[LiteJoin] §fJoin (spawn) location §aset§f successfully §7(" +
										LJSettings.getSpawnLocation().getBlockX() + ", " +
										LJSettings.getSpawnLocation().getBlockY() + ", " +
										LJSettings.getSpawnLocation().getBlockZ() + ")"
								);
								LJSettings.saveSpawnToConfig();
							} else {
								sender.sendMessage("§c[LiteJoin] Only for players!");
							}
						} else if (args[0].equalsIgnoreCase("reload")) {
							// Reload re-reads the file from disk and re-parses spawn and effects;
							// the elapsed time covers both steps.
							long currenTime = System.currentTimeMillis();

							reloadConfig();
							LJSettings.loadHardStaticValues();

							long time = System.currentTimeMillis() - currenTime;

							LOGGER.info("[LiteJoin] Plugin reloaded in " + time + " ms!");
							sender.sendMessage("§a[LiteJoin] §fPlugin reloaded in §a" + time + "§f ms.");
						} else if (args[0].equalsIgnoreCase("spawn")) {
							if (p != null) {
								if (LJSettings.hasSpawnLocation()) {
									p.teleport(LJSettings.getSpawnLocation());
									p.sendMessage("§a[LiteJoin] §fYou have been teleported to spawn.");
								} else {
									p.sendMessage("§a[LiteJoin] §fSpawn location isn't set!");
								}
							} else {
								sender.sendMessage("§a[LiteJoin] §fOnly for players!");
							}
						} else {
							// Any other single argument gets the usage line.
							sender.sendMessage("§a[LiteJoin] §fUsage: /litejoin §a<settings/reload/setspawn/spawn>");
						}
					}

					// With two or more arguments only "spawn <player>" is handled; later arguments
					// are ignored, and any other first argument gets no reply.
					if (args.length >= 2) {
						if (args[0].equalsIgnoreCase("spawn")) {
							// The target must be online with exactly this name; a console sender
							// may use this form, since no sender location is needed.
							if (Bukkit.getPlayerExact(args[1]) != null) {
								Player target = Bukkit.getPlayerExact(args[1]);
								if (LJSettings.hasSpawnLocation()) {
									target.teleport(LJSettings.getSpawnLocation());
									target.sendMessage("§a[LiteJoin] §fYou have been teleported to spawn.");
									sender.sendMessage("§a[LiteJoin] §fPlayer §a" + target.getName() + "§f teleported to spawn.");
								} else {
									sender.sendMessage("§a[LiteJoin] §fSpawn location isn't set!");
								}
							} else {
								sender.sendMessage("§a[LiteJoin] §fPlayer not found!");
							}
						}
					}

				} else {
					sender.sendMessage("§cYou don't have permissions!");
				}
			}

		}

		return true;
	}
}
