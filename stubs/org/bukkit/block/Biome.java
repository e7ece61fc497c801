// Bukkit API stand-in.
package org.bukkit.block;

import org.bukkit.NamespacedKey;

public enum Biome {
    /**
     * Only five of Bukkit's biomes.
     */
    PLAINS, SNOWY_TAIGA, CHERRY_GROVE, DESERT, BIRCH_FOREST;

    public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase()); }
}
