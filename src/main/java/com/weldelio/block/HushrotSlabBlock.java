/*
 * A slab with the same fixed settings and sound as HushrotPlankBlock, built inside its
 * constructor.
 */
package com.weldelio.block;

import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class HushrotSlabBlock extends SlabBlock {
    /**
     * These settings copy HushrotPlankBlock's exactly, so a change to one needs the same change in
     * the other.
     */
    public HushrotSlabBlock() {
        super(BlockBehaviour.Properties
            .m_284310_()
            .m_60913_(3.0f, 10.0f)
            .m_60918_(new SoundType(0.8f, 0.8f,
                net.minecraft.sounds.SoundEvents.f_12630_, net.minecraft.sounds.SoundEvents.f_12638_,
                net.minecraft.sounds.SoundEvents.f_12635_, net.minecraft.sounds.SoundEvents.f_12634_,
                net.minecraft.sounds.SoundEvents.f_12633_)));
    }
}
