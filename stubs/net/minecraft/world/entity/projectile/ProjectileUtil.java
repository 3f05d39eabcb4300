// Stand-in for Minecraft's ProjectileUtil: the nearest entity a line segment passes through.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class ProjectileUtil {
    public static @Nullable EntityHitResult m_37304_(Level level, Entity shooter, Vec3 from, Vec3 to, AABB area, Predicate<Entity> filter) { // getEntityHitResult
        EntityHitResult best = null;
        double bestDist = Double.MAX_VALUE;
        for (Entity e : level.getEntities(shooter, area, filter)) {
            // A grown box already holding the start hits at distance zero here; Minecraft's clip
            // misses it.
            var hit = e.m_20191_().m_82400_(0.3).clip(from, to);
            if (hit.isPresent() && from.distanceToSqr(hit.get()) < bestDist) {
                bestDist = from.distanceToSqr(hit.get());
                best = new EntityHitResult(e, hit.get());
            }
        }
        return best;
    }
}
