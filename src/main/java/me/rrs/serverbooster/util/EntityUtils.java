package me.rrs.serverbooster.util;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Set;

import me.rrs.serverbooster.BoosterCore;
import me.rrs.serverbooster.manager.EntityLimiterManager;
import me.rrs.serverbooster.model.EntityLimit;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Animals;
import org.bukkit.entity.ElderGuardian;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Horse;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sittable;
import org.bukkit.entity.Tameable;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;

/**
 * Static utility class for entity-related checks.
 * 
 * This class provides stateless methods for the entity limiter
 * system. Configuration is read through the plugin instance passed in
 * as a parameter.
 * 
 * Performance Considerations:
 * - Uses early-exit checks to avoid unnecessary processing
 * 
 */
public class EntityUtils {

    // -------------------------------------------------------------------------
    // Static Sets and Maps (initialized once)
    // -------------------------------------------------------------------------

    private static final Set<EntityType> EXEMPT_ENTITY_TYPES = EnumSet.of(EntityType.PLAYER, EntityType.ITEM);

    /**
     * Filled once by substring match on material names, so anything containing GOLD, IRON and so
     * on counts, including tools and blocks.
     */
    private static final Set<Material> VALUABLE_MATERIALS = EnumSet.noneOf(Material.class);

    static {
        for (Material mat : Material.values()) {
            String name = mat.name();
            if (name.contains("ORE") || name.contains("DIAMOND") || name.contains("INGOT") ||
                    name.contains("GOLD") || name.contains("IRON") || name.contains("EMERALD") ||
                    name.contains("NETHERITE")) {
                VALUABLE_MATERIALS.add(mat);
            }
        }
    }

    // -------------------------------------------------------------------------
    // Validation Methods
    // -------------------------------------------------------------------------

    /**
     * Checks if an entity is eligible for limiter processing.
     * 
     * 
     * @param plugin The plugin instance to access configuration
     * @param entity The entity to check.
     * @return {@code true} if the entity can be processed by the limiter.
     */
    public static boolean isLimitable(BoosterCore plugin, Entity entity) {
        // Defaults to checking the world, with the ignoreExemptList flag off.
        return isLimitable(plugin, entity, false, true);
    }

    /**
     * Checks if an entity is eligible for limiter processing with full options.
     * 
     * @param plugin           The plugin instance to access configuration
     * @param entity           The entity to check.
     * @param ignoreExemptList Currently unused.
     * @param checkWorld       If true, validates the entity's world is enabled.
     * @return `true` if the entity can be processed by the limiter.
     */
    public static boolean isLimitable(BoosterCore plugin, Entity entity, boolean ignoreExemptList, boolean checkWorld) {
        // World check comes first so disabled worlds skip the type check entirely.
        if (checkWorld && !isWorldEnabled(plugin, entity.getWorld())) {
            return false;
        }

        // Players and dropped items are never limitable.
        return !EXEMPT_ENTITY_TYPES.contains(entity.getType());
    }

    /**
     * Checks if a world is enabled for entity limiting.
     * 
     * @param plugin The plugin instance to access configuration
     * @param world  The world to check.
     * @return {@code true} if the world is configured for limiting.
     */
    public static boolean isWorldEnabled(BoosterCore plugin, World world) {
        // The world name is lowercased, so the allowed-world set must hold lowercase names to
        // match.
        return plugin.getEntityLimiterManager().getAllowedWorlds().contains(world.getName().toLowerCase());
    }

