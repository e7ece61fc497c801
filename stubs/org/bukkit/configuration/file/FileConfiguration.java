// Bukkit API stand-in.
package org.bukkit.configuration.file;

import java.util.Map;
import java.util.Objects;

public class FileConfiguration {

    private final Map<String, Object> values;

    public FileConfiguration(Map<String, Object> values) { this.values = values == null ? Map.of() : values; }

    /**
     * The whole path is one flat key here; Bukkit reads dotted paths through nested sections.
     */
    public String getString(String path, String def) { return Objects.toString(values.get(path), def); }

    public int getInt(String path, int def) { return values.get(path) instanceof Number n ? n.intValue() : def; }

    public double getDouble(String path, double def) { return values.get(path) instanceof Number n ? n.doubleValue() : def; }

    public boolean getBoolean(String path, boolean def) { return values.get(path) instanceof Boolean b ? b : def; }
}
