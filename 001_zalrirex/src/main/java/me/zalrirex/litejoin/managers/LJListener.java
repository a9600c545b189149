/*
 * Applies a series of join-time settings, each read from an LJSettings section, whenever a player
 * joins, and clears its own per-player tracking when that player quits or is kicked. Two static
 * lists carry state between the handlers. The hiders list holds concealed players and is used to
 * hide them from later joiners and to decide whether their join, quit and kick messages are shown.
 * The protectedPlayers list makes onDamage cancel damage until a delayed task or a disconnect
 * removes the player. Most join features check an "enable" or "display" flag, optionally also need
 * a join.* permission when "needPerms" is true, and turn "&" into "§" colour codes.
 */
package me.zalrirex.litejoin.managers;

import java.util.ArrayList;
import java.util.List;

import me.zalrirex.litejoin.main.LJSettings;
import me.zalrirex.litejoin.main.LiteJoin;
import me.zalrirex.litejoin.utils.ReflectionUtil;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import static me.zalrirex.litejoin.main.LJSettings.*;

public class LJListener implements Listener
{

    /**
     * Concealed players, shared by every listener instance because the list is static. Entries are
     * added only on join and removed in playerQuit.
     */
    public static final List<Player> hiders = new ArrayList<>();
    /**
     * Players whose damage onDamage cancels. A player is added on join and removed either by the
     * delayed task scheduled there or by playerQuit.
     */
    public static final List<Player> protectedPlayers = new ArrayList<>();

