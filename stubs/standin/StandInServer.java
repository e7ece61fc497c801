// Stand-in Minecraft server: loads the plugin through plugin.yml and runs the console lines of DESIGN.md.
package standin;

import java.io.*;
import java.lang.reflect.Method;
import java.util.*;

import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.player.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.*;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements PluginManager, BukkitScheduler, World {

    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final List<Timer> timers = new ArrayList<>();
    private Map<?, ?> commands;
    private JavaPlugin plugin;
    private Biome biome = Biome.PLAINS;
    private long ticks;

    public static void main(String[] args) throws Exception { run(new InputStreamReader(System.in)); }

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
                case "tick" -> {
                    for (int n = words.length > 1 ? Integer.parseInt(words[1]) : 1; n > 0; n--) {
                        ticks++;
                        for (Timer t : timers) {
                            if (ticks >= t.start && (ticks - t.start) % t.period == 0) t.task.run();
                        }
                    }
                }
                default -> {
                    int at = words[0].startsWith("/") ? 0 : 1;
                    if (!words[at].startsWith("/")) throw new IllegalArgumentException();
                    CommandSender sender = at == 0 ? System.out::println : player(words[0]);
                    String label = words[at].substring(1);
                    if (commands.containsKey(label)) {
                        // The result is ignored here; Bukkit shows the command's usage message
                        // when onCommand returns false.
                        plugin.onCommand(sender, new Command(), label, Arrays.copyOfRange(words, at + 1, words.length));
                    } else {
                        sender.sendMessage("Unknown command.");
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

    private void fire(Object event) throws Exception {
        for (Listener listener : listeners) {
            for (Method m : listener.getClass().getMethods()) {
                if (m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes()[0] == event.getClass()) {
                    m.invoke(listener, event);
                }
            }
        }
    }

    public Collection<? extends Player> getOnlinePlayers() { return players.values(); }

    /**
     * The owner is ignored here; Bukkit refuses listeners from a plugin that is not enabled.
     */
    public void registerEvents(Listener listener, Plugin owner) { listeners.add(listener); }

    public BukkitTask runTaskTimer(Plugin owner, Runnable task, long delay, long period) {
        Timer t = new Timer(task, ticks + delay, period);
        timers.add(t);
        return () -> timers.remove(t);
    }

    // The flat world: grass at y 64, stone below it down to -64, air above.
    public Block getBlockAt(int x, int y, int z) {
        return new StandInBlock(y > 64 || y < -64 ? Material.AIR : y == 64 ? Material.GRASS_BLOCK : Material.STONE, biome);
    }

    public int getHighestBlockYAt(int x, int z) { return 64; }

    public int getMinHeight() { return -64; }

    /**
     * Only prints a line here; Bukkit sends the particles to nearby players.
     */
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

        public void sendMessage(String message) { System.out.println("[" + name + "] " + message); }

        public UUID getUniqueId() { return UUID.nameUUIDFromBytes(name.getBytes()); }

        public Location getLocation() { return location; }

        public World getWorld() { return location.getWorld(); }

        // On the ground: y is whole and the block just below the feet is solid.
        public boolean isOnGround() {
            int y = location.getBlockY();
            return location.getY() == y && getBlockAt(location.getBlockX(), y - 1, location.getBlockZ()).getType().isSolid();
        }

        public boolean isOp() { return op; }
    }
}
