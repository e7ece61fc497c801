/*
 * register wraps the given plugin in a listener and hands it to the plugin manager, which then
 * calls onJoin for each joining player. The name in the message is read from the plugin each time
 * an operator joins.
 */
package com.dravinia.petalpath;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

// Tells each server operator who joins that the plugin is running.
public final class DraviniaAdminNotice implements Listener {

    private final JavaPlugin plugin;

    private DraviniaAdminNotice(JavaPlugin plugin) { this.plugin = plugin; }

    public static void register(JavaPlugin plugin) {
        Bukkit.getPluginManager().registerEvents(new DraviniaAdminNotice(plugin), plugin);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player p = event.getPlayer();
        if (p.isOp()) {
            // §d colors the plugin name light purple and §7 colors the rest gray.
            p.sendMessage("§d" + plugin.getName() + " §7by Dravinia is running on this server.");
        }
    }
}
