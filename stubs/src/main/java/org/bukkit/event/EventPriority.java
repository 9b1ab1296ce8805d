// Stand-in for the Bukkit API's handler priorities, called in this order.
package org.bukkit.event;

public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
