// Stand-in host launcher: loads the built plug-in jar into the in-memory server and reads console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class Launcher {
    private Launcher() {
    }

    /** Arguments: the plug-in jar, then --spigot, --no-protocollib, --no-placeholderapi as wanted. */
    public static void main(String[] args) throws Exception {
        List<String> flags = List.of(args);
        StandInServer server = new StandInServer(new File("."), !flags.contains("--spigot"), !flags.contains("--no-protocollib"),
                !flags.contains("--no-placeholderapi"));
        server.loadPlugin(new File(args[0]));
        server.enablePlugins();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                if (!run(server, line.trim())) {
                    break;
                }
            } catch (RuntimeException e) {
                server.print("Could not run '" + line + "': " + e);
            }
        }
        server.stop();
    }

    private static boolean run(StandInServer server, String line) {
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "" -> { }
            case "stop" -> {
                return false;
            }
            case "as" -> server.dispatch(player(server, w[1]), line.substring(line.indexOf('/')));
            case "join" -> server.join(w[1], w.length > 2 && w[2].equals("op"));
            case "quit" -> server.quit(player(server, w[1]));
            case "tp" -> {
                Player p = player(server, w[1]);
                p.teleport(new Location(p.getWorld(), d(w[2]), d(w[3]), d(w[4]), w.length > 6 ? (float) d(w[5]) : 0f, w.length > 6 ? (float) d(w[6]) : 0f));
            }
            case "tick" -> server.tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "tps" -> server.setTps(d(w[1]), w.length > 2 ? d(w[2]) : d(w[1]), w.length > 3 ? d(w[3]) : d(w[1]));
            case "summon" -> {
                World world = server.getWorld(w.length > 5 ? w[5] : "world");
                org.bukkit.entity.Entity e = world.spawnEntity(new Location(world, d(w[2]), d(w[3]), d(w[4])), EntityType.valueOf(w[1].toUpperCase()));
                server.print("Summoned " + e + (e.isDead() ? " (spawn denied)" : ""));
            }
            case "inv" -> printTop(server, player(server, w[1]));
            case "click" -> {
                InventoryClickEvent event = new InventoryClickEvent(player(server, w[1]).getOpenInventory(), Integer.parseInt(w[2]));
                server.getPluginManager().callEvent(event);
                server.print("Click on slot " + w[2] + (event.isCancelled() ? " cancelled" : " allowed"));
            }
            case "close" -> player(server, w[1]).closeInventory();
            case "packets" -> server.received(player(server, w[1])).forEach(p -> server.print(p.toString()));
            default -> {
                if (line.startsWith("/")) {
                    server.dispatch(server.getConsoleSender(), line);
                } else {
                    server.print("Unknown console line: " + line);
                }
            }
        }
        return true;
    }

    private static Player player(StandInServer server, String name) {
        Player p = server.getPlayer(name);
        if (p == null) {
            throw new IllegalArgumentException("no player " + name);
        }
        return p;
    }

    private static double d(String s) { return Double.parseDouble(s); }

    /** Prints the player's open chest slot by slot: material, name and lore as plain text. */
    private static void printTop(StandInServer server, Player player) {
        Inventory top = player.getOpenInventory().getTopInventory();
        server.print("Open: " + top);
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (item == null) {
                continue;
            }
            ItemMeta meta = item.getItemMeta();
            StringBuilder text = new StringBuilder(slot + ": " + item.getType());
            if (meta != null && meta.hasDisplayName()) {
                text.append(" '").append(Things.plain(meta.displayName())).append("'");
            }
            if (meta != null && meta.hasLore()) {
                meta.lore().forEach(l -> text.append(" | ").append(Things.plain(l)));
            }
            server.print(text.toString());
        }
    }
}
