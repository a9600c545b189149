/* Stand-in for org.bukkit.potion.PotionEffect: an effect's type, duration in ticks and amplifier. */
package org.bukkit.potion;

public class PotionEffect {

	private final PotionEffectType type;
	private final int duration, amplifier;
	private final boolean ambient, particles;

	public PotionEffect(PotionEffectType type, int duration, int amplifier) {
		this(type, duration, amplifier, false, true);
	}

	public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {
		this.type = type;
		this.duration = duration;
		this.amplifier = amplifier;
		this.ambient = ambient;
		this.particles = particles;
	}

	public PotionEffectType getType() {
		return type;
	}

	@Override
	public String toString() {
		// Bukkit wraps an ambient effect's duration and amplifier in parentheses instead.
		return type.getName() + ":" + duration + "t-x" + amplifier + (ambient ? " ambient" : "") + (particles ? "" : " no particles");
	}
}
