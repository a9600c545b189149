/* Stand-in for org.bukkit.plugin.ServicePriority: how much a service provider is preferred. */
package org.bukkit.plugin;

public enum ServicePriority {
	Lowest, Low, Normal, High, Highest
}
