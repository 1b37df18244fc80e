/*
 * Collects the living entities caught by a slanted rectangular sweep that runs length blocks along
 * dir, spans halfWidth to each side and halfHeight around a plane tilted by slantTan per block. A
 * padded box query finds candidates, and each one is then projected onto the sweep's axes and kept
 * only if it fits all three limits.
 */
package com.weldelio.combat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class EonSweepHit {

    private EonSweepHit() {}

    public static final String EONM271_SWEEP = "EONM271SWEEP";

    public static List<LivingEntity> sweep(LivingEntity self,
            Vec3 origin, Vec3 dir, double length,
            double halfWidth, double halfHeight, double slantTan) {
        List<LivingEntity> hits = new ArrayList<>();
        try {
            if (self == null || origin == null || dir == null) return hits;
            Vec3 d = dir.m_82541_();
            Vec3 up = new Vec3(0, 1, 0);
            Vec3 side = d.m_82537_(up);
            // When dir is vertical its cross product with up is near zero, so a fixed x axis
            // serves as the side direction.
            if (side.m_82556_() < 1.0e-6) side = new Vec3(1, 0, 0);
            side = side.m_82541_();
            // normal is perpendicular to both d and side, so d, side and normal form an
            // orthonormal frame for the projections below.
            Vec3 normal = side.m_82537_(d).m_82541_();
            Vec3 end = origin.m_82549_(d.m_82490_(length));
            // The coarse query box is grown by 2 blocks plus the largest slant offset, and each
            // candidate is then tested exactly.
            double slantPad = Math.abs((length + 2) * slantTan);
            AABB box = new AABB(origin, end)
                    .m_82377_(halfWidth + 2 + slantPad, halfHeight + 2 + slantPad, halfWidth + 2 + slantPad);
            List<LivingEntity> all = self.m_9236_().m_45976_(LivingEntity.class, box);
            for (LivingEntity le : all) {
                if (le == self || !le.m_6084_()) continue;
                if (VoidCreature.isVoid(le)) continue;
                AABB bb = le.m_20191_();
                // Each target counts as a sphere of half its largest box size plus 0.05; a 0.6 by
                // 1.8 box gives rr 0.95.
                double rr = Math.max(bb.m_82362_(), Math.max(bb.m_82376_(), bb.m_82385_())) * 0.5 + 0.05;
                Vec3 c = bb.m_82399_();
                Vec3 rel = c.m_82546_(origin);
                double along = rel.m_82526_(d);
                // Centres up to rr behind origin or past the end still count.
                if (along < -rr || along > length + rr) continue;
                double lat = rel.m_82526_(side);
                if (Math.abs(lat) > halfWidth + rr) continue;
                // offset from the slanted sweep plane
                double drop = rel.m_82526_(normal) - (along * slantTan);
                if (Math.abs(drop) > halfHeight + rr) continue;
                hits.add(le);
            }
        } catch (Throwable ignored) {}
        return hits;
    }
}
