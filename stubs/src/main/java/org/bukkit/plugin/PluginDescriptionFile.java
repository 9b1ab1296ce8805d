// Stand-in for the Bukkit API's plugin.yml description: the fields the host and the plug-in read.
package org.bukkit.plugin;

import java.util.List;
import java.util.Map;

public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final Map<String, Map<String, Object>> commands;

    public PluginDescriptionFile(String name, String version, String main, Map<String, Map<String, Object>> commands) {
        this.name = name;
        this.version = version;
        this.main = main;
        this.commands = commands == null ? Map.of() : commands;
    }

    public String getName() { return name; }

    public String getVersion() { return version; }

    public String getMain() { return main; }

    /** The command this label names, by name or alias, or null. */
    public String commandFor(String label) {
        for (Map.Entry<String, Map<String, Object>> e : commands.entrySet()) {
            Object aliases = e.getValue() == null ? null : e.getValue().get("aliases");
            if (e.getKey().equalsIgnoreCase(label) || (aliases instanceof List<?> list && list.stream().anyMatch(a -> label.equalsIgnoreCase(String.valueOf(a))))) {
                return e.getKey();
            }
        }
        return null;
    }
}
