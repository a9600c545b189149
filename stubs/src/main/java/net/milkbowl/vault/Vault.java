/* Stand-in for the Vault plugin: registers a Chat provider when enabled. */
package net.milkbowl.vault;

import net.milkbowl.vault.chat.Chat;

import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin {

	@Override
	public void onEnable() {
		getServer().getServicesManager().register(Chat.class, new Chat(), this, ServicePriority.Normal);
	}
}
