/*
 * An abstract base for splat blocks that infect living entities touching them and then run a short
 * lifecycle of scheduled steps. A static map keyed by packed position counts how many steps have
 * run at each splat. Later steps may cover nearby matter through JiranCoveredMatterBlock, convert
 * the block below through VoidTerraform, and finally remove the splat. Subclasses supply
 * eonSupport. They can use eonSturdy for support checks, which drive whether m_7417_ keeps the
 * block.
 */
package com.weldelio.block;

import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidInfection;
import com.weldelio.util.EonLog;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class EonSplatBaseBlock extends Block {
    /**
     * Holds the next step number for each position, keyed by pos.m_121878_(). The key is the
     * position alone, not the level. m_6807_ writes 0, and the last step removes the entry.
     */
    private static final java.util.Map<Long, Integer> EON_PHASE = new java.util.HashMap<>();
    public static final String EON_C170_SPLAT = "EONC177SPLAT";
    private final int eonInfectTicks;
    /**
     * Weak keys let entries go once an entity is no longer referenced elsewhere.
     */
    private static final java.util.WeakHashMap<Entity, Long> EON_LAST = new java.util.WeakHashMap<>();
    private static final long EON_REPEAT = 10L;

    protected EonSplatBaseBlock(BlockBehaviour.Properties properties, int infectTicks) {
        super(properties);
        this.eonInfectTicks = infectTicks;
    }

    /**
     * The subclass returns the support position for a given state.
     */
    protected abstract BlockPos eonSupport(BlockState state, BlockPos pos);


    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter getter, BlockPos pos, CollisionContext ctx) {
        return Shapes.m_83040_();
    }

    private void eonInfect(Entity entity) {
        if (!(entity instanceof LivingEntity living)) return;
        if (!living.m_6084_()) return;
        if (VoidCreature.isVoid(living)) return;
        long now = entity.m_9236_().m_46467_();
        Long last = EON_LAST.get(entity);
        // Spaces infections at least 10 game ticks apart for each entity. A hit at time 100
        // applies, a hit at 105 is skipped, and a hit at 110 applies again. This also stops double
        // hits when both contact hooks fire in the same tick.
        if (last != null && now - last < 10L) return;
        EON_LAST.put(entity, now);
        VoidInfection.apply(living, 1, eonInfectTicks);
    }

    @Override
    public void m_7892_(BlockState state, net.minecraft.world.level.Level level, BlockPos pos, Entity entity) {
        // Infection runs only on the server. Both contact hooks share eonInfect, which has its own
        // throttle.
        if (level.m_5776_()) return;
        eonInfect(entity);
    }

    @Override
    public void m_141947_(net.minecraft.world.level.Level level, BlockPos pos, BlockState state, Entity entity) {
        super.m_141947_(level, pos, state, entity);
        if (level.m_5776_()) return;
        eonInfect(entity);
    }



    @Override
    public void m_6807_(BlockState state, net.minecraft.world.level.Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.m_6807_(state, level, pos, oldState, movedByPiston);
        if (!level.m_5776_()) {
            // Books three runs of m_213897_. The step counter, not the delay, decides what each
            // run does.
            level.m_186460_(pos, this, 500);
            level.m_186460_(pos, this, 600);
            level.m_186460_(pos, this, 1200);
            EON_PHASE.put(pos.m_121878_(), 0);
        }
    }

    public void m_213898_(BlockState state, net.minecraft.server.level.ServerLevel level, BlockPos pos, net.minecraft.util.RandomSource random) {
        // Convertible splats do nothing here and are left to the scheduled steps.
        if (com.weldelio.block.JiranCoveredMatterBlock.eonConvertible(level, pos)) return;
        // bright light makes the splat smoke and re-check soon
        {
            if (level.m_46803_(pos) > 12) {
                level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123762_,
                        pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                        1, 0.22, 0.15, 0.22, 0.004);
                // Under light above 12, the splat emits one particle at its centre and books an
                // extra step 20 plus random.m_188503_(20) ticks later. Each such run also advances
                // the phase.
                level.m_186460_(pos, this, 20 + random.m_188503_(20));
            }
        }
    }

    public void m_213897_(BlockState state, net.minecraft.server.level.ServerLevel level, BlockPos pos, net.minecraft.util.RandomSource random) {
        int phase = 0;
        Integer stored = EON_PHASE.get(pos.m_121878_());
        // A position with no entry counts as step 0. The counter is stored first, so each run
        // moves it forward by one.
        phase = stored == null ? 0 : stored;
        EON_PHASE.put(pos.m_121878_(), phase + 1);

        if (phase == 0) {
            // At step 0, convertible matter is covered at once and the splat is removed. Otherwise
            // another run is booked 100 ticks later.
            if (com.weldelio.block.JiranCoveredMatterBlock.eonConvertible(level, pos)) {
                com.weldelio.block.JiranCoveredMatterBlock.eonCoverFromSplat331(level, pos);
                level.m_7471_(pos, false);
                EON_PHASE.remove(pos.m_121878_());
                return;
            }
            level.m_186460_(pos, this, 100);
            return;
        }

        if (phase == 1) {
            // Step 1 always calls eonCoverFromSplat329. The block below is converted only when it
            // is not matched by m_60795_ and VoidTerraform gives it a target.
            com.weldelio.block.JiranCoveredMatterBlock.eonCoverFromSplat329(level, state, pos);
            if (!com.weldelio.block.JiranCoveredMatterBlock.eonConvertible(level, pos)) {
                BlockPos below = pos.m_7495_();
                BlockState belowState = level.m_8055_(below);
                if (!belowState.m_60795_() && com.weldelio.world.VoidTerraform.targetFor(level, below, belowState) != null) {
                    com.weldelio.world.VoidTerraform.convert(level, below);
                }
            }
            level.m_186460_(pos, this, 400);
            return;
        }

        // Step 2 and any later step end the lifecycle: cover if convertible, remove the splat, and
        // drop its counter.
        if (com.weldelio.block.JiranCoveredMatterBlock.eonConvertible(level, pos)) {
            com.weldelio.block.JiranCoveredMatterBlock.eonCoverFromSplat331(level, pos);
        }
        level.m_7471_(pos, false);
        EON_PHASE.remove(pos.m_121878_());
    }
    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if (!m_7898_(state, level, pos)) return Blocks.f_50016_.m_49966_();
        return super.m_7417_(state, direction, neighborState, level, pos, neighborPos);
    }

    protected static boolean eonSturdy(LevelReader level, BlockPos pos, Direction face) {
        try {
            BlockState st = level.m_8055_(pos);
            if (st.m_60795_()) return false;
            // Returns false for states matched by m_60795_ and for any exception, which is passed
            // to EonLog.swallow.
            return st.m_60783_(level, pos, face);
        } catch (Exception t) {
            EonLog.swallow("EonSplatBaseBlock#1", t);
            return false;
        }
    }
}
