// Bukkit API stand-in.
package org.bukkit;

import org.bukkit.block.Block;

public interface World {

    Block getBlockAt(int x, int y, int z);

    int getHighestBlockYAt(int x, int z);

    int getMinHeight();

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);
}
