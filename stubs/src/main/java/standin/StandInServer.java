// Stand-in host: the in-memory server. Three worlds, players, a tick-driven scheduler, event dispatch, plug-ins
// loaded from a jar or a class, settable TPS, and the stand-ins of ProtocolLib and PlaceholderAPI reported enabled.
// In Spigot mode Paper's classes are refused to the plug-in and commands reach onCommand only.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import com.comphenix.protocol.events.PacketContainer;
import me.clip.placeholderapi.PlaceholderAPI;
import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.UnsafeValues;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;
import standin.paper.StandInCommands;
import standin.paper.StandInLifecycleManager;
import standin.protocol.StandInProtocolManager;

public class StandInServer implements Server {
    private static int serial;

    /** The server's tick loop; SpigotPlatform reads recentTps from it by reflection, as on a Spigot server. */
    public static final class Ticker {
        public final double[] recentTps = {20.0, 20.0, 20.0};
    }

    private final Ticker console = new Ticker();
    private final boolean paper;
    private final boolean protocolLib;
    private final File root;
    private final Logger logger = Logger.getLogger("StandIn-" + (++serial));
    private final StandInScheduler scheduler = new StandInScheduler();
    private final StandInPluginManager pluginManager = new StandInPluginManager(this);
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final ConsoleCommandSender consoleSender;
    private final List<String> output = new ArrayList<>();
    public final List<String> consoleReceived = new ArrayList<>();
    private StandInCommands commands;

    /** The server, in Paper or Spigot mode, with the given stand-in plug-ins, its files under root. */
    public StandInServer(File root, boolean paper, boolean protocolLib, boolean placeholderApi) {
        this.root = root;
        this.paper = paper;
        this.protocolLib = protocolLib;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                print("[" + r.getLevel() + "] " + r.getMessage() + (r.getThrown() == null ? "" : " (" + r.getThrown() + ")"));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        StandInProtocolManager.reset();
        PlaceholderAPI.clear();
        if (protocolLib) {
            pluginManager.addBuiltIn("ProtocolLib");
        }
        if (placeholderApi) {
            pluginManager.addBuiltIn("PlaceholderAPI");
        }
        for (World.Environment env : World.Environment.values()) {
            String name = switch (env) {
                case NORMAL -> "world";
                case NETHER -> "world_nether";
                case THE_END -> "world_the_end";
            };
            worlds.put(name, new WorldImpl(this, name, env).proxy(World.class));
        }
        consoleSender = new ConsoleImpl().proxy(ConsoleCommandSender.class);
        Bukkit.setServer(this);
        optOutOfMetrics();
    }

    public static StandInServer current() { return (StandInServer) Bukkit.getServer(); }

    public boolean protocolLib() { return protocolLib; }

