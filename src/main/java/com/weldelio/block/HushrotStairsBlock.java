/*
 * A stair block with the same settings and sound as the hushrot plank, based on the plank's
 * default state.
 */
package com.weldelio.block;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class HushrotStairsBlock extends StairBlock {
    public HushrotStairsBlock() {
        // A supplier is passed instead of the state itself, so ModBlocks.HUSHROT_PLANK is read
        // only when StairBlock calls it, not when this constructor runs.
        super(() -> com.weldelio.registry.ModBlocks.HUSHROT_PLANK.get().m_49966_(),
            BlockBehaviour.Properties
                .m_284310_()
                .m_60913_(3.0f, 10.0f)
                .m_60918_(new SoundType(0.8f, 0.8f,
                    net.minecraft.sounds.SoundEvents.f_12630_, net.minecraft.sounds.SoundEvents.f_12638_,
                    net.minecraft.sounds.SoundEvents.f_12635_, net.minecraft.sounds.SoundEvents.f_12634_,
                    net.minecraft.sounds.SoundEvents.f_12633_)));
    }
}
