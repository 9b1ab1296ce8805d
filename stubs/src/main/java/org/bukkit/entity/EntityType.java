// Stand-in for the Bukkit API's entity types: each with the interfaces its entities have.
package org.bukkit.entity;

import org.bukkit.entity.minecart.HopperMinecart;

public enum EntityType {
    /**
     * Several types map to plain Monster here; Bukkit gives each its own interface, such as
     * Zombie.
     */
    PLAYER(Player.class), ITEM(Item.class), ZOMBIE(Monster.class), SKELETON(Monster.class), CREEPER(Monster.class),
    SPIDER(Monster.class), ELDER_GUARDIAN(ElderGuardian.class), COW(Cow.class), PIG(Pig.class), CHICKEN(Chicken.class),
    SHEEP(Sheep.class), HORSE(Horse.class), WOLF(Wolf.class), VILLAGER(Villager.class), ARMOR_STAND(ArmorStand.class),
    ITEM_FRAME(ItemFrame.class), MINECART(Minecart.class), HOPPER_MINECART(HopperMinecart.class), BOAT(Boat.class),
    ARROW(Arrow.class), SNOWBALL(Snowball.class), FIREWORK_ROCKET(Firework.class), TRIDENT(Trident.class);

    private final Class<? extends Entity> entityClass;

    EntityType(Class<? extends Entity> entityClass) { this.entityClass = entityClass; }

    public Class<? extends Entity> getEntityClass() { return entityClass; }
}
