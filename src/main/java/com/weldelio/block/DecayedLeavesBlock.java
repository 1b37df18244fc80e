/*
 * Leaves block whose collision shape depends on what touches it. Living entities marked as void
 * pass through, and so does any entity that is not living. Other living entities, contexts with no
 * entity, and non-entity contexts collide with a full block. The face-skip check also returns true
 * when the neighbouring block carries the given tag.
 */
package com.weldelio.block;

import com.weldelio.combat.VoidCreature;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class DecayedLeavesBlock extends Block {
    public DecayedLeavesBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Contexts that are not tied to an entity fall through to the solid shape at the end.
        if (context instanceof EntityCollisionContext entityContext) {
            Entity entity = entityContext.m_193113_();
            if (entity == null) return Shapes.m_83144_();
            if (entity instanceof LivingEntity living) {
                // Either subclassing VoidCreature or being flagged by VoidCreature.isVoid is
                // enough to get the empty shape.
                return living instanceof VoidCreature || VoidCreature.isVoid(living) ? Shapes.m_83040_() : Shapes.m_83144_();
            }
            // Non-living entities always pass through.
            return Shapes.m_83040_();
        }
        return Shapes.m_83144_();
    }

    @Override
    public boolean m_6104_(BlockState state, BlockState adjacentBlockState, Direction side) {
        return adjacentBlockState.m_204336_(BlockTags.f_13035_) || super.m_6104_(state, adjacentBlockState, side);
    }
}
