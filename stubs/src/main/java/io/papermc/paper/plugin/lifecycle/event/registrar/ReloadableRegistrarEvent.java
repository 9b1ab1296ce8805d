// Stand-in for Paper's ReloadableRegistrarEvent (stubs/: Paper's API is not served here).
package io.papermc.paper.plugin.lifecycle.event.registrar;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEvent;

/**
 * A lifecycle event that hands its handlers a registrar, fired again whenever what it registers is
 * rebuilt.
 */
public interface ReloadableRegistrarEvent<R> extends LifecycleEvent {

    R registrar();
}
