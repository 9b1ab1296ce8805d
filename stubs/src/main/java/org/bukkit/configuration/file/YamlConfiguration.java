// Stand-in for the Bukkit API's YAML configuration: flat dotted keys over SnakeYAML, as bStats reads and writes its file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration {
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.isFile()) {
            try (InputStream in = Files.newInputStream(file.toPath())) {
                Object root = new Yaml().load(in);
                // Only top-level keys are stored; a nested map stays one value that dotted paths
                // do not reach, unlike Bukkit, which resolves them through sections.
                if (root instanceof Map<?, ?> map) {
                    map.forEach((k, v) -> config.values.put(String.valueOf(k), v));
                }
            } catch (IOException e) {
                // Throws on a read error; Bukkit logs it and returns an empty configuration.
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
        return config;
    }

    public YamlConfigurationOptions options() { return options; }

    public void addDefault(String path, Object value) { defaults.put(path, value); }

    public boolean isSet(String path) { return values.containsKey(path); }

    private Object value(String path) {
        return values.containsKey(path) ? values.get(path) : defaults.get(path);
    }

    public String getString(String path) {
        Object v = value(path);
        return v == null ? null : String.valueOf(v);
    }

    public boolean getBoolean(String path, boolean def) {
        return value(path) instanceof Boolean b ? b : def;
    }

    public void save(File file) throws IOException {
        Map<String, Object> out = new LinkedHashMap<>(values);
        if (options.copyDefaults) {
            defaults.forEach(out::putIfAbsent);
        }
        file.getParentFile().mkdirs();
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer w = Files.newBufferedWriter(file.toPath())) {
            if (options.header != null) {
                for (String line : options.header.split("\n")) {
                    w.write("# " + line + "\n");
                }
            }
            new Yaml(dump).dump(out, w);
        }
    }
}
