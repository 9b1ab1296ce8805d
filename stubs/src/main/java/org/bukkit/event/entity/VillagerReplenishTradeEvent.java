// Stand-in for the Bukkit API's villager trade replenish event.
package org.bukkit.event.entity;

import org.bukkit.entity.Villager;
import org.bukkit.event.Cancellable;

public class VillagerReplenishTradeEvent extends EntityEvent implements Cancellable {
    public VillagerReplenishTradeEvent(Villager villager) { super(villager); }
}
