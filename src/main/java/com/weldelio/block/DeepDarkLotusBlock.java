/*
 * Makes a vine variant that pulses through the level's scheduled ticks. On the server, placement
 * schedules the first pulse, each pulse reschedules itself, and the random-tick handler
 * reschedules only when no pulse is pending at this position. Each pulse emits particles, gathers
 * living void-biomass targets within 32 blocks, picks up to three distinct ones at random, adds
 * biomass to each through VoidBiomass, and writes a debug line. The static log counter is the only
 * state shared between lotus blocks; per-block timing lives in the level's tick scheduler.
 */
package com.weldelio.block;

import com.weldelio.combat.VoidBiomass;
import com.weldelio.combat.VoidCreature;
import com.weldelio.util.EonLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * 幽暗深处莲花（deep_dark_lotus）方块。
 *
 * <p>每 {@value #PULSE_INTERVAL} tick 执行一次调度脉冲：在方块上方喷出粒子，然后在
 * {@value #BIOMASS_RADIUS} 格范围内收集存活的虚空生物质目标，从中随机挑选至多
 * {@value #BIOMASS_TARGETS} 个，为其各加 {@value #BIOMASS_AMOUNT} 点虚空生物质
 * （生物质占比已超过 0.6 时只加 0.3）。
 *
 * @see DeepDarkVineBlock
 */
public class DeepDarkLotusBlock extends DeepDarkVineBlock {

    public static final int PULSE_INTERVAL = 400;

    public static final double BIOMASS_RADIUS = 32.0D;

    public static final int BIOMASS_TARGETS = 3;

    public static final float BIOMASS_AMOUNT = 1.0F;

    /**
     * Shared by every lotus in every level and never reset, so debug lines stop for good after the
     * first 40 pulses since startup.
     */
    private static final AtomicInteger PULSE_LOGS = new AtomicInteger();

    public DeepDarkLotusBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public boolean m_6724_(BlockState state) {
        return true;
    }

    /**
     * 放置（服务端）后安排首次脉冲。
     */
    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.m_6807_(state, level, pos, oldState, isMoving);
        // Client-side levels skip scheduling. The delay is truncated to int, so a factor of 0.5
        // gives 200 ticks and 0.001 gives 0.
        if (level instanceof ServerLevel serverLevel) {
            // 首次脉冲间隔按周边光照因子缩放。
            serverLevel.m_186460_(pos, this, (int) (PULSE_INTERVAL
                    * EonLightScale.factor(serverLevel, pos)));
        }
    }

    /**
     * 随机刻：若尚未安排脉冲则补上调度。
     */
    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!level.m_183326_().m_183582_(pos, this)) {
            level.m_186460_(pos, this, PULSE_INTERVAL);
        }
    }

    /**
     * 执行周期脉冲：粒子 + 向范围内随机目标散播虚空生物质，并安排下一轮调度。
     */
    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Rescheduled before any other work, at the fixed 400 ticks rather than a light-scaled
        // delay, so the next pulse is already queued even if later code throws.
        level.m_186460_(pos, this, PULSE_INTERVAL);

        // 方块上方粒子。
        level.m_8767_(
                ParticleTypes.f_235898_,
                pos.m_123341_() + 0.5D,
                pos.m_123342_() + 0.6D,
                pos.m_123343_() + 0.5D,
                4,
                0.25D, 0.3D, 0.25D,
                0.01D
        );

        // 收集半径内存活的虚空生物质目标。
        var box = new AABB(pos).m_82400_(BIOMASS_RADIUS);
        List<LivingEntity> pool = new ArrayList<>();
        for (Entity e : level.m_45976_(Entity.class, box)) {
            if (e instanceof LivingEntity le && le.m_6084_() && isVoidBiomassTarget(le)) {
                pool.add(le);
            }
        }
        int found = pool.size();
        // 随机挑选至多 BIOMASS_TARGETS 个目标。
        int targets = Math.min(BIOMASS_TARGETS, found);
        float addedTotal = 0f;
        StringBuilder who = new StringBuilder();
        for (int i = 0; i < targets; i++) {
            // Removing the chosen entry keeps picks distinct: with 5 candidates the indices are
            // drawn from 5, then 4, then 3, and with 0 candidates the loop never runs and the log
            // shows (none).
            LivingEntity chosen = pool.remove(level.f_46441_.m_188503_(pool.size()));
            float added = 0f;
            // Targets at or below a 0.6 biomass ratio get the full 1.0, and those above get only
            // 0.3. The value added is whatever VoidBiomass.add returns, and that value is what the
            // total and the log report.
            if (VoidBiomass.ratio(chosen) <= 0.6F) {
                added = VoidBiomass.add(chosen, BIOMASS_AMOUNT);
            } else {
                added = VoidBiomass.add(chosen, 0.3F);
            }
            addedTotal += added;
            if (who.length() > 0) who.append(',');
            who.append(chosen.m_6095_()).append("(+").append(added)
                    .append(" now=").append(VoidBiomass.get(chosen))
                    .append(" cap=").append(VoidBiomass.capOf(chosen)).append(')');
        }
        // 仅前 40 次脉冲写调试日志。
        if (PULSE_LOGS.incrementAndGet() <= 40) {
            EonLog.debug("DeepDarkLotusBlock",
                    "[EoN-Lotus] @" + pos.m_123341_() + "," + pos.m_123342_() + "," + pos.m_123343_()
                    + " candidates=" + found + " targets=" + targets + " added=" + addedTotal
                    + " -> " + (who.length() == 0 ? "(none)" : who));
        }
    }

    /**
     * 判断实体是否为虚空生物质目标：{@link VoidCreature} 实例、被判定为虚空生物，或生物质上限大于 0。
     */
    private static boolean isVoidBiomassTarget(LivingEntity le) {
        // The checks short-circuit in order, so an entity with a positive biomass cap counts even
        // when neither void check matches.
        if (le instanceof VoidCreature) return true;
        if (VoidCreature.isVoid(le)) return true;
        return VoidBiomass.capOf(le) > 0F;
    }
}
