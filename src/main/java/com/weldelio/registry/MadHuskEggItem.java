/*
 * Spawns a MadHusk from MadHuskContent.TYPE when the item is used on a block, adds particles and a
 * sound, then takes one item unless the player's ability flag is set. Work happens only on the
 * server. A null TYPE, or an entity that is not a MadHusk, returns FAIL and leaves the stack
 * unchanged.
 */
package com.weldelio.registry;

import com.weldelio.entity.MadHusk;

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

/**
 * 破损者产卵蛋物品。右键方块在面上生成破损者（server），消耗 1（创造豁免）。
 */
public class MadHuskEggItem extends Item {
    public static final String EON_C178_MHEI = "EONC177MHEI";

    public MadHuskEggItem(Properties properties) { super(properties); }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        try {
            Level level = context.m_43725_();
            // The client returns at once, so entity creation and stack changes happen only on the
            // server.
            if (level.m_5776_()) return InteractionResult.m_19078_(true);
            ItemStack stack = context.m_43722_();
            if (MadHuskContent.TYPE == null) return InteractionResult.FAIL;
            BlockPos pos = context.m_8083_();
            // If the clicked block has a non-empty collision shape, the spawn position moves one
            // block toward the clicked face so the husk is not placed inside it; for example,
            // clicking the top of a block at (3,64,5) gives (3,65,5).
            if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_()) {
                pos = pos.m_121945_(context.m_43719_());
            }
            Entity entity = MadHuskContent.TYPE.m_20615_(level);
            if (!(entity instanceof MadHusk husk)) return InteractionResult.FAIL;
            // Adding 0.5 to x and z centres the husk on the block; the yaw is a random 0 to 360
            // degrees and the pitch is zero.
            husk.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                level.f_46441_.m_188501_() * 360.0f, 0.0f);
            husk.m_21530_();
            level.m_7967_(husk);
            if (level instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123759_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.2, pos.m_123343_() + 0.5,
                    12, 0.25, 0.15, 0.25, 0.02);
            }
            level.m_6263_(null, pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                SoundEvents.f_11752_, SoundSource.NEUTRAL, 0.9f, 1.0f);
            Player p = context.m_43723_();
            // With no player in the context, the item is always consumed.
            if (p == null || !p.m_150110_().f_35937_) stack.m_41774_(1);
            return InteractionResult.m_19078_(false);
        } catch (Throwable t) {
            throw t;
        }
    }
}
