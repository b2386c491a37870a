package us.dalralix.currencydrops;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Per-entity-type rewards parsed from the monsterdrops section. The map is rebuilt on each parse.
 */
class EntityRewardManager {
	private final Map<EntityType, EntityReward> entityRewards = new EnumMap<>(EntityType.class);
	private final Logger log;

	EntityRewardManager(final JavaPlugin plugin) {
		log = plugin.getLogger();
	}

	void parseMobRewards(final FileConfiguration config) {
		// Cleared first, so entries removed from the config disappear after a reload.
		entityRewards.clear();
		//default settings for all
		final ConfigurationSection dropSection = config.getConfigurationSection("monsterdrops");
		// The config must contain both monsterdrops and monsterdrops.default.
		final ConfigurationSection defaultSection = dropSection.getConfigurationSection("default");
		final double defaultAmount = defaultSection.getDouble("amount"),
				defaultChance = defaultSection.getDouble("chance");
		//worlds that don't exist that were listed, will be printed to console
		final Set<String> worldsNonexistent = new HashSet<>();
		//make sure it's immutable since it is shared by the entity rewards
		final Set<UUID> worlds = getDefaultWorlds(defaultSection), defaultWorlds;
		if(worlds == null) defaultWorlds = null;
		else defaultWorlds = Collections.unmodifiableSet(worlds);
		// Keys must match EntityType constant names exactly, e.g. ZOMBIE. Unknown names are logged
		// and skipped.
		for(final String e : dropSection.getKeys(false)) {
			if(e.equals("default")) continue;
			final EntityType eType;
			try {
				eType = EntityType.valueOf(e);
			} catch(final IllegalArgumentException ex) {
				log.warning("No entity named " + e);
				continue;
			}
			// An entity key with a plain value instead of a section yields null here and takes all
			// the defaults.
			final ConfigurationSection entitySection = dropSection.getConfigurationSection(e);
			final EntityReward reward = parseReward(defaultAmount, defaultChance,
					worldsNonexistent, defaultWorlds, entitySection);
			entityRewards.put(eType, reward);
		}
		if(!worldsNonexistent.isEmpty())
			log.warning("The following worlds with rewards enabled don't appear to be loaded: " +
					worldsNonexistent.toString());
	}

	/**
	 * Missing amount or chance falls back to the defaults. An empty worlds list uses the default
	 * worlds. A list containing ALL means every world, even when names are listed with it.
	 * Otherwise only loaded worlds are kept, and unknown names are collected for the warning.
	 */
	private static EntityReward parseReward(
			final double defaultAmount, final double defaultChance,
			final Set<String> worldsNonexistent,
			final Set<UUID> defaultWorlds,
			final ConfigurationSection entitySection) {
		final double amount, chance;
		final List<String> worldList;
		if(entitySection == null) {
			amount = defaultAmount;
			chance = defaultChance;
			worldList = Collections.emptyList();
		} else {
			amount = entitySection.getDouble("amount", defaultAmount);
			chance = entitySection.getDouble("chance", defaultChance);
			worldList = entitySection.getStringList("worlds");
		}
		final Set<UUID> worldsEnabled;
		if(worldList.isEmpty()) {
			//config didn't list an override so use the default worlds
			worldsEnabled = defaultWorlds;
		} else {
			if(worldList.contains("ALL")) worldsEnabled = null;
			else {
				final Set<UUID> worldsTemp = new HashSet<>(worldList.size());
				for(final String worldName : worldList) {
					final World world = Bukkit.getWorld(worldName);
					if(world == null)
						worldsNonexistent.add(worldName);
					else
						worldsTemp.add(world.getUID());
				}
				//freeze this set as well
				worldsEnabled = Collections.unmodifiableSet(worldsTemp);
			}
		}
		return new EntityReward(chance, amount, worldsEnabled);
	}

	/**
	 * Gets the default list of worlds for which mob rewards are enabled,
	 * indicated by a <code>worlds:</code> entry under <code>default</code>
	 * section of the <code>monsterdrops</code> section.
	 * @param defaultSection The <code>default</code> section
	 * @return The worlds for which rewards should be enabled for, or <code>null</code> for all
	 */
	private static Set<UUID> getDefaultWorlds(final ConfigurationSection defaultSection) {
		// Unlike per-entity lists, unloaded default worlds are not reported. A missing or empty
		// list gives an empty set, which disables rewards everywhere unless an entity lists its
		// own worlds.
		final List<String> defaultWorldNames = defaultSection.getStringList("worlds");
		//listed worlds that are loaded; unloaded ones are skipped
		final Set<UUID> defaultWorlds = new HashSet<>(defaultWorldNames.size());
		if(defaultWorldNames.contains("ALL")) return null;
		for(final String worldName : defaultWorldNames) {
			final World world = Bukkit.getWorld(worldName);
			if(world != null)
				defaultWorlds.add(world.getUID());
		}
		return defaultWorlds;
	}

	public EntityReward getEntityReward(final EntityType entityType) {
		// null for types without a reward. Callers check hasEntityReward first.
		return entityRewards.get(entityType);
	}

	public boolean hasEntityReward(final EntityType entityType) {
		return entityRewards.containsKey(entityType);
	}

	public Map<EntityType, EntityReward> getEntityRewards() {
		return Collections.unmodifiableMap(entityRewards);
	}
}
