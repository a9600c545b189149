/*
 * Applies configured join actions to each joining player and keeps two name sets that the other
 * handlers read. On join, the handler reads flags from Settings in a fixed order: hide the player,
 * set the join message, teleport to spawn, announce donors, grant flight, clear the inventory,
 * reset experience, apply potion effects, send a title and action bar, then start damage
 * protection. A name in hiders silences quit and kick messages and changes the join and donor
 * announcements. A name in protectedPlayers makes damage to that player cancelled. Quit and kick
 * remove the name from both sets, and a delayed task ends protection after the configured seconds.
 */
package me.zalrirex.join;

import java.util.HashSet;

import me.zalrirex.join.managers.Settings;
import me.zalrirex.join.managers.VaultHandler;
import me.zalrirex.litejoin.utils.ReflectionUtil;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class JListener implements Listener {

    /**
     * Names of players hidden at join, stored by name rather than as Player objects. The set is
     * static so Main can clear it on disable. Names are added only in onPlayerJoin and removed on
     * quit or kick.
     */
    public static HashSet<String> hiders = new HashSet<>();
    /**
     * Names whose damage onDamage cancels. protectPlayer adds a name, and the delayed task, a quit
     * or a kick removes it.
     */
    public static HashSet<String> protectedPlayers = new HashSet<>();

    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player p = event.getPlayer();
        // Hiding runs first because the join message below depends on whether the name was just
        // added to hiders.
        if (Settings.hideOnJoin) {
            // With the permission option off, every joiner is hidden from all online players. With
            // it on, only holders of join.hide are hidden.
            if (!Settings.hideOnJoin_perms) {
                for (Player ps : Bukkit.getOnlinePlayers()) {
                    ps.hidePlayer(p);
                }
                hiders.add(p.getName());
                if (Settings.hideOnJoin_show) p.sendMessage(Settings.hideOnJoin_message);
            } else if (p.hasPermission("join.hide")) {
                for (Player ps : Bukkit.getOnlinePlayers()) ps.hidePlayer(p);

                hiders.add(p.getName());
                if (Settings.hideOnJoin_show) p.sendMessage(Settings.hideOnJoin_message);
            }

            // The joining player is then made unable to see each name already in hiders, so
            // players hidden earlier stay hidden from newcomers.
            for (String hiden : hiders) {
                p.hidePlayer(Bukkit.getPlayerExact(hiden));
            }
        }

        if (Settings.playerJoinMessage) {
            // A hidden joiner's message is kept only when playerJoinMessage_hidden is true.
            // Otherwise it is removed, just as it is when join messages are off altogether.
            if (hiders.contains(p.getName())) {
                if (!Settings.playerJoinMessage_hidden) {
                    event.setJoinMessage(null);
                } else {
                    event.setJoinMessage(Settings.playerJoinMessage_message.replace("%player%", p.getName()));
                }
            } else {
                event.setJoinMessage(Settings.playerJoinMessage_message.replace("%player%", p.getName()));
            }
        } else {
            event.setJoinMessage(null);
        }

        if (Settings.spawnTpOnJoin) {
            // When no spawn has been saved, nobody is teleported and only holders of join.admin
            // get a notice.
            if (Settings.spawnNotSet) {
                if (p.hasPermission("join.admin")) p.sendMessage("§a[LiteJoin] §fSpawn location isn't set!");
            } else {
                p.teleport(Settings.spawn);
            }
        }

        if (Settings.onDonaterJoinMessage) {
            // Donor announcements need both VaultHandler.isEnabled() and the join.donater
            // permission. The Vault chat prefix has its & colour codes converted to § codes.
            if (VaultHandler.isEnabled() && p.hasPermission("join.donater")) {
                String prefix = ChatColor.translateAlternateColorCodes('&',
                        VaultHandler.getChatHandler().getPlayerPrefix(p));

                // %prefix% is filled in once here, and %name% is filled in on each send.
                String msg = Settings.onDonaterJoinMessage_message.replace("%prefix%", prefix);
                if (Settings.onDonaterJoinMessage_hidden) {
                    for (Player ps : Bukkit.getOnlinePlayers()) {
                        ps.sendMessage(msg.replace("%name%", p.getName()));
                    }
                } else {
                    // With the hidden option off, a hidden donor is announced to no one.
                    if (!hiders.contains(p.getName())) {
                        for (Player ps : Bukkit.getOnlinePlayers()) {
                            ps.sendMessage(msg.replace("%name%", p.getName()));
                        }
                    }
                }
            }
        }

        if (Settings.flyOnJoin) {
            // Flight, inventory clearing and experience reset share one pattern: with the _perms
            // option on they need their join.* permission, and with it off they apply to everyone.
            if (Settings.flyOnJoin_perms) {
                if (p.hasPermission("join.fly")) {
                    p.setAllowFlight(true);
                    p.setFlying(true);
                    if (Settings.flyOnJoin_show) p.sendMessage(Settings.flyOnJoin_message);
                }
            } else {
                p.setAllowFlight(true);
                p.setFlying(true);
                if (Settings.flyOnJoin_show) p.sendMessage(Settings.flyOnJoin_message);
            }
        }

        if (Settings.clearInvOnJoin) {
            if (Settings.clearInvOnJoin_perms) {
                if (p.hasPermission("join.clearinv")) {
                    p.getInventory().clear();
                    p.getInventory().setArmorContents(null);
                    if (Settings.clearInvOnJoin_show) p.sendMessage(Settings.clearInvOnJoin_message);
                }
            } else {
                p.getInventory().clear();
                p.getInventory().setArmorContents(null);
                if (Settings.clearInvOnJoin_show) p.sendMessage(Settings.clearInvOnJoin_message);
            }
        }

        if (Settings.resetExpOnJoin) {
            if (Settings.resetExpOnJoin_perms) {
                if (p.hasPermission("join.resetexp")) {
                    // Both the level and the progress bar toward the next level are zeroed.
                    p.setLevel(0);
                    p.setExp(0);
                    if (Settings.resetExpOnJoin_show) p.sendMessage(Settings.resetExpOnJoin_message);
                }
            } else {
                p.setLevel(0);
                p.setExp(0);
                if (Settings.resetExpOnJoin_show) p.sendMessage(Settings.resetExpOnJoin_message);
            }
        }

        if (Settings.onJoinEffects) {
            // Old effects are removed by type before the configured list is applied, so a listed
            // effect replaces any earlier one of the same type.
            if (Settings.onJoinEffects_removeOldEffects) {
                for (PotionEffect pe : p.getActivePotionEffects()) {
                    p.removePotionEffect(pe.getType());
                }
            }

            // Each entry reads "NAME SECONDS LEVEL". Entries that do not split into exactly three
            // parts on single spaces, a known name and two numbers, are skipped. Example:
            // "SPEED 10 2" gives 200 ticks at amplifier 1.
            for (String itemStr : Settings.onJoinEffects_list) {
                String[] itemValues = itemStr.split(" ");
                if (itemValues.length == 3 && PotionEffectType.getByName(itemValues[0]) != null
                        && itemValues[1].matches("\\d+") && itemValues[2].matches("\\d+")) {
                    String effect = itemValues[0];
                    int duration = Integer.valueOf(itemValues[1]) * 20; // duration in tics
                    int power = Integer.valueOf(itemValues[2]) - 1; // power in potion view
                    p.addPotionEffect(new PotionEffect(PotionEffectType.getByName(effect), duration, power));
                }
            }
        }

        // Fire and fall distance are reset on every join, whatever the settings say.
        p.setFireTicks(0);
        p.setFallDistance(0);

        if (Settings.welcomeMessage) p.sendMessage(Settings.welcomeMessage_message.replace("%player%", p.getName()));

        if (Settings.titleOnJoin)
            ReflectionUtil.sendTitle(p, Settings.titleOnJoin_fadeIn, Settings.titleOnJoin_stayTime,
                    Settings.titleOnJoin_fadeOut, Settings.titleOnJoin_first, Settings.titleOnJoin_second);

        if (Settings.actionBarOnJoin)
            ReflectionUtil.sendActionBar(p, Settings.actionBarOnJoin_message.replace("%player%", p.getName()));

        // Protection starts last, after the teleport and the other changes have been made.
        if (Settings.damageProtect) {
            protectPlayer(p);
        }
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player p = event.getPlayer();

        // Hidden players leave silently whenever quit messages are on, and nobody's quit message
        // is shown when they are off.
        if (Settings.playerQuitMessage) {
            if (!hiders.contains(p.getName())) {
                event.setQuitMessage(Settings.playerQuitMessage_message.replace("%player%", p.getName()));
            } else {
                event.setQuitMessage(null);
            }
        } else {
            event.setQuitMessage(null);
        }

        // Both sets are pruned so that a rejoin starts unhidden and unprotected unless the join
        // handler adds the name again.
        if (hiders.contains(p.getName())) {
            hiders.remove(p.getName());
        }

        if (protectedPlayers.contains(p.getName())) {
            protectedPlayers.remove(p.getName());
        }

    }

    /**
     * Mirrors onPlayerQuit for kicks, using the kick message settings and the event's leave
     * message.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerKick(PlayerKickEvent event) {
        Player p = event.getPlayer();
        if (Settings.playerKickMessage) {
            if (!hiders.contains(p.getName())) {
                event.setLeaveMessage(Settings.playerKickMessage_message.replace("%player%", p.getName()));
            } else {
                event.setLeaveMessage(null);
            }
        } else {
            event.setLeaveMessage(null);
        }

        if (hiders.contains(p.getName())) {
            hiders.remove(p.getName());
        }

        if (protectedPlayers.contains(p.getName())) {
            protectedPlayers.remove(p.getName());
        }
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerDeath(PlayerDeathEvent event) {
        // Death messages are only removed, never rewritten.
        if (!Settings.enableDeathMessages) event.setDeathMessage(null);
    }

    /**
     * With ignoreCancelled set, damage events that are already cancelled skip this handler. Damage
     * is cancelled only while damageProtect is on, so turning that setting off by a reload stops
     * protection at once, even for names still in the set.
     */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        if (Settings.damageProtect) {
            if (event.getEntity() instanceof Player) {
                Player player = (Player) event.getEntity();
                if (protectedPlayers.contains(player.getName())) {
                    event.setCancelled(true);
                }
            }
        }
    }

    /**
     * Adds the name and sends the start message. When damageProtect_time is above zero, a
     * main-thread task removes the name after that many seconds times 20 ticks, so 5 seconds gives
     * 100 ticks. At zero or below, the name stays until a quit, a kick or onDisable removes it.
     */
    private void protectPlayer(Player player) {
        protectedPlayers.add(player.getName());
        player.sendMessage(Settings.damageProtect_message);
        if (Settings.damageProtect_time > 0) {
            Bukkit.getScheduler().scheduleSyncDelayedTask(Main.getInstance(), () -> {
                // The check prevents an end message when the entry was already removed, for
                // example after a quit, or belongs to a later join of the same name.
                if (protectedPlayers.contains(player.getName())
                        && Bukkit.getPlayerExact(player.getName()) == player) {
                    protectedPlayers.remove(player.getName());
                    player.sendMessage(Settings.damageProtect_endMessage);
                }
            }, Settings.damageProtect_time * 20);
        }
    }
}
