// Stand-in for the Bukkit API's statistics: the one the plug-in reads.
package org.bukkit;

public enum Statistic { TIME_SINCE_REST }
