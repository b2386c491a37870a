// Stand-in for the Bukkit API (not served): a few item materials.
package org.bukkit;

public enum Material {
	DIRT, GOLD_NUGGET, GOLD_INGOT, EMERALD, DIAMOND;

	/**
	 * Returns null for an unknown name.
	 */
	public static Material matchMaterial(String name) {
		try {
			return valueOf(name.toUpperCase().replaceAll("[\\s-]+", "_"));
		} catch(IllegalArgumentException e) {
			return null;
		}
	}
}
