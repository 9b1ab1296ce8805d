package me.rrs.serverbooster;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

import standin.StandInServer;

/**
 * Test helper: the stand-in server with ServerBooster loaded and enabled, its files in a new
 * temporary folder. The update checker is pointed at a closed local port unless a test sets it.
 */
public final class StandIn implements AutoCloseable {

    public final StandInServer server;
    public final JavaPlugin plugin;
    public final File root;

    private StandIn(boolean paper, boolean protocolLib, boolean placeholderApi, Object... settings) throws Exception {
        root = Files.createTempDirectory("standin").toFile();
        writeConfig(new File(root, "plugins/ServerBooster/config.yml"), settings);
        server = new StandInServer(root, paper, protocolLib, placeholderApi);
        // Off Paper the plug-in gets a loader of its own, which refuses Paper's classes.
        plugin = paper ? server.loadPlugin(BoosterBootstrap.class) : server.loadPlugin(new File("target/classes"));
        server.enablePlugins();
    }

    /** Paper, with ProtocolLib and PlaceholderAPI; settings are dotted keys and values, in pairs. */
    public static StandIn paper(Object... settings) throws Exception {
        return new StandIn(true, true, true, settings);
    }

    public static StandIn spigot(Object... settings) throws Exception {
        return new StandIn(false, true, true, settings);
    }

    public static StandIn without(boolean protocolLib, boolean placeholderApi, Object... settings) throws Exception {
        return new StandIn(true, protocolLib, placeholderApi, settings);
    }

    /** Overrides written before the first enable; the plug-in fills in the rest from its defaults. */
    @SuppressWarnings("unchecked")
    static void writeConfig(File file, Object... settings) throws IOException {
        Map<String, Object> root = new LinkedHashMap<>();
        Object[] all = new Object[settings.length + 2];
        all[0] = "general.update-checker-url";
        all[1] = "http://127.0.0.1:1/%id%";
        System.arraycopy(settings, 0, all, 2, settings.length);
        for (int i = 0; i < all.length; i += 2) {
            String[] path = ((String) all[i]).split("\\.");
            Map<String, Object> node = root;
            for (int p = 0; p < path.length - 1; p++) {
                node = (Map<String, Object>) node.computeIfAbsent(path[p], k -> new LinkedHashMap<>());
            }
            node.put(path[path.length - 1], all[i + 1]);
        }
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml().dump(root));
    }

    /** Sets the block at x, y, z of the world to the type and returns it. */
    public static Block place(World world, int x, int y, int z, Material type) {
        Block block = world.getBlockAt(x, y, z);
        block.setType(type);
        return block;
    }

    public BoosterCore core() {
        return BoosterCore.getInstance();
    }

    /** Runs a command as the console and returns what the console was sent. */
    public List<String> console(String command) {
        int from = server.consoleReceived.size();
        server.dispatch(server.getConsoleSender(), command);
        return List.copyOf(server.consoleReceived.subList(from, server.consoleReceived.size()));
    }

    /** Runs a command as the player and returns what the player was sent. */
    public List<String> as(Player player, String command) {
        List<String> messages = server.messages(player);
        int from = messages.size();
        server.dispatch(player, command);
        return List.copyOf(messages.subList(from, messages.size()));
    }

    @Override
    public void close() {
        server.stop();
    }
}
