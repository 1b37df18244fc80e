/*
 * Spawns a guardian from an item used on a block: it picks a spawn position, creates the entity
 * from the shared registered type, places it and adds it to the level, shows effects there, then
 * shrinks the stack. The failure results return before anything is spawned or used up.
 */
package com.weldelio.registry;

import com.weldelio.entity.SilenceIronGuardian;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class SilenceIronGuardianEggItem extends Item {
    public static final String EON_C195_SIGE = "EONC177SIGE";
    public SilenceIronGuardianEggItem(Properties p) { super(p); }

    @Override
    public InteractionResult m_6225_(UseOnContext c) {
        try {
            Level l = c.m_43725_();
            if (l.m_5776_()) return InteractionResult.m_19078_(true);
            ItemStack st = c.m_43722_();
            // Fails while the shared type is unset, so nothing is created or consumed.
            if (SilenceIronGuardianContent.TYPE == null) return InteractionResult.FAIL;
            BlockPos p = c.m_8083_();
            // Spawn on the clicked face when the clicked block is solid
            if (!l.m_8055_(p).m_60812_(l, p).m_83281_()) p = p.m_121945_(c.m_43719_());
            Entity e = SilenceIronGuardianContent.TYPE.m_20615_(l);
            if (!(e instanceof SilenceIronGuardian g)) return InteractionResult.FAIL;
            // Centers the entity on the block (block x 4 gives 4.5) and turns it to a random yaw
            // scaled by 360 degrees.
            g.m_7678_(p.m_123341_() + 0.5, p.m_123342_(), p.m_123343_() + 0.5, l.f_46441_.m_188501_() * 360.0F, 0.0F);
            g.m_21530_();
            l.m_7967_(g);
            if (l instanceof ServerLevel sl) {
                // Only a server level gets the 12 particles, 0.2 above the spawn height.
                sl.m_8767_(ParticleTypes.f_123759_, p.m_123341_() + 0.5, p.m_123342_() + 0.2, p.m_123343_() + 0.5, 12, 0.25, 0.15, 0.25, 0.02);
            }
            l.m_6263_(null, p.m_123341_() + 0.5, p.m_123342_(), p.m_123343_() + 0.5, net.minecraft.sounds.SoundEvents.f_11752_, net.minecraft.sounds.SoundSource.NEUTRAL, 0.9F, 1.0F);
            Player pl = c.m_43723_();
            // One item is used up unless a player is present with that ability flag set.
            if (pl == null || !pl.m_150110_().f_35937_) st.m_41774_(1);
            return InteractionResult.m_19078_(false);
        } catch (Throwable t) {
            throw t;
        }
    }
}
