// Stand-in for the Bukkit API's sounds: the ones the plug-in plays.
package org.bukkit;

public enum Sound { UI_BUTTON_CLICK, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_ITEM_PICKUP, BLOCK_NOTE_BLOCK_BASS }
