/*
 * Prepares each joining player according to the LJSettings configuration sections and tidies up
 * when they leave. The join handler runs at HIGHEST priority and works through its sections in a
 * fixed order: concealment, join message, spawn teleport, donater broadcast, flight, inventory,
 * experience, health and food resets, potion effects, glow, welcome text, title, action bar, and
 * damage protection. Two collections from LiteJoin carry state between handlers: the hidden
 * players, read by the message handlers, and the protected players, read by onDamage. Quit and
 * kick both end in playerQuit, so neither collection keeps a player who has left.
 */
package me.zalrirex.litejoin.managers;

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
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LJListener implements Listener {

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerJoin(PlayerJoinEvent event) {
		Player player = event.getPlayer();
		// These resets run for every joiner, before any configured section and regardless of its
		// flags or permissions.
		player.setFireTicks(0);
		player.setFallDistance(0.0f);
		player.resetTitle();
		player.resetPlayerWeather();
		player.resetPlayerTime();
		// Most sections below use the same gate: the section's "enable" flag, then either
		// "needPerms" is false or the player holds that section's permission, then an optional
		// message with & turned into §.
		if (LJSettings.concealmentSection.get().getBoolean("enable")) {
			if (!LJSettings.concealmentSection.get().getBoolean("needPerms")
					|| player.hasPermission("join.concealment")) {
				// Hides player from all other players
				Bukkit.getOnlinePlayers().forEach(pl -> pl.hidePlayer(player));
				// Adds player to hiden players
				LiteJoin.getHidenPlayers().add(player);
				// Send message if needed
				if (LJSettings.concealmentSection.get().getBoolean("sendMessage"))
					player.sendMessage(LJSettings.concealmentSection.get().getString("message").replace("&", "§"));
			}
			// Hides all hiden players from player that joined
			LiteJoin.getHidenPlayers().forEach(player::hidePlayer);
		}
		// This relies on the concealment step above having already added the player to the hidden
		// set. Example: display true, displayIfHidden false and a hidden player gives a null
		// message, so no join line is broadcast.
		if (LJSettings.playerJoinMessageSection.get().getBoolean("display")) {
			if (!LJSettings.playerJoinMessageSection.get().getBoolean("displayIfHidden")
					&& LiteJoin.getHidenPlayers().contains(player))
				event.setJoinMessage(null);
			else
				event.setJoinMessage(LJSettings.playerJoinMessageSection.get().getString("message").replace("&", "§")
						.replace("%player%", player.getName()));
		} else
			event.setJoinMessage(null);
		// When no spawn location is stored there is no teleport, and only holders of join.admin
		// are told about it.
		if (LJSettings.otherSection.get().getBoolean("spawnTpOnJoin")) {
			if (!LJSettings.hasSpawnLocation()) {
				if (player.hasPermission("join.admin"))
					player.sendMessage("§a[LiteJoin] §fSpawn location isn't set!");
			} else {
				player.teleport(LJSettings.getSpawnLocation());
			}
		}
		// This broadcast is separate from the event's join message and is sent straight to each
		// online player. It also needs the Vault hook to be enabled, because the prefix comes from
		// its chat handler.
		if (LJSettings.donaterJoinMessageSection.get().getBoolean("display") && VaultHook.isEnabled()
				&& player.hasPermission("join.donater")) {
			String prefix = VaultHook.getChatHandler().getPlayerPrefix(player).replace("&", "§");
			String msg = LJSettings.donaterJoinMessageSection.get().getString("message").replace("&", "§")
					.replace("%prefix%", prefix).replace("%name%", player.getName());
			// The visibility test is the join-message rule written the other way round: the
			// broadcast is sent when displayIfHidden is true or when the player is not hidden.
			if (LJSettings.donaterJoinMessageSection.get().getBoolean("displayIfHidden")
					|| !LiteJoin.getHidenPlayers().contains(player)) {
				Bukkit.getOnlinePlayers().forEach(ps -> ps.sendMessage(msg));
			}
		}
		if (LJSettings.flightSection.get().getBoolean("enable")) {
			if (!LJSettings.flightSection.get().getBoolean("needPerms") || player.hasPermission("join.flight")) {
				player.setAllowFlight(true);
				// With justAllowRise true the player may fly but starts on the ground. Otherwise
				// flight is also switched on.
				if (!LJSettings.flightSection.get().getBoolean("justAllowRise"))
					player.setFlying(true);
				if (LJSettings.flightSection.get().getBoolean("sendMessage"))
					player.sendMessage(LJSettings.flightSection.get().getString("message").replace("&", "§"));
			}
		}
		if (LJSettings.clearInventorySection.get().getBoolean("enable")) {
			if (!LJSettings.clearInventorySection.get().getBoolean("needPerms")
					|| player.hasPermission("join.clearinv")) {
				player.getInventory().clear();
				// Armor slots are emptied in a separate step here, after the main inventory is
				// cleared.
				player.getInventory().setArmorContents(null);
				if (LJSettings.clearInventorySection.get().getBoolean("sendMessage"))
					player.sendMessage(LJSettings.clearInventorySection.get().getString("message").replace("&", "§"));
			}
		}
		if (LJSettings.resetExperienceSection.get().getBoolean("enable")) {
			if (!LJSettings.resetExperienceSection.get().getBoolean("needPerms")
					|| player.hasPermission("join.resetexp")) {
				player.setLevel(0);
				player.setExp(0);
				if (LJSettings.resetExperienceSection.get().getBoolean("sendMessage"))
					player.sendMessage(LJSettings.resetExperienceSection.get().getString("message").replace("&", "§"));
			}
		}
		if (LJSettings.healSection.get().getBoolean("enable")) {
			if (!LJSettings.healSection.get().getBoolean("needPerms") || player.hasPermission("join.heal")) {
				// Health is set to a fixed 20, which is ten hearts, and not to the player's own
				// maximum.
				player.setHealth(20);
				if (LJSettings.healSection.get().getBoolean("sendMessage"))
					player.sendMessage(LJSettings.healSection.get().getString("message").replace("&", "§"));
			}
		}
		if (LJSettings.feedSection.get().getBoolean("enable")) {
			if (!LJSettings.feedSection.get().getBoolean("needPerms") || player.hasPermission("join.feed")) {
				player.setFoodLevel(20);
				if (LJSettings.feedSection.get().getBoolean("sendMessage"))
					player.sendMessage(LJSettings.feedSection.get().getString("message").replace("&", "§"));
			}
		}
		if (LJSettings.joinEffectsSection.get().getBoolean("enable")) {
			// Removing old effects depends only on the section being enabled. Only adding the
			// configured effects needs the permission check.
			if (LJSettings.joinEffectsSection.get().getBoolean("removeOldEffects"))
				player.getActivePotionEffects().forEach(pe -> player.removePotionEffect(pe.getType()));
			if (!LJSettings.joinEffectsSection.get().getBoolean("needPerms") || player.hasPermission("join.effects"))
				LJSettings.getJoinEffects().forEach(player::addPotionEffect);
		}
		// Glow is skipped when ReflectionUtil reports a version starting with v1_7 or v1_8. The
		// effect lasts Integer.MAX_VALUE ticks at amplifier 0, is ambient and shows no particles.
		if (LJSettings.glowSection.get().getBoolean("enable") && !ReflectionUtil.getVersion().startsWith("v1_7")
				&& !ReflectionUtil.getVersion().startsWith("v1_8")) {
			if (!LJSettings.glowSection.get().getBoolean("needPerms") || player.hasPermission("join.glow")) {
				player.addPotionEffect(
						new PotionEffect(PotionEffectType.GLOWING, Integer.MAX_VALUE, 0, true, false));
				if (LJSettings.glowSection.get().getBoolean("sendMessage"))
					player.sendMessage(LJSettings.glowSection.get().getString("message").replace("&", "§"));
			}
		}
		if (LJSettings.welcomeMessageSection.get().getBoolean("enable")) {
			if (!LJSettings.welcomeMessageSection.get().getBoolean("needPerms")
					|| player.hasPermission("join.welcome.message")) {
				player.sendMessage(LJSettings.welcomeMessageSection.get().getString("message").replace("&", "§")
						.replace("%player%", player.getName()));
			}
		}
		// Titles are skipped on v1_7 versions. The fadeIn, stayTime and fadeOut values go to
		// ReflectionUtil exactly as read from the config.
		if (LJSettings.titleWelcomeSection.get().getBoolean("enable") && !ReflectionUtil.getVersion().startsWith("v1_7")) {
			if (!LJSettings.titleWelcomeSection.get().getBoolean("needPerms")
					|| player.hasPermission("join.welcome.title")) {
				String firstLine = LJSettings.titleWelcomeSection.get().getString("firstLine").replace("&", "§").replace("%player%",
						player.getName());
				String subLine = LJSettings.titleWelcomeSection.get().getString("subLine").replace("&", "§").replace("%player%",
						player.getName());
				ReflectionUtil.sendTitle(player, LJSettings.titleWelcomeSection.get().getInt("fadeIn"), LJSettings.titleWelcomeSection.get().getInt("stayTime"),
						LJSettings.titleWelcomeSection.get().getInt("fadeOut"), firstLine, subLine);
			}
		}
		// Action bar text is also skipped on v1_7 versions and gets the same %player% substitution
		// as the title.
		if (LJSettings.actionBarWelcomeSection.get().getBoolean("enable") && !ReflectionUtil.getVersion().startsWith("v1_7")) {
			if (!LJSettings.actionBarWelcomeSection.get().getBoolean("needPerms")
					|| player.hasPermission("join.welcome.actionbar")) {
				ReflectionUtil.sendActionBar(player, LJSettings.actionBarWelcomeSection.get().getString("message").replace("&", "§")
						.replace("%player%", player.getName()));
			}
		}
		// Unlike the other sections, the start message here is always sent; there is no
		// sendMessage flag.
		if (LJSettings.damageProtectSection.get().getBoolean("enable")) {
			if (!LJSettings.damageProtectSection.get().getBoolean("needPerms") || player.hasPermission("join.protection")) {
				LiteJoin.getProtectedPlayers().add(player);
				player.sendMessage(LJSettings.damageProtectSection.get()
						.getString("message").replace("&", "§"));
				// The delay is in ticks, seconds times 20: a time of 5 gives 100 ticks. If time is
				// 0 or less, no task is scheduled, so protection lasts until the player quits or
				// is kicked.
				if (LJSettings.damageProtectSection.get().getInt("time") > 0)
					Bukkit.getScheduler().scheduleSyncDelayedTask(LiteJoin.getInstance(), () -> {
						// The player may already have been removed by playerQuit. In that case the
						// end message is not sent.
						if (LiteJoin.getProtectedPlayers().contains(player)) {
							LiteJoin.getProtectedPlayers().remove(player);
							player.sendMessage(LJSettings.damageProtectSection.get().getString("endMessage").replace("&",
									"§"));
						}
					}, LJSettings.damageProtectSection.get().getInt("time") * 20);
			}
		}
	}

	@EventHandler(priority = EventPriority.NORMAL)
	public void onPlayerQuit(PlayerQuitEvent event) {
		Player player = event.getPlayer();
		// This is the same display and displayIfHidden rule as on join, applied to the quit
		// message.
		if (LJSettings.playerQuitMessageSection.get().getBoolean("display")) {
			if (!LJSettings.playerQuitMessageSection.get().getBoolean("displayIfHidden")
					&& LiteJoin.getHidenPlayers().contains(player))
				event.setQuitMessage(null);
			else
				event.setQuitMessage(LJSettings.playerQuitMessageSection.get().getString("message").replace("&", "§")
						.replace("%player%", player.getName()));
		} else
			event.setQuitMessage(null);
		// This must come after the message choice, because playerQuit removes the player from the
		// hidden set that the check above reads.
		playerQuit(player);
	}

	@EventHandler(priority = EventPriority.NORMAL)
	public void onPlayerKick(PlayerKickEvent event) {
		Player player = event.getPlayer();
		// A kick uses the leave message and its own config section. It then does the same cleanup
		// as a quit.
		if (LJSettings.playerKickMessageSection.get().getBoolean("display")) {
			if (!LJSettings.playerKickMessageSection.get().getBoolean("displayIfHidden")
					&& LiteJoin.getHidenPlayers().contains(player))
				event.setLeaveMessage(null);
			else
				event.setLeaveMessage(LJSettings.playerKickMessageSection.get().getString("message").replace("&", "§")
						.replace("%player%", player.getName()));
		} else
			event.setLeaveMessage(null);
		playerQuit(player);
	}

	@EventHandler(priority = EventPriority.NORMAL)
	public void onPlayerDeath(PlayerDeathEvent event) {
		// Death messages are only removed here. When enableDeathMessages is true the event is left
		// untouched.
		if (!LJSettings.otherSection.get().getBoolean("enableDeathMessages"))
			event.setDeathMessage(null);
	}

	/**
	 * ignoreCancelled skips damage that another handler already cancelled. Players stay in the
	 * protected set even if the section is disabled later, but their damage is only blocked while
	 * it is enabled.
	 */
	@EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
	public void onDamage(EntityDamageEvent event) {
		if (LJSettings.damageProtectSection.get().getBoolean("enable"))
			if (event.getEntity() instanceof Player) {
				Player player = (Player) event.getEntity();
				if (LiteJoin.getProtectedPlayers().contains(player))
					event.setCancelled(true);
			}
	}

	/**
	 * Clears the player from both shared sets, so a departed player leaves no entry behind for
	 * onDamage or the message checks.
	 */
	private void playerQuit(Player player) {
		if (LiteJoin.getHidenPlayers().contains(player))
			LiteJoin.getHidenPlayers().remove(player);
		if (LiteJoin.getProtectedPlayers().contains(player))
			LiteJoin.getProtectedPlayers().remove(player);
	}

}
