// Stand-in for the Bukkit API's Cancellable; the flag lives on the event itself.
package org.bukkit.event;

public interface Cancellable {
    default boolean isCancelled() { return ((Event) this).cancelled; }

    default void setCancelled(boolean cancel) { ((Event) this).cancelled = cancel; }
}