    /**
     * Checks if an entity has special characteristics that exempt it from limiting.
     * 
     * Checks: custom names, leashing, riding, invulnerability, elder guardians,
     * pets, sitting, saddles, armor.
     * 
     * @param plugin The plugin instance to access configuration
     * @param entity The entity to check.
     * @return {@code true} if the entity has special characteristics.
     */
    public static boolean isSpecial(BoosterCore plugin, Entity entity) {
        // Named entities are never purged
        if (entity.getCustomName() != null) {
            return true;
        }

        // Leashed entities
        if (entity instanceof LivingEntity && ((LivingEntity) entity).isLeashed()) {
            return true;
        }

        // Entities riding a vehicle
        if (entity.getVehicle() != null) {
            return true;
        }

        // Invulnerable entities
        if (entity.isInvulnerable()) {
            return true;
        }

        // Elder guardians
        if (entity instanceof ElderGuardian) {
            return true;
        }

        // Tamed animals
        if (entity instanceof Tameable && ((Tameable) entity).isTamed()) {
            return true;
        }

        // Sitting entities
        try {
            // Sittable can be missing on older servers; the NoClassDefFoundError catch then skips
            // only this check.
            if (plugin.getEntityLimiterManager().isKeepSittingEntitiesEnabled()
                    && entity instanceof Sittable
                    && ((Sittable) entity).isSitting()) {
                return true;
            }
        } catch (NoClassDefFoundError ignored) {
            // Sittable not available in older versions
        }

        // Horses with saddles
        if (entity instanceof Horse) {
            Horse horse = (Horse) entity;
            ItemStack saddle = horse.getInventory().getSaddle();
            if (saddle != null && saddle.getType() != Material.AIR) {
                return true;
            }
        }

        // Armored mobs
        if (entity instanceof LivingEntity) {
            LivingEntity living = (LivingEntity) entity;
            // A single non-generic armor piece is enough to protect the mob; plain armor does not.
            for (ItemStack armor : living.getEquipment().getArmorContents()) {
                if (armor != null && armor.getType() != Material.AIR && !isGenericItem(armor)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Checks if an entity meets the minimum age requirement.
     * 
     * Age is tracked differently for animals vs other entities:
     * - Animals: Uses `Ageable.getAge()` (negative until adult)
     * - Others: Uses `Entity.getTicksLived()`
     * 
     * Unless relative age is enabled, the age is converted from ticks
     * to seconds before comparison.
     * 
     * @param plugin The plugin instance to access configuration
     * @param entity The entity to check.
     * @param minAge The minimum age in seconds (or raw value if relative age is enabled).
     * @return {@code true} if the entity is old enough.
     */
    public static boolean isOldEnough(BoosterCore plugin, Entity entity, int minAge) {
        // Any value of -1 or lower turns the age check off.
        if (minAge <= -1) {
            return true; // Age checking disabled
        }

        EntityLimiterManager manager = plugin.getEntityLimiterManager();
        long age = entity.getTicksLived();

        // Handle breeding age for animals
        if (entity instanceof Animals) {
            Animals animal = (Animals) entity;
            // For animals the breeding age replaces ticks lived, so babies have a negative age and
            // fail any minimum of zero or more.
            age = animal.getAge();
        }

        // Convert to seconds unless relative age is enabled
        if (!manager.isRelativeAgeEnabled()) {
            // 20 ticks per second, so 1200 ticks become 60.
            age /= 20L;
        }

        return age >= minAge;
    }

    // -------------------------------------------------------------------------
    // Query Methods
    // -------------------------------------------------------------------------

    /**
     * Gets the entity being looked at by a player (within 8 blocks).
     * 
     * Uses ray tracing for accurate target detection.
     * 
     * @param player The player to check.
     * @return The target entity, or {@code null} if none found.
     */
    public static Entity getTargetEntity(Player player) {
        // The ray reaches 8 blocks, and the 0.8 ray size widens the hit box so near misses still
        // count. The ray starts inside the player's own widened box, so the player is filtered out.
        RayTraceResult result = player.getWorld().rayTraceEntities(
                player.getEyeLocation(),
                player.getEyeLocation().getDirection(),
                8.0,
                0.8, // Ray size for better accuracy
                entity -> !entity.equals(player));

        return (result != null) ? result.getHitEntity() : null;
    }

    /**
     * Counts entities in a chunk that match eligibility criteria.
     * 
     * Returns a map with entity type counts plus an "All" total.
     * 
     * 
     * @param plugin The plugin instance to access configuration
     * @param chunk  The chunk to count entities in.
     * @return A map of entity type names to counts, including "All" total.
     */
    public static HashMap<String, Integer> countEntitiesInChunk(BoosterCore plugin, Chunk chunk) {
        HashMap<String, Integer> counts = new HashMap<>();
        counts.put("All", 0);

        for (Entity entity : chunk.getEntities()) {
            // Dead entities are skipped, and the world is not rechecked here.
            if (entity.isDead() || !isLimitable(plugin, entity, true, false)) {
                continue;
            }

            EntityLimit limit = plugin.getEntityLimiterManager().getEntityLimit(entity);

            // Entities younger than their limit's age are left out of both their own key and the
            // "All" total.
            if (isOldEnough(plugin, entity, limit.getAge())) {
                counts.merge(limit.getLimitKey(), 1, (a, b) -> a + b);
                counts.merge("All", 1, (a, b) -> a + b);
            }
        }

        return counts;
    }

    /**
     * Counts entities within a square radius of a location.
     * 
     * 
     * @param plugin The plugin instance to access configuration
     * @param center The center entity for distance reference.
     * @param radius The search radius in blocks.
     * @return A map of entity type names to counts, including "All" total.
     */
    public static HashMap<String, Integer> countEntitiesInRadius(BoosterCore plugin, Entity center, int radius) {
        return countEntitiesInRadius(plugin, center.getLocation(), radius);
    }

    /**
     * Counts entities within a square radius of a location.
     * 
     * 
     * @param plugin The plugin instance to access configuration
     * @param center The center point.
     * @param radius The search radius in blocks.
     * @return A map of entity type names to counts, including "All" total.
     */
    public static HashMap<String, Integer> countEntitiesInRadius(BoosterCore plugin, Location center, int radius) {
        HashMap<String, Integer> counts = new HashMap<>();
        counts.put("All", 0);

        // Snap to grid for chunk-like behavior
        center = getGridCenter(plugin, center, radius);

        // The half-extents equal the radius, so the box is twice the radius wide, centered on the
        // cell.
        Collection<Entity> nearby = center.getWorld().getNearbyEntities(center, radius, radius, radius);

        for (Entity entity : nearby) {
            if (entity.isDead() || !isLimitable(plugin, entity, true, false)) {
                continue;
            }

            EntityLimit limit = plugin.getEntityLimiterManager().getEntityLimit(entity);

            if (!isOldEnough(plugin, entity, limit.getAge())) {
                continue;
            }

            counts.merge(limit.getLimitKey(), 1, (a, b) -> a + b);
            counts.merge("All", 1, (a, b) -> a + b);
        }

        return counts;
    }

    /**
     * Counts all limitable entities in an entire world.
     * 
     * Use sparingly as this iterates all entities in the world.
     * 
     * 
     * @param plugin The plugin instance to access configuration
     * @param world The world to count entities in.
     * @return A map of entity type names to counts.
     */
    public static HashMap<String, Integer> countEntitiesInWorld(BoosterCore plugin, World world) {
        HashMap<String, Integer> counts = new HashMap<>();
        counts.put("All", 0);

        for (Entity entity : world.getEntities()) {
            if (entity.isDead() || !isLimitable(plugin, entity, true, false)) {
                continue;
            }

            EntityLimit limit = plugin.getEntityLimiterManager().getEntityLimit(entity);

            // Unlike the chunk and radius counts, this total ignores the age limit.
            counts.merge(limit.getLimitKey(), 1, (a, b) -> a + b);
            counts.merge("All", 1, (a, b) -> a + b);
        }

        return counts;
    }

    // -------------------------------------------------------------------------
    // Item Helpers
    // -------------------------------------------------------------------------

    /**
     * Checks if an item is a "generic" item that doesn't make an entity special.
     * 
     * Generic items:
     * - Have no display name or lore
     * - Have no enchantments
     * - Are not valuable materials (ores, gems)
     * 
     * This allows dropped items and common equipment without blocking purging.
     * 
     * @param item The item to check (must not be null).
     * @return {@code true} if the item is generic, {@code false} if it's special.
     */
    public static boolean isGenericItem(ItemStack item) {
        // Check for custom metadata
        if (item.hasItemMeta()) {
            // A custom name or lore makes the item special even if its material is common.
            if (item.getItemMeta().hasDisplayName() || item.getItemMeta().hasLore()) {
                return false;
            }
        }

        // Check for enchantments
        if (!item.getEnchantments().isEmpty()) {
            return false;
        }

        // Check for valuable materials
        return !VALUABLE_MATERIALS.contains(item.getType());
    }

    // -------------------------------------------------------------------------
    // Grid/Location Helpers
    // -------------------------------------------------------------------------

    /**
     * Snaps a location to a grid based on the check radius.
     * 
     * This creates consistent "chunk-like" boundaries for entity counting,
     * ensuring entities near each other are checked together.
     * 
     * @param plugin The plugin instance to access configuration
     * @param loc    The location to snap.
     * @param radius The grid size (typically the check radius).
     * @return A new location at the center of the grid cell.
     */
    public static Location getGridCenter(BoosterCore plugin, Location loc, int radius) {
        // -1 means the configured check radius; a radius of 0 would make the divisions below
        // infinite or NaN.
        if (radius == -1) {
            radius = plugin.getEntityLimiterManager().getCheckRadius();
        }

        // floor keeps negative coordinates in the right cell: with radius 16, x = -1 gives cell
        // -1, not 0.
        int gridX = (int) Math.floor(loc.getBlockX() / (double) radius);
        int gridZ = (int) Math.floor(loc.getBlockZ() / (double) radius);

        // Cell 2 with radius 16 gives center x 40.0; the Y coordinate is kept from the input.
        double centerX = gridX * radius + (radius / 2.0);
        double centerZ = gridZ * radius + (radius / 2.0);

        return new Location(loc.getWorld(), centerX, loc.getY(), centerZ);
    }

    /**
     * Gets the nearest player to a location within a radius.
     * 
     * @param loc    The location to check from.
     * @param radius The maximum distance to search.
     * @return The nearest player, or {@code null} if none found.
     */
    public static Player getNearestPlayer(Location loc, int radius) {
        // -1 marks that no player has been found yet.
        double nearestDistanceSq = -1;
        Player nearestPlayer = null;

        for (Player player : loc.getWorld().getPlayers()) {
            if (!player.getWorld().equals(loc.getWorld())) {
                continue;
            }

            double distanceSq = player.getLocation().distanceSquared(loc);

            // The radius is compared squared to avoid a square root; very large radii overflow the
            // int product.
            if (distanceSq <= radius * radius &&
                    (nearestDistanceSq == -1 || distanceSq < nearestDistanceSq)) {
                nearestDistanceSq = distanceSq;
                nearestPlayer = player;
            }
        }

        return nearestPlayer;
    }
}
