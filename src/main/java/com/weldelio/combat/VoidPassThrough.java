/*
 * Turns a living entity's pass-through flag f_19794_ on while its bounding box, stretched along
 * its motion, overlaps a solid block in the VOID tag, and turns it off otherwise. When the flag
 * goes from on to off, the entity is lifted out of any block it is stuck in. eonResetPass clears
 * the flag without that lift.
 */
package com.weldelio.combat;

import com.weldelio.registry.ModBlockTags;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class VoidPassThrough {
    private VoidPassThrough() {}

    public static final String EON_C171_PASS = "EONC177PASS";

    public static void eonUpdatePass171(LivingEntity entity, boolean active) {
        if (entity == null) {
            return;
        }
        if (!active) {
            boolean wasPassing = entity.f_19794_;
            if (entity.f_19794_) entity.f_19794_ = false;
            if (wasPassing) eonEject(entity);
            return;
        }

        Vec3 motion = entity.m_20184_();
        // Stretching the box by the motion vector catches void blocks the entity is about to enter
        // this tick, not only those it already touches.
        AABB scan = entity.m_20191_()
                .m_82363_(motion.f_82479_, motion.f_82480_, motion.f_82481_)
                .m_82400_(0.05);
        int xMin = Mth.m_14107_(scan.f_82288_);
        int yMin = Mth.m_14107_(scan.f_82289_);
        int zMin = Mth.m_14107_(scan.f_82290_);
        int xMax = Mth.m_14107_(scan.f_82291_);
        int yMax = Mth.m_14107_(scan.f_82292_);
        int zMax = Mth.m_14107_(scan.f_82293_);
        boolean passage = false;
        for (BlockPos pos : BlockPos.m_121976_(xMin, yMin, zMin, xMax, yMax, zMax)) {
            BlockState state = entity.m_9236_().m_8055_(pos);
            // A block counts only if it is non-air, in the VOID tag and has a non-empty collision
            // shape. The first match ends the scan.
            if (!state.m_60795_() && state.m_204336_(ModBlockTags.VOID)
                    && !state.m_60812_(entity.m_9236_(), pos).m_83281_()) {
                passage = true;
                break;
            }
        }

        // While grounded inside a passage, downward velocity is zeroed so it cannot carry the
        // entity down through passable blocks.
        if (passage && entity.m_20096_()) {
            Vec3 m = entity.m_20184_();
            if (m.f_82480_ < 0) entity.m_20334_(m.f_82479_, 0.0, m.f_82481_);
        }

        boolean wasPassing = entity.f_19794_;
        if (entity.f_19794_ != passage) entity.f_19794_ = passage;
        if (wasPassing && !passage) eonEject(entity);
    }

    public static void eonResetPass(LivingEntity entity) {
        if (entity != null && entity.f_19794_) entity.f_19794_ = false;
    }

    /**
     * Raises the entity one block at a time, at most six times, stopping as soon as its box has no
     * collisions.
     */
    private static void eonEject(LivingEntity entity) {
        for (int i = 0; i < 6; i++) {
            if (entity.m_9236_().m_45756_(entity, entity.m_20191_())) return;
            entity.m_6034_(entity.m_20185_(), entity.m_20186_() + 1, entity.m_20189_());
        }
    }
}
