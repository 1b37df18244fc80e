/*
 * Declares an axis-oriented pipe block with hardness 15, blast resistance 100, and wood sounds at
 * volume and pitch 0.8. It adds a SLEEPING flag on top of the inherited AXIS property. Every
 * placed pipe gets a PupilPipeBlockEntity, and on the server the ticker forwards each tick to its
 * serverTick.
 */
package com.weldelio.block;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** 축 방향을 가진 동공 파이프 블록. SLEEPING 상태와 서버 틱 블록 엔티티를 가진다. */
public class PupilPipeBlock extends RotatedPillarBlock implements net.minecraft.world.level.block.EntityBlock {

    public static final String EONM645 = "EONM645PUPIL";

    public static final BooleanProperty SLEEPING = BooleanProperty.create("sleeping");

    public PupilPipeBlock() {
        super(BlockBehaviour.Properties.of()
            .strength(15.0F, 100.0F)
            .sound(new SoundType(0.8F, 0.8F, SoundEvents.WOOD_BREAK, SoundEvents.WOOD_STEP,
                SoundEvents.WOOD_PLACE, SoundEvents.WOOD_HIT, SoundEvents.WOOD_FALL)));
        // The pipe starts with SLEEPING false.
        this.registerDefaultState(this.stateDefinition.any()
            .setValue(SLEEPING, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The superclass call registers AXIS, which RotatedPillarBlock needs when it orients a
        // placed pipe; SLEEPING is added alongside it.
        super.createBlockStateDefinition(builder);
        builder.add(SLEEPING);
    }

    // ========== BlockEntity ==========
    @Override
    public net.minecraft.world.level.block.entity.BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PupilPipeBlockEntity(pos, state);
    }

    @Override
    public <T extends net.minecraft.world.level.block.entity.BlockEntity> net.minecraft.world.level.block.entity.BlockEntityTicker<T> getTicker(Level level, BlockState state, net.minecraft.world.level.block.entity.BlockEntityType<T> type) {
        // The client gets no ticker, so serverTick runs only in server worlds.
        if(level.isClientSide) return null;
        return (lvl, pos, st, be) -> {
            if(be instanceof PupilPipeBlockEntity p) p.serverTick();
        };
    }
}
