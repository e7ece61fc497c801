// Bukkit API stand-in.
package org.bukkit;

public enum Material {
    AIR, STONE, GRASS_BLOCK;

    public boolean isSolid() { return this != AIR; }
}
