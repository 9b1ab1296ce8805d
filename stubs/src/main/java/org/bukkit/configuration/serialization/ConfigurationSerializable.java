// Stand-in for the Bukkit API's serializable-to-YAML objects (BoostedYAML's Spigot serializer calls it).
package org.bukkit.configuration.serialization;

import java.util.Map;

public interface ConfigurationSerializable {
    Map<String, Object> serialize();
}
