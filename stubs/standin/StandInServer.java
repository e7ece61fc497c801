// Stand-in Minecraft server: loads the plugin through plugin.yml and runs the console lines of DESIGN.md.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements PluginManager, BukkitScheduler, World {

    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final List<Timer> timers = new ArrayList<>();
    private final CommandSender console = System.out::println;
    private Map<?, ?> commands;
    private JavaPlugin plugin;
    private Biome biome = Biome.PLAINS;
    private long ticks;

    public static void main(String[] args) throws Exception {
        run(new InputStreamReader(System.in));
    }

    public static void run(Reader input) throws Exception {
        StandInServer server = new StandInServer();
        Bukkit.setServer(server);
        Map<String, Object> description = new Yaml().load(StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml"));
        server.commands = (Map<?, ?>) description.getOrDefault("commands", Map.of());
        server.plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        server.plugin.onEnable();
        BufferedReader lines = new BufferedReader(input);
        for (String line = lines.readLine(); line != null && !line.trim().equals("stop"); line = lines.readLine()) {
            server.console(line);
        }
        server.plugin.onDisable();
    }

    private void console(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "join" -> {
                    StandInPlayer p = new StandInPlayer(words[1], words.length > 2 && words[2].equals("op"));
                    players.put(p.name, p);
                    fire(new PlayerJoinEvent(p));
                }
                case "quit" -> {
                    fire(new PlayerQuitEvent(player(words[1])));
                    players.remove(words[1]);
                }
                case "move" -> player(words[1]).location = new Location(this,
                        Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                case "biome" -> biome = Biome.valueOf(words[1].toUpperCase());
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                default -> {
                    if (words[0].startsWith("/")) {
                        command(console, words, 0);
                    } else if (words.length > 1 && words[1].startsWith("/")) {
                        command(player(words[0]), words, 1);
                    } else {
                        throw new IllegalArgumentException();
                    }
                }
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            System.out.println("Unknown line: " + line);
        }
    }

    private StandInPlayer player(String name) {
        StandInPlayer p = players.get(name);
        if (p == null) throw new IllegalArgumentException(name);
        return p;
    }

    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            ticks++;
            for (Timer t : new ArrayList<>(timers)) {
                if (ticks >= t.start && (ticks - t.start) % t.period == 0 && timers.contains(t)) t.task.run();
            }
        }
    }

    private void command(CommandSender sender, String[] words, int at) {
        String label = words[at].substring(1);
        String[] args = Arrays.copyOfRange(words, at + 1, words.length);
        if (commands.containsKey(label)) {
            plugin.onCommand(sender, new Command(), label, args);
        } else {
            sender.sendMessage("Unknown command.");
        }
    }

    // Hands the event to each listener's @EventHandler methods that take its type.
    private void fire(Object event) throws Exception {
        for (Listener listener : new ArrayList<>(listeners)) {
            for (Method m : listener.getClass().getMethods()) {
                if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1 && m.getParameterTypes()[0] == event.getClass()) {
                    m.setAccessible(true);
                    m.invoke(listener, event);
                }
            }
        }
    }

    public Collection<? extends Player> getOnlinePlayers() { return players.values(); }

    @Override
    public void registerEvents(Listener listener, Plugin owner) { listeners.add(listener); }

    @Override
    public BukkitTask runTaskTimer(Plugin owner, Runnable task, long delay, long period) {
        Timer t = new Timer(task, ticks + delay, period);
        timers.add(t);
        return () -> timers.remove(t);
    }

    // The flat world: grass at y 64, stone below it down to -64, air above.
    @Override
    public Block getBlockAt(int x, int y, int z) {
        Material type = y > 64 || y < -64 ? Material.AIR : y == 64 ? Material.GRASS_BLOCK : Material.STONE;
        return new StandInBlock(type, biome);
    }

    @Override
    public int getHighestBlockYAt(int x, int z) { return 64; }

    @Override
    public int getMinHeight() { return -64; }

    @Override
    public void spawnParticle(Particle particle, Location l, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        System.out.printf(Locale.ROOT, "particle %s x%d at %.2f %.2f %.2f%n", particle, count, l.getX(), l.getY(), l.getZ());
    }

    private record StandInBlock(Material getType, Biome getBiome) implements Block {
    }

    private record Timer(Runnable task, long start, long period) {
    }

    private class StandInPlayer implements Player {
        final String name;
        final boolean op;
        Location location = new Location(StandInServer.this, 0.5, 65, 0.5);

        StandInPlayer(String name, boolean op) {
            this.name = name;
            this.op = op;
        }

        @Override
        public void sendMessage(String message) { System.out.println("[" + name + "] " + message); }

        @Override
        public UUID getUniqueId() { return UUID.nameUUIDFromBytes(name.getBytes()); }

        @Override
        public Location getLocation() { return location; }

        @Override
        public World getWorld() { return location.getWorld(); }

        // On the ground: y is whole and the block just below the feet is solid.
        @Override
        public boolean isOnGround() {
            int y = location.getBlockY();
            return location.getY() == y && getBlockAt(location.getBlockX(), y - 1, location.getBlockZ()).getType().isSolid();
        }

        @Override
        public boolean isOp() { return op; }
    }
}
