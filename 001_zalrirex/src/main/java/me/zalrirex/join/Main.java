/*
 * Plugin entry point that loads the configuration into Settings, registers JListener, hooks Vault
 * one tick after enabling and handles the litejoin command. onEnable stores the instance that
 * JListener's protection tasks are scheduled under. With no arguments the command shows plugin
 * information. Holders of join.admin also get the settings, reload, setspawn and spawn
 * subcommands. setspawn writes the location back to the config file and marks teleport on join as
 * on there. onDisable empties both of JListener's name sets.
 */
package me.zalrirex.join;

import java.util.logging.Level;
import java.util.logging.Logger;

import me.zalrirex.join.managers.Settings;
import me.zalrirex.join.managers.VaultHandler;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    /**
     * Shared server logger, so messages are prefixed with [LiteJoin] by hand.
     */
    public static Logger logger = Logger.getLogger("Minecraft");
    /**
     * Resolved once, when the plugin object is constructed, and reused by setupVault and
     * registerEvents.
     */
    private PluginManager pm = this.getServer().getPluginManager();
    /**
     * Set in onEnable and null before then.
     */
    private static Main instance;

    @Override
    public void onEnable() {
        instance = this;
        // The config is loaded before the listener is registered, so Settings holds values before
        // any event reaches JListener.
        registerConfig();
        registerEvents();
        // Vault setup is deferred by one tick through the scheduler instead of running inside
        // onEnable.
        Bukkit.getScheduler().scheduleSyncDelayedTask(this, () -> setupVault(), 1L);
        logger.log(Level.INFO, String.format("LiteJoin Enabled! Plugin made special for Example Network",
                getDescription().getName(), getDescription().getVersion()));

    }

    @Override
    public void onDisable() {
        // Clearing both sets means the plugin starts with nobody hidden or protected when it is
        // enabled again.
        JListener.hiders.clear();
        JListener.protectedPlayers.clear();
        logger.log(Level.INFO, String.format("LiteJoin Disabled!", getDescription().getName(), getDescription().getVersion()));
    }

    public static Main getInstance() {
        return instance;
    }

    /**
     * VaultHandler.setup runs only when a plugin named Vault is loaded.
     */
    private void setupVault() {
        if (pm.getPlugin("Vault") != null) {
            VaultHandler.setup();
            logger.info("[LiteJoin] Vault found!");
        }
    }

    private void registerEvents() {
        pm.registerEvents(new JListener(), this);
        logger.info("[LiteJoin] Events loaded!");
    }

    private void registerConfig() {
        // copyHeader keeps the default file's header when the config is saved. saveDefaultConfig
        // writes config.yml only if the file does not exist yet.
        getConfig().options().copyHeader(true);
        saveDefaultConfig();
        Settings.loadSettings();
        logger.info("[LiteJoin] Config loaded!");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        // p stays null for the console and other non-player senders. The subcommands that need a
        // location check it.
        Player p = null;
        if (sender instanceof Player) {
            p = (Player) sender;
        }

        if (cmd.getName().equalsIgnoreCase("litejoin")) {
            // With no arguments anyone sees the plugin information, but only join.admin holders
            // see the settings hint.
            if (args.length == 0) {
                sender.sendMessage("");
                sender.sendMessage("§eLiteJoin Information:");
                sender.sendMessage("§fPlugin made by §aPluginAuthor§f (ExampleServer)");
                sender.sendMessage("§fVersion: §a" + getDescription().getVersion());
                sender.sendMessage("");
                if (sender.hasPermission("join.admin")) {
                    sender.sendMessage("§fType §a/lj settings§f to see §aall§f plugin's settings!");
                    sender.sendMessage("");
                }
            }

            // Every subcommand requires join.admin, and other senders get a refusal.
            if (args.length > 0) {
                if (sender.hasPermission("join.admin")) {
                    // One argument selects a subcommand. Two or more arguments are handled only
                    // for spawn with a target, so /lj reload x does nothing.
                    if (args.length == 1) {
                        if (args[0].equalsIgnoreCase("settings")) {
                            sender.sendMessage("");
                            sender.sendMessage("§eLiteJoin Settings:");
                            sender.sendMessage("");
                            // These lines show the in-memory flags as they were when the config
                            // was last loaded.
                            sender.sendMessage(" Spawn on join: §f" + (Settings.spawnTpOnJoin ? "§aON" : "§7OFF"));
                            sender.sendMessage(" Death messages: §f" + (Settings.enableDeathMessages ? "§aON" : "§7OFF"));
                            sender.sendMessage(" Clear inventory on join: §f" + (Settings.clearInvOnJoin ? "§aON" : "§7OFF"));
                            sender.sendMessage(" Reset exp on join: §f" + (Settings.resetExpOnJoin ? "§aON" : "§7OFF"));
                            sender.sendMessage(" Title on join: §f" + (Settings.titleOnJoin ? "§aON" : "§7OFF"));
                            sender.sendMessage(" Action bar on join: §f" + (Settings.actionBarOnJoin ? "§aON" : "§7OFF"));
                            sender.sendMessage(" Welcome message on join: §f" + (Settings.welcomeMessage ? "§aON" : "§7OFF"));
                            sender.sendMessage(" Protection on join: §f" + (Settings.damageProtect ? "§aON" : "§7OFF"));
                            sender.sendMessage(" Donater join message: §f" + (Settings.onDonaterJoinMessage ? "§aON" : "§7OFF"));
                            sender.sendMessage(" Fly on join: §f" + (Settings.flyOnJoin ? "§aON" : "§7OFF"));
                            sender.sendMessage(" Hide on join: §f" + (Settings.hideOnJoin ? "§aON" : "§7OFF"));
                            sender.sendMessage(" Effects on join: §f" + (Settings.onJoinEffects ? "§aON" : "§7OFF"));
                            sender.sendMessage("");

                        } else if (args[0].equalsIgnoreCase("setspawn")) {
                            if (p != null) {
                                // The new spawn takes effect at once, and clearing spawnNotSet
                                // lets join teleports and /lj spawn use it.
                                Settings.spawn = p.getLocation();
                                p.sendMessage("§a[LiteJoin] §fJoin (spawn) location §aset§f successfully §7(" +
                                        Settings.spawn.getBlockX() + ", " + Settings.spawn.getBlockY() + ", " +
                                        Settings.spawn.getBlockZ() + ")");
                                Settings.saveSpawnToConfig();
                                Settings.spawnNotSet = false;
                                // spawnTpOnJoin is written as true only to the file.
                                // Settings.spawnTpOnJoin itself changes at the next loadSettings.
                                getConfig().set("Settings.spawnTpOnJoin", true);
                                saveConfig();
                            } else {
                                sender.sendMessage("§c[LiteJoin] Only for players!");
                            }
                        } else if (args[0].equalsIgnoreCase("reload")) {
                            // Only reloadConfig and loadSettings are timed. A start of 1000 ms and
                            // an end of 1012 ms reports 12 ms.
                            long currenTime = System.currentTimeMillis();

                            reloadConfig();
                            // Settings is repopulated only after the config file has been reread.
                            Settings.loadSettings();

                            long time = System.currentTimeMillis() - currenTime;

                            logger.info("[LiteJoin] Plugin reloaded in " + time + " ms!");
                            sender.sendMessage("§a[LiteJoin] §fPlugin reloaded in §a" + time + "§f ms.");
                        } else if (args[0].equalsIgnoreCase("spawn")) {
                            if (p != null) {
                                if (!Settings.spawnNotSet) {
                                    p.teleport(Settings.spawn);
                                    p.sendMessage("§a[LiteJoin] §fYou have been teleported to spawn");
                                } else {
                                    p.sendMessage("§a[LiteJoin] §fSpawn location isn't set!");
                                }
                            } else {
                                sender.sendMessage("§a[LiteJoin] §fOnly for players!");
                            }
                        } else {
                            sender.sendMessage("§a[LiteJoin] §fUsage: /litejoin §a<settings/reload/setspawn/spawn>");
                        }
                    }

                    // /lj spawn <name> needs the exact name of an online player, and any arguments
                    // after the name are ignored.
                    if (args.length >= 2) {
                        if (args[0].equalsIgnoreCase("spawn")) {
                            if (Bukkit.getPlayerExact(args[1]) != null) {
                                Player target = Bukkit.getPlayerExact(args[1]);
                                if (!Settings.spawnNotSet) {
                                    target.teleport(Settings.spawn);
                                    target.sendMessage("§a[LiteJoin] §fYou have been teleported to spawn");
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

        // Returns true, so Bukkit does not also show the command's usage text from plugin.yml.
        return true;
    }

}
