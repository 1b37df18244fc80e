package com.weldelio.world;

import com.weldelio.combat.VoidCreature;
import com.weldelio.registry.EonFuryEffectContent;
import com.weldelio.registry.ModEffects;
import com.weldelio.util.EonLog;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/**
 * Applies the rift's area effects to living entities within its radius of influence. Void creatures
 * in range are empowered and periodically healed; everything else is infected, weakened and slowed.
 */
public final class RealityRiftBuffs {
    /**
     * Marker string. Nothing in this class reads it.
     */
    public static final String EONRIFT_BUFF = "EONRIFT_BUFF";

    private static final int DURATION = 200; // 10s
    private static final int REFRESH_THRESHOLD = 40; // same-level effects are only re-applied in their last 2s

    private RealityRiftBuffs() {}

    /**
     * Radius of influence for a phase: 28 blocks plus 4 per phase, with the phase clamped to 0-10.
     */
    public static double radiusFor(int phase) {
        // Phases below 0 or above 10 are clamped. For example, phase 5 gives 48 blocks and phase
        // 12 gives 68.
        return 28.0 + 4.0 * Math.max(0, Math.min(10, phase));
    }

    /**
     * Band index for a phase: 0 for phases up to 2, 1 for 3-5, 2 for 6-8, 3 above that.
     */
    private static int band(int phase) {
        // The result is always 0-3, which keeps the per-band array lookups below in bounds.
        if (phase <= 2) return 0;
        if (phase <= 5) return 1;
        if (phase <= 8) return 2;
        return 3;
    }

    /** Seconds between heals of void creatures for a band. 0 means the rift never heals them. */
    private static int healIntervalSeconds(int band) {
        switch (band) {
            case 1: return 5;
            case 2: return 4;
            case 3: return 3;
            default: return 0;
        }
    }

    public static void apply(ServerLevel level, double x, double y, double z, int phase, int age) {
        double radius = radiusFor(phase);
        // A cube around the rift. Targets are then reduced to a horizontal circle.
        AABB box = new AABB(x - radius, y - radius, z - radius, x + radius, y + radius, z + radius);
        List<LivingEntity> targets;
        try {
            targets = level.m_6443_(LivingEntity.class, box,
                    e -> e != null && e.m_6084_() && !(e instanceof Player p && p.m_5833_()));
        } catch (Exception ignored) {
            EonLog.swallow("RealityRiftBuffs#1", ignored);
            return;
        }

        int band = band(phase);
        int healSeconds = healIntervalSeconds(band);
        // Heals land on ages that are multiples of the interval. For example, band 1 heals every
        // 100 ticks, including at age 0.
        boolean healNow = healSeconds > 0 && age % (healSeconds * 20) == 0;
        double radiusSq = radius * radius;

        for (LivingEntity e : targets) {
            // horizontal distance only; the box already bounds the height.
            double dx = e.m_20185_() - x;
            double dz = e.m_20189_() - z;
            // The corners of the cube fall outside the circle and are skipped.
            if (dx * dx + dz * dz > radiusSq) continue;

            if (VoidCreature.isVoid(e)) {
                applyVoid(e, band);
                // Only void creatures are healed, and only on heal ticks. Their effects are
                // applied on every call.
                if (healNow) e.m_5634_(1.0F);
            } else {
                applyNonVoid(e, band);
            }
        }
    }

    private static void applyVoid(LivingEntity entity, int band) {
        ensure(entity, ModEffects.DARKNESS_EMBRACE.get(), band);
        // Amplifiers are indexed by band. The same amplifier can repeat across bands.
        ensure(entity, MobEffects.f_19600_, new int[]{0, 0, 1, 2}[band]);
        ensure(entity, MobEffects.f_19606_, new int[]{0, 1, 2, 3}[band]);
        // -1 = not applied at this band
        int fury = new int[]{-1, 0, 1, 1}[band];
        if (fury >= 0) ensure(entity, EonFuryEffectContent.FURY, fury);
        int malice = new int[]{-1, -1, 0, 0}[band];
        if (malice >= 0) ensure(entity, ModEffects.UNSTABLE.get(), malice);
    }

    private static void applyNonVoid(LivingEntity entity, int band) {
        ensure(entity, ModEffects.VOID_INFECTION.get(), band);
        ensure(entity, MobEffects.f_19613_, new int[]{0, 1, 3, 4}[band]);
        int slow = new int[]{-1, 0, 0, 1}[band];
        if (slow >= 0) ensure(entity, MobEffects.f_19597_, slow);
        ensure(entity, ModEffects.DARKNESS_EMBRACE.get(), band);
        int malice = new int[]{-1, -1, 0, 0}[band];
        if (malice >= 0) ensure(entity, ModEffects.UNSTABLE.get(), malice);
    }

    /**
     * Applies the effect unless a stronger one is already active, or one of the same level still has
     * more than {@link #REFRESH_THRESHOLD} ticks left.
     */
    private static void ensure(LivingEntity entity, MobEffect effect, int amplifier) {
        // A negative amplifier means the effect does not apply at this band.
        if (effect == null || amplifier < 0) return;
        MobEffectInstance current = entity.m_21124_(effect);
        if (current != null) {
            // A stronger existing effect is never downgraded or shortened.
            if (current.m_19564_() > amplifier) return;
            // Same-level effects are refreshed only in their last 40 ticks. This avoids re-sending
            // them on every call.
            if (current.m_19564_() == amplifier && current.m_19557_() > REFRESH_THRESHOLD) return;
        }
        // Always applied for the full 200 ticks. A weaker effect is replaced immediately.
        entity.m_7292_(new MobEffectInstance(effect, DURATION, amplifier, false, false, true));
    }

    /** Band a rift of this phase currently sits in. */
    public static int bandOf(int phase) {
        return band(phase);
    }
}
