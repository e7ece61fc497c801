// Bukkit API stand-in: static calls go to the stand-in server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.StandInServer;

public final class Bukkit {

    private static StandInServer server;

    /**
     * Replaces any earlier server here; Bukkit throws once one is set.
     */
    public static void setServer(StandInServer newServer) { server = newServer; }

    public static PluginManager getPluginManager() { return server; }

    public static BukkitScheduler getScheduler() { return server; }

    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
}
