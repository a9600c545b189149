/*
 * Applies join, quit, kick and death behaviour from the static flags and messages in Settings, so
 * Settings must be loaded before any of these events fire. A join runs a fixed sequence: hiding,
 * join message, spawn teleport, donater broadcast, welcome, flight, inventory clear, exp reset,
 * potion effects, title and action bar. The static hiders set of player names is the only state
 * shared between handlers. Join adds hidden players to it and reads it to hide earlier hiders from
 * the newcomer and to choose messages. Quit, kick, and death while death messages are off remove
 * the name.
 */
package me.zalrirex.joinmc;

import java.util.HashSet;

import me.zalrirex.litejoin.utils.ReflectionUtil;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

import ru.tehkode.permissions.PermissionUser;
import ru.tehkode.permissions.bukkit.PermissionsEx;

public class Events implements Listener {

    /**
     * Names of players hidden from everyone else. It is static, so every Events instance shares
     * it, and Main empties it on disable. It stores names rather than Player objects, so each use
     * looks the player up again with getPlayerExact.
     */
    public static HashSet<String> hiders = new HashSet<String>();

    @EventHandler(priority=EventPriority.NORMAL)
    public void onPlayerJoin(final PlayerJoinEvent event) {
        Player p = event.getPlayer();

        // When needPerms is false, every joiner is hidden. When it is true, only holders of
        // join.hide are. Both branches do the same three things: hide from each online player,
        // record the name, and optionally tell the joiner.
        if (Settings.hideOnJoin) {
            if (!Settings.hideOnJoin_perms) {
                for (Player ps : Bukkit.getOnlinePlayers()) {
                    ps.hidePlayer(p);
                }
                hiders.add(p.getName());

                if (Settings.hideOnJoin_show) {
                    p.sendMessage(Settings.hideOnJoin_message);
                }
            }
            else {
                if (p.hasPermission("join.hide")) {
                    for (Player ps : Bukkit.getOnlinePlayers()) {
                        ps.hidePlayer(p);
                    }
                    hiders.add(p.getName());

                    if (Settings.hideOnJoin_show) {
                        p.sendMessage(Settings.hideOnJoin_message);
                    }
                }
            }

            // This runs for every joiner while hideOnJoin is on, whether or not the joiner was
            // hidden, so a newcomer cannot see anyone already recorded as a hider.
            for (String pls : hiders) {
                Player hider = Bukkit.getPlayerExact(pls);
                p.hidePlayer(hider);
            }
        }

        // For a hidden joiner, the configured message is set only when displayIfHidden is on, and
        // none otherwise.
        if (Settings.playerJoinMessage) {
            // This check reads hiders after the hide block above has updated it. Moving the
            // message block earlier would treat a joiner who is being hidden as visible.
            if (hiders.contains(p.getName())) {
                if (Settings.playerJoinMessage_hidden) {
                    event.setJoinMessage(Settings.playerJoinMessage_message.replace("%player%", p.getName()));
                } else {
                    event.setJoinMessage(null);
                }
            } else {
                event.setJoinMessage(Settings.playerJoinMessage_message.replace("%player%", p.getName()));
            }
        }
        else {
            event.setJoinMessage(null);
        }

        // With no spawn stored, the teleport is skipped and only holders of join.admin are told
        // why.
        if (Settings.spawnTpOnJoin) {
            if (Settings.spawnNotSet) {
                if (p.hasPermission("join.admin")) {
                    p.sendMessage("§a[LiteJoin] §fSpawn location isn't set!");
                }
            }
            else {
                p.teleport(Settings.spawn);
            }
        }

        // The prefix comes from the PermissionsEx user, with & codes translated. %prefix% is
        // filled once and %name% per recipient. The broadcast goes to each online player directly,
        // so it is independent of the join message set above. A hidden donater is announced only
        // when displayIfHidden is on.
        if (Settings.onDonaterJoinMessage) {
            if (p.hasPermission("join.donater")) {
                PermissionUser user = PermissionsEx.getUser(p);
                String prefix = ChatColor.translateAlternateColorCodes('&', user.getPrefix());

                String msg = Settings.onDonaterJoinMessage_message;
                msg = msg.replace("%prefix%", prefix);

                if (!hiders.contains(p.getName())) {
                    for (Player ps : Bukkit.getOnlinePlayers()) {
                        ps.sendMessage(msg.replace("%name%", p.getName()));
                    }
                }
                else {
                    if (Settings.onDonaterJoinMessage_hidden) {
                        for (Player ps : Bukkit.getOnlinePlayers()) {
                            ps.sendMessage(msg.replace("%name%", p.getName()));
                        }
                    }
                }
            }
        }

        if (Settings.welcomeMessage) {
            p.sendMessage(Settings.welcomeMessage_message.replace("%player%", p.getName()));
        }

        // Same gating pattern as the other features: needPerms true limits the feature to join.fly
        // holders. Allowing flight comes first because Bukkit refuses setFlying(true) for a player
        // who may not fly.
        if (Settings.flyOnJoin) {
            if (Settings.flyOnJoin_perms) {
                if (p.hasPermission("join.fly")) {
                    p.setAllowFlight(true);
                    p.setFlying(true);
                    if (Settings.flyOnJoin_show) {
                        p.sendMessage(Settings.flyOnJoin_message);
                    }
                }
            }
            else {
                p.setAllowFlight(true);
                p.setFlying(true);
                if (Settings.flyOnJoin_show) {
                    p.sendMessage(Settings.flyOnJoin_message);
                }
            }
        }

        if (Settings.clearInvOnJoin) {
            if (Settings.clearInvOnJoin_perms) {
                if (p.hasPermission("join.clearinv")) {
                    p.getInventory().clear();
                    // The armor slots are emptied in a separate call after the main inventory.
                    p.getInventory().setArmorContents(null);
                    if (Settings.clearInvOnJoin_show) {
                        p.sendMessage(Settings.clearInvOnJoin_message);
                    }
                }
            }
            else {
                p.getInventory().clear();
                p.getInventory().setArmorContents(null);
                if (Settings.clearInvOnJoin_show) {
                    p.sendMessage(Settings.clearInvOnJoin_message);
                }
            }
        }

        if (Settings.resetExpOnJoin) {
            if (Settings.resetExpOnJoin_perms) {
                if (p.hasPermission("join.resetexp")) {
                    // Level and exp are zeroed only when either is above zero. The message is
                    // still sent when nothing had to be reset.
                    if (p.getExp() > 0.0f || p.getLevel() > 0) {
                        p.setLevel(0);
                        p.setExp(0.0f);
                    }
                    if (Settings.resetExpOnJoin_show) {
                        p.sendMessage(Settings.resetExpOnJoin_message);
                    }
                }
            }
            else {
                if (p.getExp() > 0.0f || p.getLevel() > 0) {
                    p.setLevel(0);
                    p.setExp(0.0f);
                }
                if (Settings.resetExpOnJoin_show) {
                    p.sendMessage(Settings.resetExpOnJoin_message);
                }
            }
        }

        if (Settings.onJoinEffects) {
            if (Settings.onJoinEffects_removeOldEffects) {
                // Every active effect is removed before the configured list is applied.
                for (PotionEffect pe : p.getActivePotionEffects()) {
                    p.removePotionEffect(pe.getType());
                }
            }

            // Each entry: "<EFFECT_NAME> <seconds> <level>"
            for (String item : Settings.onJoinEffects_list) {
                // Entries are split on single spaces. An entry that does not give exactly three
                // parts, a known effect name and two numbers is skipped silently.
                String[] itemValues = item.split(" ");

                // The "\d+" check rejects signs and decimals, so negative or fractional values
                // skip the entry. A level of 0 passes and yields amplifier -1.
                if (itemValues.length == 3 && PotionEffectType.getByName(itemValues[0]) != null
                        && itemValues[1].matches("\\d+") && itemValues[2].matches("\\d+")) {
                    String effect = itemValues[0];
                    // Seconds become server ticks at 20 per second, and the config level becomes a
                    // 0-based amplifier. For example, "SPEED 30 2" gives 600 ticks and amplifier
                    // 1.
                    int duration = Integer.valueOf(itemValues[1]) * 20;
                    int power = Integer.valueOf(itemValues[2]) - 1;

                    p.addPotionEffect(new PotionEffect(PotionEffectType.getByName(effect), duration, power));
                }
            }
        }

        if (Settings.titleOnJoin) {
            // The three timings and both lines are passed unchanged from config to ReflectionUtil.
            ReflectionUtil.sendTitle(p, Settings.titleOnJoin_fadeIn, Settings.titleOnJoin_stayTime, Settings.titleOnJoin_fadeOut, Settings.titleOnJoin_first, Settings.titleOnJoin_second);
        }

        if (Settings.actionBarOnJoin) {
            ReflectionUtil.sendActionBar(p, Settings.actionBarOnJoin_message.replace("%player%", p.getName()));
        }

    }

