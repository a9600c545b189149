/*
 * Stand-in for org.bukkit.configuration.file.FileConfiguration: a YAML file (SnakeYAML reads and writes it) and the
 * comment lines at its top.
 */
package org.bukkit.configuration.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.configuration.Configuration;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends Configuration {

	private final FileConfigurationOptions options = new FileConfigurationOptions();
	private String header = "";

	public FileConfigurationOptions options() {
		return options;
	}

	public void load(Reader reader) throws IOException {
		try (BufferedReader lines = new BufferedReader(reader)) {
			String text = lines.lines().collect(Collectors.joining("\n", "", "\n"));
			header = text.replaceAll("(?s)^((?:#[^\n]*\n)*).*", "$1");
			Map<String, Object> values = new Yaml().load(text);
			map.clear();
			if (values != null)
				map.putAll(values);
		}
	}

	public void save(File file) throws IOException {
		FileConfiguration fileDefaults = defaults instanceof FileConfiguration config ? config : null;
		Map<String, Object> values = options.copyDefaults() && fileDefaults != null ? merge(fileDefaults.map, map) : map;
		DumperOptions dumper = new DumperOptions();
		dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		// The defaults' header is used here even when it is empty, whereas Bukkit keeps this
		// file's own header when the defaults' header is empty.
		Files.writeString(file.toPath(), (options.copyHeader() && fileDefaults != null ? fileDefaults.header : header)
				+ new Yaml(dumper).dump(values));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> merge(Map<String, Object> defaults, Map<String, Object> values) {
		Map<String, Object> merged = new LinkedHashMap<>(defaults);
		values.forEach((key, value) -> merged.put(key, value instanceof Map && defaults.get(key) instanceof Map
				? merge((Map<String, Object>) defaults.get(key), (Map<String, Object>) value) : value));
		return merged;
	}
}
