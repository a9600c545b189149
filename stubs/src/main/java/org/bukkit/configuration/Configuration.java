/* Stand-in for org.bukkit.configuration.Configuration: the root section, with its defaults. */
package org.bukkit.configuration;

import java.util.LinkedHashMap;

public class Configuration extends ConfigurationSection {

	public Configuration() {
		super(new LinkedHashMap<>(), null);
	}

	public void setDefaults(Configuration defaults) {
		this.defaults = defaults;
	}
}
