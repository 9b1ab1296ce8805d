// Stand-in host side of Paper's lifecycle event manager: one per plug-in, fired by the host.
package standin.paper;

import java.util.ArrayList;
import java.util.List;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEvent;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import io.papermc.paper.plugin.lifecycle.event.handler.LifecycleEventHandler;
import io.papermc.paper.plugin.lifecycle.event.registrar.ReloadableRegistrarEvent;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import org.bukkit.plugin.Plugin;

/**
 * Keeps a plug-in's COMMANDS handlers, in the order registered, and runs them when the host
 * (re)builds its commands.
 */
public class StandInLifecycleManager implements LifecycleEventManager<Plugin> {

    private final List<LifecycleEventHandler<? super ReloadableRegistrarEvent<Commands>>> commandHandlers = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <E extends LifecycleEvent> void registerEventHandler(LifecycleEventType<? extends E> eventType,
            LifecycleEventHandler<? super E> eventHandler) {
        if (eventType != LifecycleEvents.COMMANDS) {
            throw new IllegalArgumentException("The stand-in host has no lifecycle event " + eventType.name());
        }
        // COMMANDS's events are ReloadableRegistrarEvent<Commands>, so E is that type here.
        commandHandlers.add((LifecycleEventHandler<? super ReloadableRegistrarEvent<Commands>>) eventHandler);
    }

    /**
     * Runs every COMMANDS handler with an event whose registrar is the given commands.
     */
    public void fireCommands(StandInCommands commands) {
        ReloadableRegistrarEvent<Commands> event = () -> commands;
        for (LifecycleEventHandler<? super ReloadableRegistrarEvent<Commands>> handler : commandHandlers) {
            handler.run(event);
        }
    }
}
