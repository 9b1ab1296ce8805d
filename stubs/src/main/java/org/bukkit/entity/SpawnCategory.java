// Stand-in for the Bukkit API's spawn categories.
package org.bukkit.entity;

public enum SpawnCategory { MONSTER, ANIMAL, WATER_ANIMAL, WATER_AMBIENT, WATER_UNDERGROUND_CREATURE, AMBIENT, AXOLOTL, MISC }
