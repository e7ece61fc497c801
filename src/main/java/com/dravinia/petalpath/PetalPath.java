/*
 * Draws particle trails at players' feet as they walk on the ground. A repeating task samples each
 * online player's position and compares it with the previous sample in lastLoc. When the player
 * has moved at least minMoveDistance within the same world, a spot is found down the block column
 * and a particle is chosen. The season comes from the player's override, then the biome name, then
 * the config default, and the count comes from the density. Join and quit events keep the samples
 * seeded, and the command edits the per-player toggle, density and season maps. All of this state
 * lives in memory and is cleared on disable.
 */
package com.dravinia.petalpath;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class PetalPath extends JavaPlugin implements Listener {

    /**
     * Players who switched trails off; tick skips them before sampling, so their stored position
     * is not refreshed while they are off.
     */
    private final Set<UUID> disabled = new HashSet<>();
    /**
     * Holds only the three words the command validates, so densityCount always hits a named case
     * for overridden players.
     */
    private final Map<UUID, String> densityOverride = new HashMap<>();
    private final Map<UUID, String> seasonOverride = new HashMap<>();
    /**
     * Position from the previous tick for each player, kept as a clone so the distance check
     * compares two separate snapshots.
     */
    private final Map<UUID, Location> lastLoc = new HashMap<>();

    private String defaultSeason;
    private String defaultDensity;
    private int spawnInterval;
    private double minMoveDistance;
    private boolean biomeAware;
    private BukkitTask task;

    @Override
    public void onEnable() {
        DraviniaAdminNotice.register(this);
        saveDefaultConfig();
        reloadConfig();

        // Lowercased so the switches match config values written in any case; an unrecognised
        // value falls through to the default branches (cherry leaves, 8 particles).
        defaultSeason = getConfig().getString("default-season", "spring").toLowerCase();
        defaultDensity = getConfig().getString("default-density", "medium").toLowerCase();
        // Clamped so a config value of 0 or below still gives a 1-tick period; for example -3
        // becomes 1.
        spawnInterval = Math.max(1, getConfig().getInt("spawn-interval-ticks", 4));
        minMoveDistance = getConfig().getDouble("min-move-distance", 0.5);
        biomeAware = getConfig().getBoolean("biome-aware", true);

        Bukkit.getPluginManager().registerEvents(this, this);
        // First run comes after 20 ticks, then every spawnInterval ticks.
        task = Bukkit.getScheduler().runTaskTimer(this, this::tick, 20L, spawnInterval);

        // Seeds players already online when the plugin enables, so their first tick can measure
        // movement instead of only recording a position.
        for (Player online : Bukkit.getOnlinePlayers()) {
            lastLoc.put(online.getUniqueId(), online.getLocation().clone());
        }
        getLogger().info("PetalPath enabled - season=" + defaultSeason + " density=" + defaultDensity + " biome-aware=" + biomeAware);
    }

    @Override
    public void onDisable() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        disabled.clear();
        densityOverride.clear();
        seasonOverride.clear();
        lastLoc.clear();
        getLogger().info("PetalPath disabled");
    }

    private void tick() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            UUID id = p.getUniqueId();
            if (disabled.contains(id)) continue;
            // Airborne players are skipped before their sample updates, so after a jump the next
            // grounded tick measures from the last grounded position.
            if (!p.isOnGround()) continue;

            Location now = p.getLocation();
            Location prev = lastLoc.get(id);
            // Stored before the checks below, so each comparison spans exactly one interval, even
            // when nothing spawns.
            lastLoc.put(id, now.clone());

            // A first sample or a world change only records the position.
            if (prev == null || prev.getWorld() == null || !prev.getWorld().equals(now.getWorld())) continue;
            // Squared distances avoid a square root; with the default 0.5, a 0.4-block move gives
            // 0.16 < 0.25 and spawns nothing.
            double need = minMoveDistance * minMoveDistance;
            if (prev.distanceSquared(now) < need) continue;

            spawnPetals(p, now);
        }
    }

    private void spawnPetals(Player player, Location loc) {
        Location spawn = findSafeSpawn(loc);
        if (spawn == null) return;

        String season = resolveSeason(player, loc);
        String density = densityOverride.getOrDefault(player.getUniqueId(), defaultDensity);
        int count = densityCount(density);
        Particle particle = particleFor(season);

        // Particles spread 0.35 blocks horizontally and 0.05 vertically around the spot.
        player.getWorld().spawnParticle(particle, spawn, count, 0.35, 0.05, 0.35, 0.01);
    }

    // Walks down from the player's position to the first solid block with two air blocks above it;
    // falls back to just above the highest block in the column.
    private Location findSafeSpawn(Location loc) {
        if (loc.getWorld() == null) return null;

        int x = loc.getBlockX();
        int z = loc.getBlockZ();

        int topY = loc.getWorld().getHighestBlockYAt(x, z);
        // Starts one above the lower of the column top and the player's feet. A player at y 64
        // under a roof at y 80 gives topY 80 and startY 65, so the search runs from the player and
        // not from the roof.
        int startY = Math.min(topY + 1, loc.getBlockY() + 1);
        // The loop stops while y is above this, so the lowest block checked is minHeight + 2.
        int minY = loc.getWorld().getMinHeight() + 1;

        for (int y = startY; y > minY; y--) {
            Block here = loc.getWorld().getBlockAt(x, y, z);
            Block aboveFirst = loc.getWorld().getBlockAt(x, y + 1, z);
            Block aboveSecond = loc.getWorld().getBlockAt(x, y + 2, z);

            if (here.getType().isSolid()
                    && aboveFirst.getType().isAir()
                    && aboveSecond.getType().isAir()) {
                // Centres the spot on the block and raises it 0.05 above the block's top surface.
                return new Location(loc.getWorld(), x + 0.5, y + 1.05, z + 0.5);
            }
        }

        // With no match, the particles go above the column top even if the player is below it.
        return new Location(loc.getWorld(), x + 0.5, topY + 1.05, z + 0.5);
    }

    private String resolveSeason(Player p, Location loc) {
        String override = seasonOverride.get(p.getUniqueId());
        if (override != null) return override;

        if (biomeAware && loc.getWorld() != null) {
            Biome biome = loc.getBlock().getBiome();
            // Matches on the path of the biome key, for example "frozen_river".
            String name = biome.getKey().getKey().toLowerCase();

            // The checks run in order and the first match wins, so "frozen_river" gives winter. A
            // key holding both "snow" and "forest" also gives winter.
            if (name.contains("snow") || name.contains("frozen") || name.contains("ice") || name.contains("taiga")) {
                return "winter";
            }
            if (name.contains("cherry")) return "spring";
            if (name.contains("desert") || name.contains("savanna") || name.contains("jungle") || name.contains("badlands")) {
                return "summer";
            }
            if (name.contains("birch") || name.contains("forest") || name.contains("swamp") || name.contains("grove")) {
                return "autumn";
            }
        }

        // Keys matching no keyword, such as "plains", or biomeAware being false, fall back to the
        // config season.
        return defaultSeason;
    }

    private Particle particleFor(String season) {
        switch (season) {
            case "spring":
                return Particle.CHERRY_LEAVES;
            case "summer":
                return Particle.HAPPY_VILLAGER;
            case "autumn":
                return Particle.COMPOSTER;
            case "winter":
                return Particle.SNOWFLAKE;
            default:
                // Reached only by unrecognised config seasons, since command overrides are
                // validated.
                return Particle.CHERRY_LEAVES;
        }
    }

    private int densityCount(String density) {
        switch (density) {
            case "low":
                return 3;
            case "medium":
                return 8;
            case "high":
                return 18;
            default:
                // Reached only by unrecognised config densities.
                return 8;
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player p = event.getPlayer();
        // Seeds the sample so the first tick after joining can measure movement.
        lastLoc.put(p.getUniqueId(), p.getLocation().clone());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID id = event.getPlayer().getUniqueId();
        // Only the position sample is dropped; the toggle and overrides stay in their maps until
        // the plugin disables.
        lastLoc.remove(id);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The pattern binds p for the rest of the method when the sender is a player.
        if (!(sender instanceof Player p)) {
            sender.sendMessage("PetalPath: only players can use this command.");
            return true;
        }

        UUID id = p.getUniqueId();

        if (args.length == 0) {
            p.sendMessage("§dPetalPath §7- footsteps bloom into petals.");
            p.sendMessage("§7/petalpath toggle");
            p.sendMessage("§7/petalpath density <low|medium|high>");
            p.sendMessage("§7/petalpath season <spring|summer|autumn|winter>");
            return true;
        }

        // Lowercased so "TOGGLE" works; values are lowercased too, so stored overrides match the
        // switch cases.
        String sub = args[0].toLowerCase();

        if (sub.equals("toggle")) {
            if (disabled.contains(id)) {
                disabled.remove(id);
                p.sendMessage("§aPetalPath enabled - petals will follow your steps.");
            } else {
                disabled.add(id);
                p.sendMessage("§7PetalPath disabled - your trail has gone quiet.");
            }
            return true;
        }

        if (sub.equals("density")) {
            if (args.length < 2) {
                p.sendMessage("§cUsage: /petalpath density <low|medium|high>");
                return true;
            }
            String d = args[1].toLowerCase();
            if (!d.equals("low") && !d.equals("medium") && !d.equals("high")) {
                p.sendMessage("§cInvalid density. Choose low, medium, or high.");
                return true;
            }
            densityOverride.put(id, d);
            p.sendMessage("§aDensity set to §f" + d);
            return true;
        }

        if (sub.equals("season")) {
            if (args.length < 2) {
                p.sendMessage("§cUsage: /petalpath season <spring|summer|autumn|winter>");
                return true;
            }
            String s = args[1].toLowerCase();
            if (!s.equals("spring") && !s.equals("summer") && !s.equals("autumn") && !s.equals("winter")) {
                p.sendMessage("§cInvalid season. Choose spring, summer, autumn, or winter.");
                return true;
            }
            seasonOverride.put(id, s);
            // The confirmation names the particle this season maps to.
            p.sendMessage("§dSeason set to §f" + s + "§7 (" + particleFor(s).name() + ")");
            return true;
        }

        p.sendMessage("§cUnknown subcommand. Try /petalpath");
        // Every path returns true, so Bukkit never prints the plugin.yml usage text.
        return true;
    }
}
