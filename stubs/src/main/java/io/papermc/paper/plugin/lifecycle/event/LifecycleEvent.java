// Stand-in for Paper's LifecycleEvent (stubs/: Paper's API is not served here).
package io.papermc.paper.plugin.lifecycle.event;

/**
 * Marks an event of a plug-in's lifecycle.
 */
public interface LifecycleEvent {
}
