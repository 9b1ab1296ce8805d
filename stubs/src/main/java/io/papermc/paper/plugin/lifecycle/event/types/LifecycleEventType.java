// Stand-in for Paper's LifecycleEventType (stubs/: Paper's API is not served here).
package io.papermc.paper.plugin.lifecycle.event.types;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEvent;

/**
 * Names a lifecycle event whose handlers receive an E.
 */
public interface LifecycleEventType<E extends LifecycleEvent> {

    String name();
}
