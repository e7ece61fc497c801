// Bukkit API stand-in.
package org.bukkit;

public enum Material {
    AIR, STONE, GRASS_BLOCK;

    public boolean isAir() { return this == AIR; }

    /**
     * Every type but AIR counts as solid here; Bukkit decides per material.
     */
    public boolean isSolid() { return !isAir(); }
}
