package me.rrs.serverbooster.util;

import java.lang.reflect.Method;

import org.bukkit.Bukkit;

public class TickUtils {

    private static Method bukkitCurrentTick;
    private static Method serverCurrentTick;

    // getCurrentTick is not available on every server implementation, so it is looked up reflectively
    static {
        try { bukkitCurrentTick = Bukkit.class.getMethod("getCurrentTick"); } catch (Exception ignored) {}
        try { serverCurrentTick = Bukkit.getServer().getClass().getMethod("getCurrentTick"); } catch (Exception ignored) {}
    }

    public static long getCurrentTick() {
        if (bukkitCurrentTick != null) {
            try { return ((Number) bukkitCurrentTick.invoke(null)).longValue(); } catch (Exception ignored) {}
        }
        if (serverCurrentTick != null) {
            try { return ((Number) serverCurrentTick.invoke(Bukkit.getServer())).longValue(); } catch (Exception ignored) {}
        }
        // Fallback: approximate the tick count from wall-clock time at 50 ms per tick
        return System.currentTimeMillis() / 50L;
    }
}
