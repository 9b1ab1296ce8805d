// Stand-in host: plug-ins by name and event dispatch by @EventHandler priority and ignoreCancelled.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInPluginManager implements PluginManager {
    private final StandInServer server;
    final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Set<String> enabledBuiltIns = new HashSet<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    private record Handler(Class<? extends Event> type, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
    }

    StandInPluginManager(StandInServer server) { this.server = server; }

    /** A plug-in the host itself stands in for (ProtocolLib, PlaceholderAPI), reported enabled. */
    void addBuiltIn(String name) { enabledBuiltIns.add(name); }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new HashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            method.setAccessible(true);
            EventExecutor executor = (l, e) -> {
                try {
                    method.invoke(l, e);
                } catch (InvocationTargetException | IllegalAccessException ex) {
                    throw new EventException(ex instanceof InvocationTargetException ite ? ite.getCause() : ex);
                }
            };
            registerEvent(method.getParameterTypes()[0].asSubclass(Event.class), listener, annotation.priority(), executor, plugin, annotation.ignoreCancelled());
        }
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        // The handler is added even when the plug-in is not enabled, whereas Bukkit's
        // registerEvent and registerEvents throw IllegalPluginAccessException for a disabled
        // plug-in.
        handlers.add(new Handler(event, listener, priority, executor, plugin, ignoreCancelled));
    }

    public void unregister(Listener listener) { handlers.removeIf(h -> h.listener == listener); }

    @Override
    public void callEvent(Event event) {
        List<Handler> order = new ArrayList<>(handlers);
        order.sort(Comparator.comparing(Handler::priority));
        for (Handler h : order) {
            // Each concrete event type has its own handler list, as on a server: a BlockSpreadEvent
            // does not reach BlockFormEvent or BlockGrowEvent handlers.
            boolean listed = Modifier.isAbstract(h.type.getModifiers()) ? h.type.isInstance(event) : h.type == event.getClass();
            if (!listed || !h.plugin.isEnabled()) {
                continue;
            }
            if (h.ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                h.executor.execute(h.listener, event);
            } catch (EventException | RuntimeException e) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + h.plugin.getName(), e.getCause() != null ? e.getCause() : e);
            }
        }
    }

    @Override
    public Plugin getPlugin(String name) { return plugins.get(name); }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin p = plugins.get(name);
        // A built-in name reports enabled here even though getPlugin returns null for it, whereas
        // on a server isPluginEnabled(name) is true only for a plug-in that getPlugin finds.
        return enabledBuiltIns.contains(name) || (p != null && p.isEnabled());
    }

    @Override
    public boolean isPluginEnabled(Plugin plugin) { return plugin != null && plugin.isEnabled(); }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            ((JavaPlugin) plugin).setEnabled(false);
            // The event is fired after setEnabled(false), so the isEnabled check in callEvent
            // skips this plug-in's own handlers; Bukkit fires PluginDisableEvent before disabling,
            // so those handlers receive it there.
            callEvent(new PluginDisableEvent(plugin));
            server.getScheduler().cancelTasks(plugin);
            handlers.removeIf(h -> h.plugin == plugin);
        }
    }
}
