// Stand-in for the Bukkit API's base event; the server's plug-in manager dispatches it by type.
package org.bukkit.event;

public abstract class Event {
    boolean cancelled;

    public String getEventName() { return getClass().getSimpleName(); }
}
