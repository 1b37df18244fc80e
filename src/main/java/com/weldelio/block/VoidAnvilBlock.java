/*
 * Falling anvil block that keeps a horizontal FACING, opens a VoidAnvilMenu on use and, when its
 * fall ends, hurts living entities around the impact point. Its scheduled tick spawns a
 * VoidAnvilFallingEntity. The landing and broken-after-fall callbacks both lead into eonImpact,
 * which scales the radius, physical damage and true damage with the fall height. It then spawns a
 * VoidAnvilShockwave sized to the same radius.
 */
package com.weldelio.block;

import com.weldelio.entity.VoidAnvilFallingEntity;
import com.weldelio.entity.VoidAnvilShockwave;
import com.weldelio.menu.VoidAnvilMenu;
import com.weldelio.registry.VoidAnvilContent;
import com.weldelio.util.vx.TrueDamageEntry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

public class VoidAnvilBlock extends FallingBlock implements EntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    /**
     * Persistent-data key set on the falling entity the first time eonImpact runs for it, so the
     * landing and the broken-after-fall callbacks can't both deal damage for one fall.
     */
    private static final String EON_IMPACT_TAG = "EonVoidAnvilImpact";
    private static final float EON_MINING_MULTIPLIER = 5.0F;
    /**
     * Per block fallen: 0.5 radius, 5 physical and 2 true damage; only radius (15) and true damage
     * (60) are capped, so physical damage keeps growing with height.
     */
    private static final double EON_RADIUS_PER_BLOCK = 0.5D;
    private static final double EON_MAX_RADIUS = 15.0D;
    private static final double EON_PHYS_PER_BLOCK = 5.0D;
    private static final double EON_TRUE_PER_BLOCK = 2.0D;
    private static final double EON_MAX_TRUE = 60.0D;

    /**
     * Four stacked boxes (base, step, neck, top) for the X axis; EON_SHAPE_Z is the same profile
     * with x and z swapped.
     */
    private static final VoxelShape EON_SHAPE_X = Shapes.m_83124_(
        Block.m_49796_(2, 0, 2, 14, 4, 14),
        Block.m_49796_(3, 4, 4, 13, 5, 12),
        Block.m_49796_(4, 5, 6, 12, 10, 10),
        Block.m_49796_(0, 10, 3, 16, 16, 13)
    );
    private static final VoxelShape EON_SHAPE_Z = Shapes.m_83124_(
        Block.m_49796_(2, 0, 2, 14, 4, 14),
        Block.m_49796_(4, 4, 3, 12, 5, 13),
        Block.m_49796_(6, 5, 4, 10, 10, 12),
        Block.m_49796_(3, 10, 0, 13, 16, 16)
    );

    public VoidAnvilBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Faces opposite the placer's horizontal direction, e.g. a player looking north places it
        // facing south.
        return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.m_61143_(FACING).m_122434_() == Direction.Axis.X ? EON_SHAPE_X : EON_SHAPE_Z;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Break progress is five times normal, capped at 1.0 (broken in one tick); e.g. a base of
        // 0.05 per tick becomes 0.25, four ticks.
        return Math.min(1.0F, super.m_5880_(state, player, level, pos) * EON_MINING_MULTIPLIER);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new VoidAnvilBlockEntity(VoidAnvilContent.beType(), pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The client only reports success; the server opens the screen and sends the block
        // position along with it.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer serverPlayer) {
            NetworkHooks.openScreen(serverPlayer, this.m_7246_(state, level, pos), buffer -> buffer.m_130064_(pos));
        }
        player.m_36220_(Stats.f_12951_);
        return InteractionResult.CONSUME;
    }

    @Override
    public MenuProvider m_7246_(BlockState state, Level level, BlockPos pos) {
        // The menu's level access is bound to this level and position, and the title reuses the
        // vanilla repair container key.
        return new SimpleMenuProvider((id, inventory, player) ->
            new VoidAnvilMenu(id, inventory, ContainerLevelAccess.m_39289_(level, pos)),
            Component.m_237115_("container.repair")
        );
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Replaces the vanilla fall: it falls only if the block below lets a falling block through
        // and the position is at or above the minimum build height. The entity records its start
        // height for eonImpact.
        if (FallingBlock.m_53241_(level.m_8055_(pos.m_7495_())) && pos.m_123342_() >= level.m_141937_()) {
            VoidAnvilFallingEntity.eonSpawn(level, pos, state);
        }
    }

    @Override
    public void m_48792_(Level level, BlockPos pos, BlockState fallingState, BlockState landedState, FallingBlockEntity fallingEntity) {
        eonImpact(level, fallingEntity);
    }

    @Override
    public void m_142525_(Level level, BlockPos pos, FallingBlockEntity fallingEntity) {
        eonImpact(level, fallingEntity);
    }

    private void eonImpact(Level level, FallingBlockEntity entity) {
        if (!(level instanceof ServerLevel server) || entity == null) return;
        if (entity.getPersistentData().m_128471_(EON_IMPACT_TAG)) return;
        entity.getPersistentData().m_128379_(EON_IMPACT_TAG, true);

        // Fall height uses the recorded start height, or the starting block position for other
        // falling block entities; negative values clamp to zero.
        double startY = entity instanceof VoidAnvilFallingEntity eon
            ? eon.eonStartY()
            : entity.m_31978_().m_123342_();
        double fallHeight = Math.max(0.0D, startY - entity.m_20186_());
        double cx = entity.m_20185_();
        double cy = entity.m_20186_();
        double cz = entity.m_20189_();

        // The landing sound plays even for a zero-height fall, before the early return that skips
        // damage and the shockwave.
        server.m_6263_(null, cx, cy, cz, SoundEvents.f_11668_, SoundSource.BLOCKS, 1.0F, 0.8F);
        if (fallHeight <= 0.0D) return;

        // Example: a 10-block fall gives radius 5, physical 50, true 20; a 40-block fall gives
        // radius 15 and true 60 (capped) but physical 200.
        float radius = (float) Math.min(fallHeight * EON_RADIUS_PER_BLOCK, EON_MAX_RADIUS);
        float physical = (float) (fallHeight * EON_PHYS_PER_BLOCK);
        float trueDamage = (float) Math.min(fallHeight * EON_TRUE_PER_BLOCK, EON_MAX_TRUE);

        // The cube only narrows the query; the squared-distance check keeps targets within a
        // sphere centred 0.1 above the impact.
        AABB box = new AABB(cx - radius, cy - radius, cz - radius, cx + radius, cy + radius, cz + radius);
        for (LivingEntity target : server.m_45976_(LivingEntity.class, box)) {
            if (!target.m_6084_() || target.m_213877_()) continue;
            if (target.m_20275_(cx, cy + 0.1D, cz) > radius * (double) radius) continue;
            // reset hurt-frames so the physical hit always lands, then apply true damage
            target.f_19802_ = 0;
            target.m_6469_(server.m_269111_().m_269230_(entity), physical);
            TrueDamageEntry.apply(target, trueDamage);
        }

        // Spawned for every positive fall height even if nothing was hit, with its maximum radius
        // equal to the damage radius.
        VoidAnvilShockwave ring = new VoidAnvilShockwave(VoidAnvilContent.shockwaveType(), server);
        ring.eonSetMaxRadius(radius);
        ring.m_7678_(cx, cy + 0.06D, cz, 0.0F, 0.0F);
        server.m_7967_(ring);
    }
}
