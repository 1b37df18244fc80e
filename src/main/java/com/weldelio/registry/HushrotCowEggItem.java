/*
 * Spawns a HushrotCow where a block is clicked, then shows particles, plays a sound and uses up
 * one item unless the player's ability flag prevents it. The entity type is read from
 * HushrotCowContent.TYPE, so the item returns FAIL until that field is set. Any throwable is
 * caught and turned into FAIL.
 */
package com.weldelio.registry;

import com.weldelio.entity.HushrotCow;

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

public class HushrotCowEggItem extends Item {
    public HushrotCowEggItem(Item.Properties eonP) {
        super(eonP);
    }

    public static final String EON_C163_EGGI = "EONC177EGGI";

    @Override
    public InteractionResult m_6225_(UseOnContext eonCtx) {
        try {
            Level eonL = eonCtx.m_43725_();
            // When this level check is true, the method returns at once, so none of the spawning
            // below runs on that side.
            if (eonL.m_5776_()) return InteractionResult.m_19078_(true);

            ItemStack eonSt = eonCtx.m_43722_();
            if (HushrotCowContent.TYPE == null) return InteractionResult.FAIL;

            // Spawn inside the clicked block if it is passable, otherwise on the clicked face
            BlockPos eonP = eonCtx.m_8083_();
            if (!eonL.m_8055_(eonP).m_60812_(eonL, eonP).m_83281_()) {
                eonP = eonP.m_121945_(eonCtx.m_43719_());
            }

            Entity eonE = HushrotCowContent.TYPE.m_20615_(eonL);
            // The pattern check also rejects a null result, so it returns FAIL instead of failing
            // on a cast.
            if (!(eonE instanceof HushrotCow eonM)) return InteractionResult.FAIL;

            // Centres the cow on the block: a target at (10, 64, -3) gives (10.5, 64, -2.5). The
            // yaw is a random value times 360, and the pitch is 0.
            eonM.m_7678_(eonP.m_123341_() + 0.5, eonP.m_123342_(), eonP.m_123343_() + 0.5, eonL.f_46441_.m_188501_() * 360.0F, 0.0F);
            eonM.m_21530_();
            eonL.m_7967_(eonM);

            // Particles are sent only through a ServerLevel: 12 of them, spread around a point 0.2
            // above the base of the target.
            if (eonL instanceof ServerLevel) {
                ((ServerLevel) eonL).m_8767_(ParticleTypes.f_123759_, eonP.m_123341_() + 0.5, eonP.m_123342_() + 0.2,
                        eonP.m_123343_() + 0.5, 12, 0.25, 0.15, 0.25, 0.02);
            }

            eonL.m_6263_(null, eonP.m_123341_() + 0.5, eonP.m_123342_(), eonP.m_123343_() + 0.5,
                    SoundEvents.f_11752_, SoundSource.NEUTRAL, 0.9F, 1.0F);

            Player eonPl = eonCtx.m_43723_();
            // One item is removed when there is no player, or when the player's f_35937_ ability
            // flag is false.
            if (eonPl == null || !eonPl.m_150110_().f_35937_) eonSt.m_41774_(1);

            return InteractionResult.m_19078_(false);
        } catch (Throwable eonT) {
            return InteractionResult.FAIL;
        }
    }
}