    @EventHandler(priority=EventPriority.NORMAL)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player p = event.getPlayer();

        // Dropping the name stops later joiners from being hidden from a player who has left.
        if (hiders.contains(p.getName())) {
            hiders.remove(p.getName());
        }

        if (Settings.playerQuitMessage) {
            // A null quit message suppresses the broadcast entirely.
            event.setQuitMessage(Settings.playerQuitMessage_message.replace("%player%", p.getName()));
        }
        else {
            event.setQuitMessage(null);
        }
    }

    @EventHandler(priority=EventPriority.NORMAL)
    public void onPlayerKick(PlayerKickEvent event) {
        Player p = event.getPlayer();

        // The same clean-up as on quit. The kick text is set through setLeaveMessage, with null
        // meaning no message.
        if (hiders.contains(p.getName())) {
            hiders.remove(p.getName());
        }

        if (Settings.playerKickMessage) {
            event.setLeaveMessage(Settings.playerKickMessage_message.replace("%player%", p.getName()));
        }
        else {
            event.setLeaveMessage(null);
        }
    }

    @EventHandler(priority=EventPriority.NORMAL)
    public void onPlayerDeath(PlayerDeathEvent event) {
        // The handler acts only when death messages are disabled. It then removes the dead player
        // from hiders and blanks the death message. With death messages enabled, nothing here runs
        // and a hidden player stays in hiders.
        if (!Settings.enableDeathMessages) {
            if (event.getEntity() instanceof Player) {
                if (hiders.contains(event.getEntity().getName())) {
                    hiders.remove(event.getEntity().getName());
                }
            }
            event.setDeathMessage(null);
        }
    }
}
