/*
 * Acts as the Bukkit plugin entry point: it loads the configuration, registers the event listener,
 * hooks Vault when present and serves the /litejoin command. On enable it first stores itself in a
 * static field that LJSettings depends on. It then copies the default config if none exists,
 * parses the spawn and the join effects, and registers LJListener. The command reads and changes
 * shared state through LJSettings: it reports settings, sets the spawn or teleports players to it,
 * and reloads the configuration, re-parsing the cached values afterwards. On disable it empties
 * the listener's static hiders and protectedPlayers collections.
 */
package me.zalrirex.litejoin.main;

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
	 * Uses the shared "Minecraft" logger rather than the plugin's own logger, so most messages
	 * carry a "[LiteJoin]" prefix written into the text.
	 */
	public static final Logger LOGGER = Logger.getLogger("Minecraft");
	
	private static LiteJoin instance;

	@Override
	public void onEnable() {
		// Must be set first, because registerConfig calls into LJSettings and its suppliers reach
		// the config through getInstance().
		instance = this;
		
		registerConfig();
		
		Bukkit.getPluginManager().registerEvents(new LJListener(), this);

		// Runs on a scheduler thread after onEnable returns, so the Vault hook may not be set up
		// yet when the enabled message below is logged.
		Bukkit.getScheduler().runTaskAsynchronously(this, this::setupVault);

		LOGGER.info("LiteJoin Enabled! Plugin by ExampleDev. Version: " + getDescription().getVersion());
	}

	@Override
	public void onDisable() {
		// Emptied so that the static collections held by LJListener keep no entries from this run
		// if the plugin is enabled again in the same server process.
		LJListener.hiders.clear();
		LJListener.protectedPlayers.clear();
		LOGGER.info("LiteJoin Disabled! Plugin by ExampleDev. Version: " + getDescription().getVersion());
	}

	public static LiteJoin getInstance() {
		return instance;
	}
	
	private void setupVault() {
		// VaultHook.setup is called only when a plugin named Vault is installed; otherwise nothing
		// is logged and the hook is left untouched.
		if (Bukkit.getPluginManager().getPlugin("Vault") != null) {
			VaultHook.setup();
			LOGGER.info("[LiteJoin] Vault found!");
		}
	}

	private void registerConfig() {
		getConfig().options().copyHeader(true);
		// Writes the bundled config.yml only when no file exists yet, so an edited config is not
		// overwritten; copyHeader(true) keeps the file header in saved copies.
		saveDefaultConfig();

		LJSettings.loadHardStaticValues();
		
		LOGGER.info("[LiteJoin] Config loaded!");
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		// Stays null when the console or a command block sends the command; the subcommands that
		// act on the sender's own position check for this.
		Player p = null;
		if (sender instanceof Player) {
			p = (Player) sender;
		}

		if (cmd.getName().equalsIgnoreCase("litejoin")) {
			if (args.length == 0) {
				sender.sendMessage("");
				sender.sendMessage("§eLiteJoin Information:");
				sender.sendMessage("");
				sender.sendMessage(" Plugin made by §aExampleDev§f (ExampleServer)");
				sender.sendMessage(" Version: §a" + this.getDescription().getVersion());
				sender.sendMessage("");
				if (sender.hasPermission("join.admin")) {
					sender.sendMessage(" Type §a/lj settings§f to see §aall§f plugin's settings!");
					sender.sendMessage("");
				}
			}

			// Every subcommand, including spawn for the sender alone, requires the join.admin
			// permission.
			if (args.length > 0) {
				if (sender.hasPermission("join.admin")) {
					
					if (args.length == 1) {
						
						if (args[0].equalsIgnoreCase("settings")) {
							sender.sendMessage("");
							sender.sendMessage("§eLiteJoin Settings:");
							sender.sendMessage("");
							sender.sendMessage(" Has spawn location: " + (LJSettings.hasSpawnLocation() ? "§aYES" : "§cNO"));
							sender.sendMessage("");
							sender.sendMessage(" Spawn on join: " + (LJSettings.otherSection.get().getBoolean("spawnTpOnJoin") ? "§aON" : "§7OFF"));
							sender.sendMessage(" Death messages: " + (LJSettings.otherSection.get().getBoolean("enableDeathMessages") ? "§aON" : "§7OFF"));
							sender.sendMessage(" Clear inventory on join: " + (LJSettings.clearInventorySection.get().getBoolean("enable") ? "§aON" : "§7OFF"));
							sender.sendMessage(" Reset exp on join: " + (LJSettings.resetExperienceSection.get().getBoolean("enable") ? "§aON" : "§7OFF"));
							sender.sendMessage(" Title on join: " + (LJSettings.titleWelcomeSection.get().getBoolean("enable") ? "§aON" : "§7OFF"));
							sender.sendMessage(" Action bar on join: " + (LJSettings.actionBarWelcomeSection.get().getBoolean("enable") ? "§aON" : "§7OFF"));
							sender.sendMessage(" Welcome message on join: " + (LJSettings.welcomeMessageSection.get().getBoolean("enable") ? "§aON" : "§7OFF"));
							sender.sendMessage(" Protection on join: " + (LJSettings.damageProtectSection.get().getBoolean("enable") ? "§aON" : "§7OFF"));
							sender.sendMessage(" Donater join message: " + (LJSettings.donaterJoinMessageSection.get().getBoolean("display") ? "§aON" : "§7OFF"));
							sender.sendMessage(" Fly on join: " + (LJSettings.flightSection.get().getBoolean("enable") ? "§aON" : "§7OFF"));
							sender.sendMessage(" Concealment on join: " + (LJSettings.concealmentSection.get().getBoolean("enable") ? "§aON" : "§7OFF"));
							sender.sendMessage(" Effects on join: " + (LJSettings.joinEffectsSection.get().getBoolean("enable") ? "§aON" : "§7OFF"));
							sender.sendMessage("");
						}else if (args[0].equalsIgnoreCase("setspawn")) {
							if (p != null) {
								LJSettings.setSpawnLocation(p.getLocation());
								p.sendMessage("§a[LiteJoin] §fJoin (spawn) location §aset§f successfully §7("
										+ LJSettings.getSpawnLocation().getBlockX() + ", "
										+ LJSettings.getSpawnLocation().getBlockY() + ", "
										+ LJSettings.getSpawnLocation().getBlockZ() + ")");

								LJSettings.saveSpawnToConfig();
							}else {
								sender.sendMessage("§c[LiteJoin] Only for players!");
							}
						}else if (args[0].equalsIgnoreCase("reload")) {
							// Times both reloadConfig and the re-parse. The re-parse is needed
							// because spawn and join effects are cached in LJSettings, and
							// reloadConfig alone would leave them stale.
							long currenTime = System.currentTimeMillis();
							reloadConfig();
							LJSettings.loadHardStaticValues();
							long time = System.currentTimeMillis() - currenTime;

							LOGGER.info("[LiteJoin] Plugin reloaded in " + time + " ms!");
							sender.sendMessage("§a[LiteJoin] §fPlugin reloaded in §a" + time + "§f ms.");
						}else if (args[0].equalsIgnoreCase("spawn")) {
							if (p != null) {
								if (LJSettings.hasSpawnLocation()) {
									p.teleport(LJSettings.getSpawnLocation());
									p.sendMessage("§a[LiteJoin] §fYou have been teleported to spawn.");
								}else {
									p.sendMessage("§a[LiteJoin] §fSpawn location isn't set!");
								}
							}else {
								sender.sendMessage("§a[LiteJoin] §fOnly for players!");
							}
						}else {
							sender.sendMessage("§a[LiteJoin] §fUsage: /litejoin §a<settings/reload/setspawn/spawn>");
						}
					}
					
					// With two or more arguments only "spawn <player>" is handled. Arguments
					// beyond the second are ignored, and any other first word gets no reply.
					if (args.length >= 2) {
						if (args[0].equalsIgnoreCase("spawn")) {
							// getPlayerExact matches an online player's full name, ignoring case,
							// so a partial name leads to "Player not found!".
							if (Bukkit.getPlayerExact(args[1]) != null) {
								Player target = Bukkit.getPlayerExact(args[1]);
								if (LJSettings.hasSpawnLocation()) {
									target.teleport(LJSettings.getSpawnLocation());
									target.sendMessage("§a[LiteJoin] §fYou have been teleported to spawn.");
									sender.sendMessage("§a[LiteJoin] §fPlayer §a" + target.getName() + "§f teleported to spawn.");
								}else {
									sender.sendMessage("§a[LiteJoin] §fSpawn location isn't set!");
								}
							}else {
								sender.sendMessage("§a[LiteJoin] §fPlayer not found!");
							}
						}
					}
					
				}else {
					sender.sendMessage("§cYou don't have permissions!");
				}
			}
		}
		// Returning true keeps Bukkit from also sending the command's usage text from plugin.yml.
		return true;
	}
}
