/* Stand-in for org.bukkit.potion.PotionEffectType: the game's potion effects, found by name. */
package org.bukkit.potion;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PotionEffectType {

	private static final Map<String, PotionEffectType> byName = new HashMap<>();

	static {
		for (String name : ("SPEED SLOW FAST_DIGGING SLOW_DIGGING INCREASE_DAMAGE HEAL HARM JUMP CONFUSION REGENERATION "
				+ "DAMAGE_RESISTANCE FIRE_RESISTANCE WATER_BREATHING INVISIBILITY BLINDNESS NIGHT_VISION HUNGER WEAKNESS "
				+ "POISON WITHER HEALTH_BOOST ABSORPTION SATURATION GLOWING LEVITATION LUCK UNLUCK SLOW_FALLING CONDUIT_POWER "
				+ "DOLPHINS_GRACE BAD_OMEN HERO_OF_THE_VILLAGE").split(" "))
			byName.put(name, new PotionEffectType(name));
	}

	public static final PotionEffectType GLOWING = byName.get("GLOWING");

	private final String name;

	private PotionEffectType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static PotionEffectType getByName(String name) {
		// A null name throws NullPointerException here, where Bukkit's check throws
		// IllegalArgumentException.
		return byName.get(name.toUpperCase(Locale.ROOT));
	}
}
