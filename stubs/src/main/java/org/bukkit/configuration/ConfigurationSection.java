// Stand-in for the Bukkit API (not served): a section of a YAML configuration, read by dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
	private final Map<String, Object> map = new LinkedHashMap<>();
	private final ConfigurationSection root;
	/**
	 * This section's path from the root with a trailing dot, empty for the root.
	 */
	private final String path;
	/**
	 * Used on the root only: get(path) falls back to it for values this configuration lacks.
	 */
	protected ConfigurationSection defaults;

	protected ConfigurationSection() {
		root = this;
		path = "";
	}

	private ConfigurationSection(ConfigurationSection root, String path) {
		this.root = root;
		this.path = path;
	}

	/**
	 * The keys of this section itself; deep listing is not supported.
	 */
	public Set<String> getKeys(boolean deep) {
		return new LinkedHashSet<>(map.keySet());
	}

	public Object get(String path) {
		Object value = get(path, null);
		if(value == null && root.defaults != null)
			value = root.defaults.get(this.path + path, null);
		return value;
	}

	/**
	 * Unlike get(path), this does not look at the defaults.
	 */
	public Object get(String path, Object def) {
		String[] keys = path.split("\\.");
		ConfigurationSection section = this;
		for(int i = 0; i < keys.length - 1; i++) {
			Object child = section.map.get(keys[i]);
			if(!(child instanceof ConfigurationSection))
				return def;
			section = (ConfigurationSection) child;
		}
		Object value = section.map.get(keys[keys.length - 1]);
		return value == null ? def : value;
	}

	public boolean isSet(String path) {
		return get(path, null) != null;
	}

	/**
	 * Creates the sections on the way; a null value removes the entry.
	 */
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		ConfigurationSection section = this;
		for(int i = 0; i < keys.length - 1; i++) {
			Object child = section.map.get(keys[i]);
			if(!(child instanceof ConfigurationSection)) {
				child = new ConfigurationSection(root, section.path + keys[i] + ".");
				section.map.put(keys[i], child);
			}
			section = (ConfigurationSection) child;
		}
		section.put(keys[keys.length - 1], value);
	}

	protected void put(String key, Object value) {
		if(value == null) {
			map.remove(key);
		} else if(value instanceof Map) {
			ConfigurationSection child = new ConfigurationSection(root, path + key + ".");
			child.putAll((Map<?, ?>) value);
			map.put(key, child);
		} else {
			map.put(key, value);
		}
	}

	/**
	 * Puts the entries of a YAML map, its nested maps as sections.
	 */
	protected void putAll(Map<?, ?> values) {
		for(Map.Entry<?, ?> entry : values.entrySet())
			put(String.valueOf(entry.getKey()), entry.getValue());
	}

	/**
	 * Plain nested maps, as YAML writes them.
	 */
	protected Map<String, Object> toMap() {
		Map<String, Object> values = new LinkedHashMap<>();
		for(Map.Entry<String, Object> entry : map.entrySet()) {
			Object value = entry.getValue();
			values.put(entry.getKey(), value instanceof ConfigurationSection
					? ((ConfigurationSection) value).toMap() : value);
		}
		return values;
	}

	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String path) {
		Object value = get(path);
		return value instanceof Boolean && (Boolean) value;
	}

	public int getInt(String path, int def) {
		Object value = get(path, def);
		return value instanceof Number ? ((Number) value).intValue() : def;
	}

	public double getDouble(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	public double getDouble(String path, double def) {
		Object value = get(path, def);
		return value instanceof Number ? ((Number) value).doubleValue() : def;
	}

	public List<String> getStringList(String path) {
		Object value = get(path);
		List<String> list = new ArrayList<>();
		if(value instanceof List) {
			for(Object item : (List<?>) value)
				list.add(String.valueOf(item));
		}
		return list;
	}
}
