// Stand-in for the Bukkit API's registry of serializable classes; the stand-in registers none.
package org.bukkit.configuration.serialization;

import java.util.Map;

public final class ConfigurationSerialization {
    private ConfigurationSerialization() {
    }

    public static ConfigurationSerializable deserializeObject(Map<String, ?> args) {
        throw new IllegalArgumentException("No serializable class registered for " + args.get("==") + " in the stand-in host");
    }

    public static Class<? extends ConfigurationSerializable> getClassByAlias(String alias) {
        return null;
    }
}
