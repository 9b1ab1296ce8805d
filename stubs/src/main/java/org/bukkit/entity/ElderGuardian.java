// Stand-in for the Bukkit API's elder guardian.
package org.bukkit.entity;

public interface ElderGuardian extends Monster {
}
