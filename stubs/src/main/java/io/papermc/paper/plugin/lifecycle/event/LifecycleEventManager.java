// Stand-in for Paper's LifecycleEventManager (stubs/: Paper's API is not served here).
package io.papermc.paper.plugin.lifecycle.event;

import io.papermc.paper.plugin.lifecycle.event.handler.LifecycleEventHandler;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType;

/**
 * Where a plug-in (the owner O) registers handlers of lifecycle events.
 */
public interface LifecycleEventManager<O> {

    <E extends LifecycleEvent> void registerEventHandler(LifecycleEventType<? extends E> eventType,
            LifecycleEventHandler<? super E> eventHandler);
}