    /**
     * HIGHEST priority runs this after lower-priority join handlers, so the join message set here
     * replaces any message those handlers set.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerJoin(final PlayerJoinEvent event)
    {
        final Player player = event.getPlayer();
        player.setFireTicks(0);
        player.setFallDistance(0.0f);
        player.resetTitle();
        player.resetPlayerWeather();
        player.resetPlayerTime();
        // Setting the join message to null suppresses the broadcast. That happens when "display"
        // is false, or when the player is in hiders and "displayIfHidden" is false.
        if (playerJoinMessageSection.get().getBoolean("display"))
        {
            if (playerJoinMessageSection.get().getBoolean("displayIfHidden") || !LJListener.hiders.contains(player))
            {
                event.setJoinMessage(LJSettings.playerJoinMessageSection.get()
                        .getString("message").replace("&", "§")
                        .replace("%player%", player.getName()));
            } else {
                event.setJoinMessage(null);
            }
        } else {
            event.setJoinMessage(null);
        }
        if (concealmentSection.get().getBoolean("enable"))
        {
            if (!concealmentSection.get().getBoolean("needPerms") ||
                    player.hasPermission("join.concealment"))
            {
                // Every player already online stops seeing the newcomer; players who join later
                // are covered by the loop below instead.
                Bukkit.getOnlinePlayers().forEach(pl -> pl.hidePlayer(player));
                hiders.add(player);
                if (concealmentSection.get().getBoolean("sendMessage")) {
                    player.sendMessage(concealmentSection.get().getString("message").replace("&", "§"));
                }
            }
            // This runs for every joiner while concealment is enabled, even one without the
            // permission, so a newcomer never sees anyone already listed as hidden.
            LJListener.hiders.forEach(hiddenPlayer -> player.hidePlayer(hiddenPlayer));
        }
        if (otherSection.get().getBoolean("spawnTpOnJoin")) {
            // The warning goes only to admins, and without a spawn nobody is moved.
            if (!hasSpawnLocation() && player.hasPermission("join.admin")) {
                player.sendMessage("§a[LiteJoin] §fSpawn location isn't set!");
            } else if (hasSpawnLocation()) {
                player.teleport(getSpawnLocation());
            }
        }
        // This message also needs VaultHook.isEnabled(), because getChatHandler is only assigned
        // once setup has found a Vault Chat provider. It uses %prefix% and %name% placeholders
        // instead of %player%. It is sent to each online player directly rather than through the
        // event, so it appears alongside the normal join message.
        if (donaterJoinMessageSection.get().getBoolean("display") && VaultHook.isEnabled() && player.hasPermission("join.donater"))
        {
            final String prefix = VaultHook.getChatHandler().getPlayerPrefix(player).replace("&", "§");
            final String msg = donaterJoinMessageSection.get().getString("message").replace("&", "§").replace("%prefix%", prefix).replace("%name%", player.getName());
            if (donaterJoinMessageSection.get().getBoolean("displayIfHidden") || !LJListener.hiders.contains(player)) {
                Bukkit.getOnlinePlayers().forEach(ps -> ps.sendMessage(msg));
            }
        }
        if (flightSection.get().getBoolean("enable"))
        {
            if (!flightSection.get().getBoolean("needPerms") ||
                    player.hasPermission("join.flight"))
            {
                // Flight must be allowed before setFlying(true) is called, because Bukkit rejects
                // flying for a player who is not allowed to fly. With "justAllowRise" set, the
                // player can take off but starts on the ground.
                player.setAllowFlight(true);
                if(!flightSection.get().getBoolean("justAllowRise")) {
                    player.setFlying(true);
                }
                if (flightSection.get().getBoolean("sendMessage")) {
                    player.sendMessage(flightSection.get().getString("message").replace("&", "§"));
                }
            }
        }
        if (clearInventorySection.get().getBoolean("enable"))
        {
            if (!clearInventorySection.get().getBoolean("needPerms") ||
                    player.hasPermission("join.clearinv"))
            {
                player.getInventory().clear();
                player.getInventory().setArmorContents(null);
                if (clearInventorySection.get().getBoolean("sendMessage")) {
                    player.sendMessage(clearInventorySection.get().getString("message").replace("&", "§"));
                }
            }
        }
        if (resetExperienceSection.get().getBoolean("enable"))
        {
            if (!resetExperienceSection.get().getBoolean("needPerms") ||
                    player.hasPermission("join.resetexp"))
            {
                // Clears both the level number and the progress within the current level.
                player.setLevel(0);
                player.setExp(0.0f);
                if (resetExperienceSection.get().getBoolean("sendMessage")) {
                    player.sendMessage(resetExperienceSection.get().getString("message").replace("&", "§"));
                }
            }
        }
        if (joinEffectsSection.get().getBoolean("enable"))
        {
            // Old effects are removed whenever the section is enabled, before the permission
            // check, so a player without join.effects still loses existing effects and gets no new
            // ones.
            if (joinEffectsSection.get().getBoolean("removeOldEffects")) {
                player.getActivePotionEffects().forEach(pe -> player.removePotionEffect(pe.getType()));
            }
            if (!joinEffectsSection.get().getBoolean("needPerms") ||
                    player.hasPermission("join.effects"))
            {
                getJoinEffects().forEach(pe -> player.addPotionEffect(pe));
            }
        }
        if (welcomeMessageSection.get().getBoolean("enable"))
        {
            if (!welcomeMessageSection.get().getBoolean("needPerms") ||
                    player.hasPermission("join.welcome.message"))
            {
                player.sendMessage(welcomeMessageSection.get()
                        .getString("message").replace("&", "§")
                        .replace("%player%", player.getName()));
            }
        }
        if (titleWelcomeSection.get().getBoolean("enable"))
        {
            if (!titleWelcomeSection.get().getBoolean("needPerms") ||
                    player.hasPermission("join.welcome.title"))
            {
                final String firstLine = titleWelcomeSection.get()
                        .getString("firstLine").replace("&", "§")
                        .replace("%player%", player.getName());
                final String subLine = titleWelcomeSection.get()
                        .getString("subLine").replace("&", "§")
                        .replace("%player%", player.getName());
                // The argument order is fade-in, stay, fade-out, then title and subtitle. The
                // three timings are passed to ReflectionUtil.sendTitle as raw config integers.
                ReflectionUtil.sendTitle(player, titleWelcomeSection.get().getInt("fadeIn"), titleWelcomeSection.get().getInt("stayTime"), titleWelcomeSection.get().getInt("fadeOut"), firstLine, subLine);
            }
        }
        if (actionBarWelcomeSection.get().getBoolean("enable"))
        {
            if (!actionBarWelcomeSection.get().getBoolean("needPerms") ||
                    player.hasPermission("join.welcome.actionbar"))
            {
                ReflectionUtil.sendActionBar(player, actionBarWelcomeSection.get()
                        .getString("message").replace("&", "§")
                        .replace("%player%", player.getName()));
            }
        }
        if (damageProtectSection.get().getBoolean("enable"))
        {
            if (!damageProtectSection.get().getBoolean("needPerms") ||
                    player.hasPermission("join.protection"))
            {
                // The player is listed before any end task exists. When "time" is 0 or below, no
                // task is scheduled and protection lasts until the player quits or is kicked.
                LJListener.protectedPlayers.add(player);
                player.sendMessage(damageProtectSection.get().getString("message").replace("&", "§"));
                // Example: a "time" of 5 gives a delay of 100 ticks, about five seconds at the
                // normal 20 ticks per second.
                if (damageProtectSection.get().getInt("time") > 0) {
                    // "time" is in seconds; the scheduler delay is in ticks
                    Bukkit.getScheduler().scheduleSyncDelayedTask(LiteJoin.getInstance(), () -> {
                        // If playerQuit has already removed the player, this check skips the
                        // removal and the end message.
                        if (LJListener.protectedPlayers.contains(player)) {
                            LJListener.protectedPlayers.remove(player);
                            player.sendMessage(damageProtectSection.get().getString("endMessage").replace("&", "§"));
                        }
                    }, damageProtectSection.get().getInt("time") * 20);
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerQuit(final PlayerQuitEvent event)
    {
        final Player player = event.getPlayer();
        // Uses the same display and displayIfHidden rules as the join message, applied to the quit
        // message.
        if (playerQuitMessageSection.get().getBoolean("display"))
        {
            if (playerQuitMessageSection.get().getBoolean("displayIfHidden") || !LJListener.hiders.contains(player))
            {
                event.setQuitMessage(LJSettings.playerQuitMessageSection.get()
                        .getString("message").replace("&", "§")
                        .replace("%player%", player.getName()));
            } else {
                event.setQuitMessage(null);
            }
        } else {
            event.setQuitMessage(null);
        }
        // The hidden check above runs before this cleanup, because cleanup removes the player from
        // hiders.
        playerQuit(player);
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerKick(final PlayerKickEvent event)
    {
        final Player player = event.getPlayer();
        if (playerKickMessageSection.get().getBoolean("display"))
        {
            // A kick uses its own message section, but the null-versus-text rule is the same as
            // for joins and quits.
            if (playerKickMessageSection.get().getBoolean("displayIfHidden") || !LJListener.hiders.contains(player))
            {
                event.setLeaveMessage(LJSettings.playerKickMessageSection.get()
                        .getString("message").replace("&", "§")
                        .replace("%player%", player.getName()));
            } else {
                event.setLeaveMessage(null);
            }
        } else {
            event.setLeaveMessage(null);
        }
        // Bukkit normally also fires PlayerQuitEvent after a kick, so playerQuit can run twice for
        // one player. The contains guards make the second call remove nothing.
        playerQuit(player);
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerDeath(final PlayerDeathEvent event)
    {
        // When death messages are enabled, the event's own message is left unchanged.
        if (!otherSection.get().getBoolean("enableDeathMessages")) {
            event.setDeathMessage(null);
        }
    }

    /**
     * With ignoreCancelled set, damage already cancelled by an earlier handler never reaches this
     * method.
     */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event)
    {
        // "enable" is read on every hit, so switching the section off stops protection even for
        // players still in the list.
        if (damageProtectSection.get().getBoolean("enable"))
        {
            if (event.getEntity() instanceof Player)
            {
                final Player player = (Player) event.getEntity();
                if(protectedPlayers.contains(player)) {
                    event.setCancelled(true);
                }
            }
        }
    }

    /**
     * Drops a departing player from both shared lists, so no stale entry stays in hiders or
     * protectedPlayers. Each removal is guarded by contains, so calling this for an unlisted
     * player changes nothing.
     */
    private void playerQuit(Player player)
    {
        if (hiders.contains(player)) {
            hiders.remove(player);
        }
        if (protectedPlayers.contains(player)) {
            protectedPlayers.remove(player);
        }
    }

}
