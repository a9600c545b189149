/*
 * Stand-in for org.bukkit.entity.Player: a player's permissions (given at join) and state as plain fields. Each
 * message, title and action bar the player receives is also printed to the server's output.
 */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player extends Entity implements CommandSender {

	public final String name;
	public final Set<String> permissions;
	public final List<String> messages = new ArrayList<>();
	public final Set<Player> hidden = new HashSet<>();
	public final PlayerInventory inventory = new PlayerInventory();
	public final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
	public Location location;
	public boolean allowFlight, flying;
	public int level, foodLevel = 20, fireTicks;
	public float exp, fallDistance;
	public double health = 20;
	public String title, subtitle, actionBar, playerWeather, playerTime;

	public Player(String name, Location location, String... permissions) {
		this.name = name;
		this.location = location;
		this.permissions = Set.of(permissions);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean hasPermission(String permission) {
		// Only the names passed to the constructor count here; in Bukkit, op status and permission
		// defaults also grant permissions.
		return permissions.contains(permission);
	}

	@Override
	public void sendMessage(String message) {
		messages.add(message);
		Bukkit.getServer().out.println("[" + name + "] " + message);
	}

	public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
		this.title = title;
		this.subtitle = subtitle;
		Bukkit.getServer().out.println("[" + name + " title] " + title + " | " + subtitle + " (" + fadeIn + ", " + stay
				+ ", " + fadeOut + ")");
	}

	public void resetTitle() {
		title = null;
		subtitle = null;
	}

	public Spigot spigot() {
		return new Spigot();
	}

	public class Spigot {

		public void sendMessage(ChatMessageType position, BaseComponent... components) {
			if (position != ChatMessageType.ACTION_BAR) {
				Player.this.sendMessage(BaseComponent.toLegacyText(components));
				return;
			}
			actionBar = BaseComponent.toLegacyText(components);
			Bukkit.getServer().out.println("[" + name + " action bar] " + actionBar);
		}
	}

	public void hidePlayer(Player player) {
		if (player != this)
			hidden.add(player);
	}

	public boolean canSee(Player player) {
		return !hidden.contains(player);
	}

	public Location getLocation() {
		// This returns the stored Location itself, so changing it moves the player; Bukkit returns
		// a new Location each call.
		return location;
	}

	public boolean teleport(Location location) {
		// This always succeeds and fires no event; in Bukkit a PlayerTeleportEvent can cancel the
		// teleport.
		this.location = location;
		return true;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public Collection<PotionEffect> getActivePotionEffects() {
		return new ArrayList<>(effects.values());
	}

	public boolean addPotionEffect(PotionEffect effect) {
		effects.put(effect.getType(), effect);
		return true;
	}

	public void removePotionEffect(PotionEffectType type) {
		effects.remove(type);
	}

	public void setAllowFlight(boolean flight) {
		allowFlight = flight;
	}

	public void setFlying(boolean value) {
		flying = value;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public float getExp() {
		return exp;
	}

	public void setExp(float exp) {
		this.exp = exp;
	}

	public void setHealth(double health) {
		// Any value is accepted here; Bukkit throws IllegalArgumentException for health below 0 or
		// above the maximum health.
		this.health = health;
	}

	public void setFoodLevel(int value) {
		foodLevel = value;
	}

	public void setFireTicks(int ticks) {
		fireTicks = ticks;
	}

	public void setFallDistance(float distance) {
		fallDistance = distance;
	}

	public void resetPlayerWeather() {
		playerWeather = null;
	}

	public void resetPlayerTime() {
		playerTime = null;
	}
}
