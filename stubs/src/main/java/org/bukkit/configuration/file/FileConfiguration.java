// Stand-in for the Bukkit API (not served): a configuration read from and written to a YAML file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {
	public void setDefaults(FileConfiguration defaults) {
		this.defaults = defaults;
	}

	public void load(InputStream in) throws IOException {
		try(InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			Object values = new Yaml().load(reader);
			// YAML whose top level is not a map is silently ignored here; Bukkit's
			// YamlConfiguration rejects it with InvalidConfigurationException.
			if(values instanceof Map)
				putAll((Map<?, ?>) values);
		}
	}

	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		try(Writer writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
			new Yaml(options).dump(toMap(), writer);
		}
	}
}