    /** As a server admin does: bStats' own opt-out file, written when absent, so nothing reports to its service. */
    private void optOutOfMetrics() {
        File file = new File(root, "plugins/bStats/config.yml");
        if (!file.exists()) {
            try {
                file.getParentFile().mkdirs();
                Files.writeString(file.toPath(), "enabled: false\n");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Prints a console line and keeps it. */
    public synchronized void print(String line) {
        output.add(line);
        System.out.println(line);
    }

    public synchronized List<String> output() { return new ArrayList<>(output); }

    /** The console sender. */
    private final class ConsoleImpl extends Thing {
        public String getName() { return "CONSOLE"; }

        public boolean hasPermission(String permission) { return true; }

        public boolean isPermissionSet(String permission) { return true; }

        public boolean isOp() { return true; }

        public void sendMessage(String message) { receive(ChatColor.stripColor(message)); }

        public void sendMessage(Component message) { receive(Things.plain(message)); }

        private void receive(String text) {
            for (String line : text.split("\n", -1)) {
                consoleReceived.add(line);
                print(line);
            }
        }
    }

    // ---- plug-ins

    /** Loads a plug-in from its jar or classes folder in a loader of its own, as a server does. */
    public JavaPlugin loadPlugin(File location) throws Exception {
        URL url = location.toURI().toURL();
        PluginDescriptionFile description;
        try (java.net.URLClassLoader peek = new java.net.URLClassLoader(new URL[] {url}, null); InputStream in = peek.getResourceAsStream("plugin.yml")) {
            description = describe(in);
        }
        String main = description.getMain();
        String ownPackage = main.substring(0, main.lastIndexOf('.') + 1);
        PluginClassLoader loader = new PluginClassLoader(url, getClass().getClassLoader(), !paper, ownPackage);
        return init(loader.loadClass(main).asSubclass(JavaPlugin.class), description);
    }

    /** Loads a plug-in class that is already on the class path (tests), with the plugin.yml beside it. */
    public JavaPlugin loadPlugin(Class<? extends JavaPlugin> main) throws Exception {
        try (InputStream in = main.getClassLoader().getResourceAsStream("plugin.yml")) {
            return init(main, describe(in));
        }
    }

    @SuppressWarnings("unchecked")
    private PluginDescriptionFile describe(InputStream in) {
        Map<String, Object> yml = new Yaml().load(in);
        // Only name, version, main and commands are read, so depend, softdepend and load order
        // have no effect and plug-ins load and enable in the order loadPlugin was called; a
        // missing key becomes the text "null", where Bukkit throws InvalidDescriptionException.
        return new PluginDescriptionFile(String.valueOf(yml.get("name")), String.valueOf(yml.get("version")), String.valueOf(yml.get("main")),
                (Map<String, Map<String, Object>>) yml.get("commands"));
    }

    private JavaPlugin init(Class<? extends JavaPlugin> main, PluginDescriptionFile description) throws Exception {
        Constructor<? extends JavaPlugin> constructor = main.getDeclaredConstructor();
        constructor.setAccessible(true);
        JavaPlugin plugin = constructor.newInstance();
        String name = description.getName();
        Logger pluginLogger = new Logger(name, null) {
            @Override
            public void log(LogRecord record) {
                record.setMessage("[" + name + "] " + record.getMessage());
                super.log(record);
            }
        };
        pluginLogger.setParent(logger);
        plugin.standInInit(this, description, new File(root, "plugins/" + name), pluginLogger);
        pluginManager.plugins.put(name, plugin);
        return plugin;
    }

    /** Enables every loaded plug-in, then (on Paper) runs their COMMANDS lifecycle handlers. */
    public void enablePlugins() {
        for (Plugin plugin : new ArrayList<>(pluginManager.plugins.values())) {
            try {
                ((JavaPlugin) plugin).setEnabled(true);
            } catch (Throwable t) {
                logger.log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), t);
            }
        }
        if (paper) {
            commands = new StandInCommands();
            for (Plugin plugin : pluginManager.plugins.values()) {
                if (plugin.isEnabled()) {
                    ((StandInLifecycleManager) ((JavaPlugin) plugin).getLifecycleManager()).fireCommands(commands);
                }
            }
        }
    }

    /** Disables every plug-in, as a server stopping does. */
    public void stop() {
        List<Plugin> all = new ArrayList<>(pluginManager.plugins.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            pluginManager.disablePlugin(all.get(i));
        }
    }

    /** Runs a command line (with or without its slash) as the sender. */
    public void dispatch(CommandSender sender, String line) {
        String text = line.startsWith("/") ? line.substring(1) : line;
        if (paper && commands != null && commands.dispatch(sender, text)) {
            return;
        }
        String[] words = text.trim().split("\\s+");
        for (Plugin plugin : pluginManager.plugins.values()) {
            String command = plugin.getDescription().commandFor(words[0]);
            if (command != null && plugin.isEnabled()) {
                ((JavaPlugin) plugin).onCommand(sender, new Command(command), words[0], Arrays.copyOfRange(words, 1, words.length));
                return;
            }
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
    }

    // ---- players, ticks and packets

    /** A player joins at the spawn of world: the join event, then the chunks around are loaded and sent. */
    public Player join(String name, boolean op) {
        World world = worlds.get("world");
        PlayerImpl impl = new PlayerImpl(this, name, op, world.getSpawnLocation());
        Player player = impl.proxy(Player.class);
        impl.put("Equipment", new Thing().proxy(org.bukkit.inventory.EntityEquipment.class));
        WorldImpl.of(world).entities.add(player);
        players.put(name, player);
        // Only the join event is fired, with none of the AsyncPlayerPreLoginEvent and
        // PlayerLoginEvent that a server fires before it.
        pluginManager.callEvent(new PlayerJoinEvent(player));
        sendChunksAround(player);
        return player;
    }

    public void quit(Player player) {
        player.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player));
        Thing.of(player).put("Online", false);
        WorldImpl.of(player.getWorld()).entities.remove(player);
        players.remove(player.getName());
    }

