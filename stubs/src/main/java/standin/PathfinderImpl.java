// Stand-in for Paper's mob pathfinder: a path is the line of points a block apart from the mob to the target; moving follows it.
package standin;

import java.util.ArrayList;
import java.util.List;

import com.destroystokyo.paper.entity.Pathfinder;
import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;

public class PathfinderImpl implements Pathfinder {
    private final Mob mob;
    private PathResult current;

    PathfinderImpl(Mob mob) { this.mob = mob; }

    /** The straight path from the mob to the target, or null when the target is in another world. */
    @Override
    public PathResult findPath(LivingEntity target) {
        Location from = mob.getLocation();
        Location to = target.getLocation();
        if (from.getWorld() != to.getWorld()) {
            return null;
        }
        int steps = (int) Math.ceil(from.distance(to));
        List<Location> points = new ArrayList<>();
        for (int i = 0; i <= steps; i++) {
            double f = steps == 0 ? 1 : (double) i / steps;
            points.add(new Location(from.getWorld(), from.getX() + (to.getX() - from.getX()) * f,
                    from.getY() + (to.getY() - from.getY()) * f, from.getZ() + (to.getZ() - from.getZ()) * f));
        }
        return new Path(points);
    }

    /** The mob takes the path as the one it follows. */
    @Override
    public boolean moveTo(PathResult path) {
        current = path;
        return path != null;
    }

    @Override
    public PathResult getCurrentPath() { return current; }

    /** A found path: its points from the start to the end. */
    public record Path(List<Location> points) implements PathResult {
        @Override
        public Location getFinalPoint() { return points.get(points.size() - 1).clone(); }
    }
}
