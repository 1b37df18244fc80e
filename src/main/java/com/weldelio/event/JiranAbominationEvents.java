/*
 * Runs two server-side hooks. Every 40 ticks, once WorldInfectionData reports phase 3 or higher,
 * it tries to merge three nearby LargeVoidClump entities into one JiranAbomination. When any
 * living entity dies while the level's m_5776_ is false, each JiranAbomination near the body gets
 * eonGreedBonus.
 */
package com.weldelio.event;

import com.weldelio.combat.VoidBiomass;
import com.weldelio.entity.JiranAbomination;
import com.weldelio.entity.LargeVoidClump;
import com.weldelio.registry.JiranAbominationReg;
import com.weldelio.world.WorldInfectionData;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness")
public final class JiranAbominationEvents {
    private JiranAbominationEvents() {}

    private static final double FUSION_RADIUS = 10.0D;
    private static final double FUSION_RADIUS_SQUARED = FUSION_RADIUS * FUSION_RADIUS;
    /**
     * canFuse requires a clump's bounding box to intersect this box through m_82381_, so clumps
     * outside it are never considered.
     */
    private static final AABB FUSION_BOUNDS = new AABB(
            -3.0E7D,
            -2000.0D,
            -3.0E7D,
            3.0E7D,
            2000.0D,
            3.0E7D
    );

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Handling only the END phase keeps this to one attempt per level tick rather than two.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.level instanceof ServerLevel serverLevel)) return;
        // Runs only when m_46467_ is a multiple of 40.
        if (serverLevel.m_46467_() % 40L != 0L) return;
        eonFusionTry(serverLevel);
    }

    /** 感染阶段 >= 3 时，三个相邻的大型虚空团块（总生物质足够）融合成一只畸变体，每次最多一只。 */
    private static void eonFusionTry(ServerLevel serverLevel) {
        WorldInfectionData data = WorldInfectionData.get(serverLevel);
        if (data == null || data.getPhase() < 3) return;

        // Collects every clump in the level that passes canFuse; with fewer than three, the
        // attempt ends.
        List<? extends LargeVoidClump> clumps = serverLevel.m_143280_(EntityTypeTest.m_156916_(LargeVoidClump.class), JiranAbominationEvents::canFuse);

        if (clumps.size() < 3) return;

        // Sorting by the packed SectionPos value of each block position fixes the order in which
        // clumps are tried as centres.
        clumps.sort(Comparator.comparingLong(first -> SectionPos.m_175568_(first.m_20183_())));
        for (LargeVoidClump c : clumps) {
            // The query box is the clump's box grown by 10 and then filtered by the squared radius
            // of 100. c passes its own filter at distance 0, so it counts as one of the three.
            List<LargeVoidClump> near = serverLevel.m_6443_(
                    LargeVoidClump.class,
                    c.m_20191_().m_82400_(FUSION_RADIUS),
                    other -> canFuse(other) && other.m_20280_(c) <= FUSION_RADIUS_SQUARED
            );

            if (near.size() < 3) continue;

            // After sorting by distance to c, the pick is c itself plus its two closest
            // neighbours.
            near.sort(Comparator.comparingDouble(other -> other.m_20280_(c)));
            List<LargeVoidClump> pick = near.subList(0, 3);

            float sum = 0.0F;
            for (LargeVoidClump part : pick) {
                sum += VoidBiomass.get(part);
            }
            // For example, biomass of 5, 4 and 2 sums to 11, which is below 12, so this centre is
            // skipped and the next clump is tried.
            if (sum < 12.0F) continue;

            double cx = 0.0D;
            double cy = 0.0D;
            double cz = 0.0D;
            for (LargeVoidClump part : pick) {
                cx += part.m_20185_();
                cy += part.m_20186_();
                cz += part.m_20189_();
            }
            // The spawn point is the plain average of the three clump positions.
            cx /= 3.0D;
            cy /= 3.0D;
            cz /= 3.0D;

            JiranAbomination born = JiranAbominationReg.TYPE.m_20615_(serverLevel);
            // If creation fails or m_7967_ rejects the entity, the attempt ends before any clump
            // is removed.
            if (born == null) return;
            born.m_7678_(cx, cy, cz, serverLevel.f_46441_.m_188501_() * 360.0F, 0.0F);
            if (!serverLevel.m_7967_(born)) return;

            // Clumps are discarded only after the new entity has been added.
            for (LargeVoidClump part : pick) {
                part.m_146870_();
            }

            serverLevel.m_6263_(null, cx, cy, cz, SoundEvents.f_11894_, SoundSource.HOSTILE, 3.0F, 0.6F);
            serverLevel.m_6263_(null, cx, cy, cz, SoundEvents.f_11860_, SoundSource.HOSTILE, 1.2F, 0.7F);
            serverLevel.m_8767_(ParticleTypes.f_123760_, cx, cy + 1.2D, cz, 90, 1.6D, 1.6D, 1.6D, 0.3D);
            serverLevel.m_8767_(ParticleTypes.f_235898_, cx, cy + 1.0D, cz, 60, 1.4D, 1.2D, 1.4D, 0.06D);
            serverLevel.m_8767_(ParticleTypes.f_123771_, cx, cy + 1.4D, cz, 80, 1.5D, 1.5D, 1.5D, 0.05D);
            return;
        }
    }

    private static boolean canFuse(LargeVoidClump clump) {
        return clump.m_6084_() && clump.m_20191_().m_82381_(FUSION_BOUNDS);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        Level level = dead.m_9236_();
        if (level.m_5776_()) return;

        // The dead entity's bounding box grown by 16 in every direction.
        AABB box = dead.m_20191_().m_82400_(16.0D);
        for (JiranAbomination abomination : level.m_45976_(JiranAbomination.class, box)) {
            abomination.eonGreedBonus();
        }
    }
}
