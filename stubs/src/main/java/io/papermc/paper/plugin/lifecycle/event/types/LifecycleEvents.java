// Stand-in for Paper's LifecycleEvents (stubs/: Paper's API is not served here).
package io.papermc.paper.plugin.lifecycle.event.types;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEvent;
import io.papermc.paper.plugin.lifecycle.event.registrar.ReloadableRegistrarEvent;

/**
 * The lifecycle events a plug-in can handle; only COMMANDS here.
 */
public final class LifecycleEvents {

    public static final LifecycleEventType<ReloadableRegistrarEvent<Commands>> COMMANDS = new Type<>("commands");

    private LifecycleEvents() {
    }

    private record Type<E extends LifecycleEvent>(String name) implements LifecycleEventType<E> {
    }
}
