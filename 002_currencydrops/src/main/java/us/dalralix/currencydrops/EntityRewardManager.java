/*
 * Builds the per-entity monster reward table from the monsterdrops config section, filling gaps
 * from its default entry, and serves lookups to the kill handling. parseMobRewards refills the
 * same map in place, so anything holding this manager sees the new values after a reload.
 */
package us.dalralix.currencydrops;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.plugin.java.JavaPlugin;

class EntityRewardManager {
    
    private final Map<EntityType,EntityReward> entityRewards = new HashMap<>();

    private final Logger log;

    EntityRewardManager(JavaPlugin plugin) {
        this.log = plugin.getLogger();
    }

    void parseMobRewards(FileConfiguration config){
        // Clearing first drops entries removed from the config since the last parse.
        entityRewards.clear();

        double defaultAmount = config.getDouble("monsterdrops.default.amount");
        double defaultChance = config.getDouble("monsterdrops.default.chance");
        Set<String> worldsNonexistent = new HashSet<>();

        for (String e: config.getConfigurationSection("monsterdrops").getKeys(false)){
            if (e.equals("default")) continue;

            EntityType eType;
            try {
                // valueOf is exact and case-sensitive, so keys must match enum names like ZOMBIE.
                eType = EntityType.valueOf(e);
            } catch (IllegalArgumentException ex){
                log.warning("No entity named " + e);
                continue;
            }

            EntityReward reward = new EntityReward();
            reward.setAmount(config.getDouble("monsterdrops." + e + ".amount", defaultAmount));
            reward.setChance(config.getDouble("monsterdrops." + e + ".chance", defaultChance));

            //Set world enable/disable
            Set<String> defaultWorlds = new HashSet<>(config.getStringList("monsterdrops.default.worlds"));
            // An entity with its own worlds list uses only that list; otherwise it inherits the
            // default list, which is not checked for loaded worlds.
            Set<String> worldsEnabled = new HashSet<>(config.getStringList("monsterdrops." + e + ".worlds"));
            if (worldsEnabled.isEmpty()) worldsEnabled.addAll(defaultWorlds);
            else {
                //Verify config worlds are actually loaded
                for(String s : worldsEnabled){
                    if(Bukkit.getWorld(s) == null){
                        worldsNonexistent.add(s);
                    }
                }
            }
            // ALL anywhere in the set becomes null, meaning the reward is enabled in every world.
            if (worldsEnabled.contains("ALL")) worldsEnabled = null;
            reward.setWorlds(worldsEnabled);

            entityRewards.put(eType, reward);
        }
        // Unloaded names are gathered across all entities so they are reported in one warning.
        if(!worldsNonexistent.isEmpty()){
            log.warning("The following worlds with rewards enabled don't appear to be loaded: " + worldsNonexistent.toString());
        }

    }

    public EntityReward getEntityReward(EntityType entityType){
        return entityRewards.get(entityType);
    }

    public boolean hasEntityReward(EntityType entityType){
        return entityRewards.containsKey(entityType);
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<EntityType,EntityReward> getEntityRewards(){
        return entityRewards;
    }
}
