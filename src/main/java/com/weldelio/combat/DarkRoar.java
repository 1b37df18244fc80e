/*
 * Defines the Dark Roar burst of void creatures, one tuning profile per void tier, and the
 * light-based scaling of its cooldown and effect lengths. release plays a sound on the server and
 * heals and buffs void creatures within the profile's radius. It debuffs and infects every other
 * entity there, hands the collected list to a source that is a RoarAugment, and draws the first
 * ring frame. spawnRingFx draws one frame of the growing ring, and the director calls it on later
 * ticks. The profile table is filled once in a static initializer and only read afterwards.
 */
package com.weldelio.combat;

import com.weldelio.entity.SkycleaverPhantom;
import com.weldelio.registry.ModEffects;
import com.weldelio.util.EonLog;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public final class DarkRoar {
    public static final int FX_TICKS = 10;
    public static final int WINDUP_TICKS = 40;
    public static final int COOLDOWN_TICKS = 400;
    public static final double RADIUS = 12.0D;

    private DarkRoar() {}

    /** Профиль Тёмного Рёва для каждого VoidTier. */
    public static final class Profile {
        public final int windupTicks;
        public final double radius;
        public final int fxPoints;
        public final int cooldownBaseTicks;

        public final float healVoid;
        public final int voidDarknessAmp;
        public final int voidAbsorptionAmp;
        public final int voidResistanceAmp;
        public final int voidSpeedAmp;
        public final int voidBuffTicks;

        public final int enemyDarknessAmp;
        public final int enemyPrimaryTicks;
        public final int enemyInfectionLevel;
        public final int enemyWitherAmp;
        public final int enemyWitherTicks;
        public final int enemyWeaknessAmp;
        public final int enemyWeaknessTicks;

        private Profile(int windupTicks,
                        double radius,
                        int fxPoints,
                        int cooldownBaseTicks,
                        float healVoid,
                        int voidDarknessAmp,
                        int voidAbsorptionAmp,
                        int voidResistanceAmp,
                        int voidSpeedAmp,
                        int voidBuffTicks,
                        int enemyDarknessAmp,
                        int enemyPrimaryTicks,
                        int enemyInfectionLevel,
                        int enemyWitherAmp,
                        int enemyWitherTicks,
                        int enemyWeaknessAmp,
                        int enemyWeaknessTicks) {
            this.windupTicks = windupTicks;
            this.radius = radius;
            this.fxPoints = fxPoints;
            this.cooldownBaseTicks = cooldownBaseTicks;
            this.healVoid = healVoid;
            this.voidDarknessAmp = voidDarknessAmp;
            this.voidAbsorptionAmp = voidAbsorptionAmp;
            this.voidResistanceAmp = voidResistanceAmp;
            this.voidSpeedAmp = voidSpeedAmp;
            this.voidBuffTicks = voidBuffTicks;
            this.enemyDarknessAmp = enemyDarknessAmp;
            this.enemyPrimaryTicks = enemyPrimaryTicks;
            this.enemyInfectionLevel = enemyInfectionLevel;
            this.enemyWitherAmp = enemyWitherAmp;
            this.enemyWitherTicks = enemyWitherTicks;
            this.enemyWeaknessAmp = enemyWeaknessAmp;
            this.enemyWeaknessTicks = enemyWeaknessTicks;
        }
    }

    /**
     * Keyed by tier; a tier without an entry gets null from profileFor, and release and the
     * director then do nothing for it.
     */
    private static final Map<VoidTier, Profile> PROFILES = new EnumMap<>(VoidTier.class);

    static {
        // Arguments are positional in constructor order: windup, radius, ring points, base
        // cooldown, void heal; void darkness, absorption, resistance and speed amplifiers and void
        // buff ticks; enemy darkness amplifier, enemy primary ticks, infection level, wither
        // amplifier and ticks, weakness amplifier and ticks. Here the void resistance amplifier is
        // -1, so this tier grants no resistance.
        PROFILES.put(VoidTier.ASCENDED, new Profile(
                40,
                12.0D,
                14,
                400,
                3.0F,
                0,
                0,
                -1,
                0,
                200,
                0,
                160,
                1,
                0,
                160,
                -1,
                200
        ));

        PROFILES.put(VoidTier.MATURE, new Profile(
                40,
                24.0D,
                21,
                400,
                6.0F,
                3,
                2,
                1,
                0,
                300,
                3,
                240,
                2,
                1,
                200,
                -1,
                200
        ));

        PROFILES.put(VoidTier.ULTIMATE, new Profile(
                40,
                24.0D,
                28,
                400,
                12.0F,
                4,
                3,
                2,
                1,
                300,
                4,
                240,
                3,
                2,
                200,
                -1,
                200
        ));

        PROFILES.put(VoidTier.PRIMORDIAL, new Profile(
                40,
                28.0D,
                35,
                400,
                15.0F,
                4,
                3,
                3,
                1,
                360,
                5,
                260,
                4,
                3,
                220,
                -1,
                200
        ));

        PROFILES.put(VoidTier.EXTINCTION, new Profile(
                40,
                32.0D,
                42,
                400,
                25.0F,
                5,
                4,
                3,
                2,
                400,
                6,
                280,
                5,
                4,
                240,
                -1,
                200
        ));

        PROFILES.put(VoidTier.ROOT, new Profile(
                40,
                36.0D,
                49,
                400,
                30.0F,
                6,
                5,
                4,
                2,
                400,
                7,
                300,
                6,
                5,
                260,
                -1,
                200
        ));

        // Ступени Конструкта.
        PROFILES.put(VoidTier.CONSTRUCT_I, new Profile(
                40, 18.0D, 14, 400,
                8.0F, 1, 1, 0, 0, 240,
                2, 240, 2, 1, 200, 1, 200));

        PROFILES.put(VoidTier.CONSTRUCT_II, new Profile(
                40, 24.0D, 17, 400,
                10.0F, 2, 1, 1, 0, 280,
                3, 240, 3, 1, 200, 2, 200));

        PROFILES.put(VoidTier.CONSTRUCT_III, new Profile(
                40, 32.0D, 22, 400,
                16.0F, 4, 3, 2, 1, 360,
                4, 240, 3, 1, 200, 3, 200));

        PROFILES.put(VoidTier.CONSTRUCT_IV, new Profile(
                40, 48.0D, 28, 400,
                24.0F, 5, 4, 3, 1, 400,
                5, 240, 4, 1, 200, 4, 200));
    }

    /** {@link Profile} для тира (или null, если профиля нет). */
    public static Profile profileFor(VoidTier tier) {
        return PROFILES.get(tier);
    }

    /** Порог света: с ambientLight ≥ 7 Рёв ослабевает. */
    public static final int LIGHT_THRESHOLD = 7;
    /** +15% к КД Рёва за каждый уровень света выше порога. */
    public static final double COOLDOWN_PER_LEVEL = 0.15D;
    /** −5% длительности бафов/дебафов за уровень (к полу 0.1). */
    public static final double DURATION_PER_LEVEL = 0.05D;

    /** Уровней света сверх 6 (0..9). */
    public static int lightLevels(LivingEntity source) {
        if (source == null) return 0;
        int light = VoidTier.ambientLight(source);
        // Levels are counted from the threshold inclusive: light 6 gives 0, light 7 gives 1, light
        // 10 gives 4. A null source counts as 0.
        return Math.max(0, light - LIGHT_THRESHOLD + 1);
    }

    /** КД: ×1.0 на ≤6 света, +15%/ед. сверх 6. */
    public static double lightCooldownMultiplier(LivingEntity source) {
        // Light 10 gives 4 levels and a multiplier of 1.0 + 0.15 × 4 = 1.6.
        return 1.0D + COOLDOWN_PER_LEVEL * lightLevels(source);
    }

    /** Длительность: ×1.0 на ≤6 света, −5%/ед. сверх 6 (к полу 0.1). */
    public static float lightDurationMultiplier(LivingEntity source) {
        // The same light 10 gives 1.0 − 0.05 × 4 = 0.8; the 0.1 floor keeps the factor positive
        // whatever the level count.
        return (float) Math.max(0.1D, 1.0D - DURATION_PER_LEVEL * lightLevels(source));
    }

    /** КД Рёва с учётом света; не-живой источник — без поправки. */
    public static int lightAdjustedCooldown(Entity source, Profile profile) {
        // A null profile falls back to the ascended base of 400 ticks. A living source with 4
        // light levels gets 400 × 1.6 = 640 ticks, never less than 1; a non-living source gets the
        // base unchanged.
        int base = profile != null ? profile.cooldownBaseTicks : PROFILES.get(VoidTier.ASCENDED).cooldownBaseTicks;
        if (source instanceof LivingEntity living) {
            return Math.max(1, (int) Math.round(base * lightCooldownMultiplier(living)));
        }
        return base;
    }

    private static int scaleTicks(int ticks, float mult) {
        // Zero or negative lengths pass through unchanged and addEffect then skips them; positive
        // lengths are rounded and kept at least 1, e.g. 200 × 0.8 = 160.
        if (ticks <= 0) return ticks;
        return Math.max(1, Math.round(ticks * mult));
    }

    public static void release(LivingEntity source) {
        // Falls back to the ascended profile.
        release(source, profileFor(VoidTier.ASCENDED));
    }

    /** Release с профилем владельца (сила/радиус по тиру). */
    public static void release(LivingEntity source, Profile profile) {
        Level level = source.m_9236_();

        // Runs only on the server; a null profile also makes the whole roar a no-op, with no
        // sound, effects or ring.
        if (level.m_5776_()) {
            return;
        }

        if (profile == null) {
            return;
        }

        // The four durations are scaled once by the same light factor before the loop, so every
        // entity hit by this roar gets equally shortened effects.
        float durMult = lightDurationMultiplier(source);
        int voidTicks = scaleTicks(profile.voidBuffTicks, durMult);
        int enemyTicks = scaleTicks(profile.enemyPrimaryTicks, durMult);
        int witherTicks = scaleTicks(profile.enemyWitherTicks, durMult);
        int weaknessTicks = scaleTicks(profile.enemyWeaknessTicks, durMult);

        level.m_6263_(null, source.m_20185_(), source.m_20186_(), source.m_20189_(), SoundEvents.f_215769_, source.m_5720_(), 1.4F, 0.8F);

        // The search area is the source's bounding box grown by the radius, a box rather than a
        // sphere, so the squared-distance test below trims its corners. The source lies inside its
        // own box and, while alive, is handled like any other entity found.
        List<LivingEntity> affected = level.m_6443_(
                LivingEntity.class,
                source.m_20191_().m_82400_(profile.radius),
                LivingEntity::m_6084_
        );

        for (LivingEntity e : affected) {
            // LeapRoarGuard can exempt single entities; a vetoed entity is skipped here but stays
            // in the list given to the augment.
            if (LeapRoarGuard.veto(e)) continue;
            if (e.m_20280_(source) > profile.radius * profile.radius) {
                continue;
            }

            if (VoidCreature.isVoid(e)) {
                // A clone Skycleaver phantom still buffs void allies but never heals them.
                boolean noHeal = source instanceof SkycleaverPhantom sc && sc.isClone();
                if (profile.healVoid > 0.0F && !noHeal) {
                    e.m_5634_(profile.healVoid);
                }
                addEffect(e, ModEffects.DARKNESS_EMBRACE.get(), profile.voidDarknessAmp, voidTicks);
                addEffect(e, MobEffects.f_19617_, profile.voidAbsorptionAmp, voidTicks);
                if (profile.voidResistanceAmp >= 0) {
                    addEffect(e, MobEffects.f_19606_, profile.voidResistanceAmp, voidTicks);
                }
                addEffect(e, MobEffects.f_19596_, profile.voidSpeedAmp, voidTicks);
            } else {
                addEffect(e, ModEffects.DARKNESS_EMBRACE.get(), profile.enemyDarknessAmp, enemyTicks);
                // Non-void entities get darkness and an infection at the profile's level, both for
                // the scaled primary duration, plus wither; weakness follows only where the tier's
                // amplifier is non-negative.
                VoidInfection.apply(e, profile.enemyInfectionLevel, enemyTicks);
                addEffect(e, MobEffects.f_19615_, profile.enemyWitherAmp, witherTicks);
                if (profile.enemyWeaknessAmp >= 0) {
                    addEffect(e, MobEffects.f_19613_, profile.enemyWeaknessAmp, weaknessTicks);
                }
            }
        }

        // The augment receives every entity collected, whether or not it passed the veto and
        // distance checks.
        if (source instanceof RoarAugment augment) {
            augment.afterDarkRoar(source, affected);
        }

        // Диагностика влияния света на Рёв (≤20 строк).
        int roarLv = lightLevels(source);
        // The counter advances only when light weakened the roar, so the twenty debug lines all
        // describe lit roars; durMult is the factor already used for the effects.
        if (roarLv > 0 && ROAR_LIGHT_LOGS.incrementAndGet() <= 20) {
            EonLog.debug("DarkRoar", "[EoN-DarkRoar] light=" + VoidTier.ambientLight(source)
                    + " levels=" + roarLv
                    + " cooldown x" + String.format("%.2f", lightCooldownMultiplier(source))
                    + " duration x" + String.format("%.2f", durMult));
        }

        // Draws ring frame 0 immediately; later frames come from the director's countdown.
        spawnRingFx(source, 0, profile.fxPoints);
    }

    private static final AtomicInteger ROAR_LIGHT_LOGS =
            new AtomicInteger();

    private static void addEffect(LivingEntity entity, MobEffect effect, int amplifier, int ticks) {
        if (ticks <= 0) {
            return;
        }
        // Each call builds a new instance with the ambient flag off and particles and icon shown.
        entity.m_7292_(new MobEffectInstance(effect, ticks, amplifier, false, true, true));
    }

    public static void spawnRingFx(LivingEntity source, int elapsed, int points) {
        if (!(source.m_9236_() instanceof ServerLevel server)) {
            return;
        }

        if (points <= 0) {
            return;
        }

        // Progress across ten frames: elapsed 0 gives t = 0.1, elapsed 9 or more gives 1. With the
        // default 12-block radius the ring grows from 1 + 11 × 0.1 = 2.1 blocks to 12.
        double t = Math.min(1.0D, (elapsed + 1) / 10.0D);

        // Кольцо растёт до радиуса профиля владельца (по умолчанию 12).
        double maxRadius = 12.0D;
        if (source instanceof VoidCreature vc) {
            Profile p = profileFor(vc.getVoidTier());
            if (p != null) maxRadius = p.radius;
        }
        double radius = 1.0D + (maxRadius - 1.0D) * t;
        // Particles sit at 45% of the source's height above its feet.
        double y = source.m_20186_() + source.m_20206_() * 0.45D;

        // Points are spaced evenly around the circle; each index divisible by 3 also gets a second
        // particle, so 14 points give 5 extras.
        for (int i = 0; i < points; i++) {
            double angle = (Math.PI * 2.0D / points) * i;
            double x = source.m_20185_() + Math.cos(angle) * radius;
            double z = source.m_20189_() + Math.sin(angle) * radius;

            server.m_8767_(ParticleTypes.f_123799_, x, y, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);

            if (i % 3 == 0) {
                server.m_8767_(ParticleTypes.f_235898_, x, y, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }
    }

    private static double spectrumRadius(LivingEntity source, double t) {
        if (source instanceof VoidCreature vc) {
            Profile p = profileFor(vc.getVoidTier());
            double maxRadius = p != null ? p.radius : 12.0D;
            return 1.0D + (maxRadius - 1.0D) * t;
        }
        return 1.0D + 11.0D * t;
    }
}