    public Player getPlayer(String name) { return players.get(name); }

    /** Loads the chunks within 3 of the player's chunk and sends each one the player has not had yet. */
    void sendChunksAround(Player player) {
        PlayerImpl impl = Thing.of(player);
        Location at = player.getLocation();
        int cx = at.getBlockX() >> 4;
        int cz = at.getBlockZ() >> 4;
        // The radius of 3 chunks is fixed, whereas a server sends chunks out to its view distance.
        for (int x = cx - 3; x <= cx + 3; x++) {
            for (int z = cz - 3; z <= cz + 3; z++) {
                at.getWorld().getChunkAt(x, z);
                if (impl.chunksSent.add(at.getWorld().getName() + ":" + x + "," + z)) {
                    impl.sendChunk(x, z);
                }
            }
        }
    }

    /** Sends a packet to a player through the ProtocolLib stand-in, when it is there. */
    public void sendPacket(Player player, PacketContainer packet) {
        if (protocolLib) {
            StandInProtocolManager.get().sendServerPacket(player, packet);
        }
    }

    public List<PacketContainer> received(Player player) { return StandInProtocolManager.get().received(player); }

    public List<String> messages(Player player) { return ((PlayerImpl) Thing.of(player)).received; }

    /** Advances the worlds' time and the scheduler by n ticks. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            for (World world : worlds.values()) {
                WorldImpl impl = WorldImpl.of(world);
                impl.gameTime++;
                if (impl.daylightCycle) {
                    impl.fullTime++;
                }
            }
            scheduler.tick(this);
        }
    }

    /** Sets the 1, 5 and 15 minute TPS readings. */
    public void setTps(double one, double five, double fifteen) {
        console.recentTps[0] = one;
        console.recentTps[1] = five;
        console.recentTps[2] = fifteen;
    }

    public Entity spawn(String world, org.bukkit.entity.EntityType type, double x, double y, double z) {
        World w = worlds.get(world);
        return w.spawnEntity(new Location(w, x, y, z), type);
    }

    // ---- Server

    @Override
    public String getName() { return paper ? "Paper" : "StandIn"; }

    /**
     * The version, online mode and player limit are fixed values here, where a server takes them
     * from its build and server.properties; likewise getName gives Paper or StandIn, while a
     * Spigot server reports CraftBukkit.
     */
    @Override
    public String getVersion() { return "stand-in (MC: 1.21.4)"; }

    @Override
    public boolean getOnlineMode() { return true; }

    @Override
    public Collection<? extends Player> getOnlinePlayers() { return new ArrayList<>(players.values()); }

    @Override
    public int getMaxPlayers() { return 20; }

    @Override
    public StandInScheduler getScheduler() { return scheduler; }

    @Override
    public StandInPluginManager getPluginManager() { return pluginManager; }

    @Override
    public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }

    @Override
    public World getWorld(String name) { return worlds.get(name); }

    @Override
    public ConsoleCommandSender getConsoleSender() { return consoleSender; }

    @Override
    public Logger getLogger() { return logger; }

    @Override
    public double[] getTPS() { return console.recentTps.clone(); }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        InventoryImpl impl = new InventoryImpl(InventoryType.CHEST, size, owner, null);
        // The title is stored with its color codes stripped, and the Component overload flattens
        // its title to plain text, so any formatting a server would show in the title is lost.
        impl.title = ChatColor.stripColor(title);
        return impl.proxy(Inventory.class);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return createInventory(owner, size, Things.plain(title));
    }

    @Override
    public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        // The title, color, style and flags are ignored, so the bar starts with every property
        // unset, unlike a server's bar, which starts with them.
        return new Thing().proxy(BossBar.class);
    }

    @Override
    public UnsafeValues getUnsafe() { return () -> 4189; }
}
