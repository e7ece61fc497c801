// Bukkit API stand-in.
package org.bukkit;

public enum Particle {
    CHERRY_LEAVES, HAPPY_VILLAGER, COMPOSTER, SNOWFLAKE
}
