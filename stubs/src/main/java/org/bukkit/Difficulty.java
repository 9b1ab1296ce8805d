// Stand-in for the Bukkit API's difficulty levels.
package org.bukkit;

public enum Difficulty { PEACEFUL, EASY, NORMAL, HARD }
