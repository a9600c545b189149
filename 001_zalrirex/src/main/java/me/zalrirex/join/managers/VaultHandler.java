/*
 * Looks up Vault's Chat provider once in setup and caches it in static fields. enabled becomes
 * true only when a registration exists, because a missing one makes getRegistration return null
 * and the resulting exception is swallowed.
 */
package me.zalrirex.join.managers;

import me.zalrirex.join.Main;

import net.milkbowl.vault.chat.Chat;

public class VaultHandler {
	
	private static Chat chatHandler = null;
	private static boolean enabled = false;

	public static void setup() {
		try {
			chatHandler = Main.getInstance().getServer().getServicesManager().getRegistration(Chat.class).getProvider();
			enabled = true;
		} catch(NullPointerException ex) {}
	}
	
	/**
	 * Returns null until setup has found a provider.
	 */
	public static Chat getChatHandler() {
		return chatHandler;
	}
	
	public static boolean isEnabled() {
		return enabled;
	}
	
}
