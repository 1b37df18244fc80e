/*
 * Item whose use-on-block handler builds a HushrotSheep from HushrotSheepContent.TYPE, centres it
 * on the clicked block or its neighbour on the clicked face, adds it to the level, then emits
 * particles and a sound and may shrink the held stack.
 */
package com.weldelio.registry;

import com.weldelio.entity.HushrotSheep;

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

/// Hushrot Sheep spawn egg.
/// => Right-clicking a block spawns a Hushrot Sheep there.
public class HushrotSheepEggItem extends Item {

    public static final String EON_C175_EGGI = "EONC177SHEEPEGGI";

    public HushrotSheepEggItem(Item.Properties eonP) { super(eonP); }

    @Override
    public InteractionResult m_6225_(UseOnContext eonCtx175) {
        try {
            Level eonL = eonCtx175.m_43725_();
            // When the level's m_5776_ check is true, the method returns early without spawning
            // anything.
            if (eonL.m_5776_()) return InteractionResult.m_19078_(true);

            ItemStack eonSt = eonCtx175.m_43722_();
            if (HushrotSheepContent.TYPE == null) return InteractionResult.FAIL;

            BlockPos eonP = eonCtx175.m_8083_();
            // When the m_83281_ test on the clicked block's shape fails, the spawn position steps
            // one block out through the clicked face.
            if (!eonL.m_8055_(eonP).m_60812_(eonL, eonP).m_83281_()) {
                eonP = eonP.m_121945_(eonCtx175.m_43719_());
            }

            Entity eonE175 = HushrotSheepContent.TYPE.m_20615_(eonL);
            // A null result or a non-HushrotSheep entity gives FAIL before anything is added to
            // the level.
            if (!(eonE175 instanceof HushrotSheep)) return InteractionResult.FAIL;

            HushrotSheep eonM = (HushrotSheep) eonE175;
            // Adding 0.5 to x and z centres the sheep, so block (4, 64, -3) gives (4.5, 64, -2.5);
            // yaw is a random value scaled by 360.
            eonM.m_7678_(eonP.m_123341_() + 0.5, eonP.m_123342_(), eonP.m_123343_() + 0.5,
                eonL.f_46441_.m_188501_() * 360.0F, 0.0F);
            eonM.m_21530_();
            eonL.m_7967_(eonM);

            // Spawn particles and sound.
            if (eonL instanceof ServerLevel) {
                ((ServerLevel) eonL).m_8767_(
                    ParticleTypes.f_123759_,
                    eonP.m_123341_() + 0.5, eonP.m_123342_() + 0.2, eonP.m_123343_() + 0.5,
                    12, 0.25, 0.15, 0.25, 0.02);
            }
            eonL.m_6263_(null, eonP.m_123341_() + 0.5, eonP.m_123342_(), eonP.m_123343_() + 0.5,
                SoundEvents.f_11752_, SoundSource.NEUTRAL, 0.9F, 1.0F);

            Player eonPl = eonCtx175.m_43723_();
            // With no player the stack always shrinks by one; with a player it shrinks only when
            // f_35937_ is false.
            if (eonPl == null || !eonPl.m_150110_().f_35937_) eonSt.m_41774_(1);

            return InteractionResult.m_19078_(false);
        } catch (Throwable eonT) {
            return InteractionResult.FAIL;
        }
    }
}
