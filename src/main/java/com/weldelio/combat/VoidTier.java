/*
 * Fixed per-tier tuning for void creatures, with three parameter groups per tier: dodge chance and
 * timing, penalties that grow with each light level above a threshold, and an optional darkening
 * aura. The compute methods turn a light level into dodge chance and attack-speed, damage-taken
 * and teleport-cooldown multipliers. ambientLight supplies that light level per entity and
 * memoizes it per thread for the current game tick.
 */
package com.weldelio.combat;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public enum VoidTier {
    /**
     * Declaration order is the ordinal order that atLeast compares, so the four CONSTRUCT tiers
     * rank above ROOT, and reordering constants changes every atLeast result. The arguments are
     * dodge(chance, full-chance light ceiling, invulnerability ticks, cooldown ticks),
     * light(threshold, speed, attack and damage-taken rates per level) and aura(radius, light
     * delta).
     */
    BASIC("初级感染体",
            dodge(0.0f, 8, 0, 0),
            light(8, 0.05f, 0.05f, 0.05f),
            aura(0.0, 0)),
    LOW("低级感染体",
            dodge(0.2f, 8, 8, 16),
            light(8, 0.05f, 0.05f, 0.05f),
            aura(0.0, 0)),
    ASCENDED("进升体",
            dodge(0.3f, 12, 8, 14),
            light(8, 0.05f, 0.04f, 0.05f),
            aura(0.0, 0)),
    MATURE("成熟体",
            dodge(0.5f, 12, 16, 12),
            light(8, 0.05f, 0.04f, 0.05f),
            aura(16.0, -2)),
    ULTIMATE("究极体",
            dodge(0.55f, 12, 16, 8),
            light(8, 0.05f, 0.03f, 0.04f),
            aura(16.0, -3)),
    PRIMORDIAL("原初体",
            dodge(0.60f, 12, 18, 6),
            light(8, 0.04f, 0.03f, 0.04f),
            aura(18.0, -3)),
    EXTINCTION("寂灭体",
            dodge(0.65f, 12, 20, 0),
            light(8, 0.03f, 0.02f, 0.03f),
            aura(20.0, -4)),
    ROOT("根源体",
            dodge(0.70f, 12, 24, 0),
            light(8, 0.02f, 0.02f, 0.03f),
            aura(24.0, -5)),
    CONSTRUCT_I("构筑体I",
            dodge(0.30f, 12, 16, 10),
            light(8, 0.05f, 0.04f, 0.05f),
            aura(16.0, -2)),
    CONSTRUCT_II("构筑体II",
            dodge(0.45f, 12, 20, 8),
            light(8, 0.05f, 0.04f, 0.05f),
            aura(16.0, -3)),
    CONSTRUCT_III("构筑体III",
            dodge(0.60f, 12, 30, 6),
            light(8, 0.05f, 0.04f, 0.05f),
            aura(16.0, -4)),
    CONSTRUCT_IV("构筑体IV",
            dodge(0.75f, 12, 50, 4),
            light(8, 0.05f, 0.04f, 0.05f),
            aura(16.0, -5));

    private static final String EON_C193_LIGHT = "EONC177LIGHT";

    private static Dodge dodge(float c, int fl, int iv, int cd) {
        return new Dodge(c, fl, iv, cd);
    }

    private static Light light(int t, float sp, float at, float db) {
        return new Light(t, sp, at, db);
    }

    private static Aura aura(double r, int delta) {
        return new Aura(r, delta);
    }

    public static final class Dodge {
        public final float chance;
        public final int fullLight;
        public final int invulnTicks;
        public final int cooldownTicks;
        private Dodge(float c, int fl, int iv, int cd) {
            this.chance = c;
            this.fullLight = fl;
            this.invulnTicks = iv;
            this.cooldownTicks = cd;
        }
    }

    public static final class Light {
        public final int threshold;
        /** Per-level movement-speed multiplier penalty. */
        public final float speedPenaltyPerLevel;
        /** Per-level attack-speed multiplier penalty. */
        public final float attackPenaltyPerLevel;
        /** Per-level damage-taken multiplier penalty. */
        public final float damageTakenPerLevel;
        private Light(int t, float sp, float at, float db) {
            this.threshold = t;
            this.speedPenaltyPerLevel = sp;
            this.attackPenaltyPerLevel = at;
            this.damageTakenPerLevel = db;
        }
    }

    public static final class Aura {
        public final double radius;
        public final int lightDelta;
        private Aura(double r, int delta) {
            this.radius = r;
            this.lightDelta = delta;
        }
    }

    private final String displayName;
    private final Dodge dodge;
    private final Light light;
    private final Aura aura;

    VoidTier(String displayName, Dodge dodge, Light light, Aura aura) {
        this.displayName = displayName;
        this.dodge = dodge;
        this.light = light;
        this.aura = aura;
    }

    public String getDisplayName() { return displayName; }

    public boolean atLeast(VoidTier other) {
        return this.ordinal() >= other.ordinal();
    }

    // --- Dodge accessors ---

    public float getDodgeChance() { return dodge.chance; }
    public int getDodgeInvulnTicks() { return dodge.invulnTicks; }
    public int getDodgeCooldownTicks() { return dodge.cooldownTicks; }

    /**
     * Full chance at or below fullLight and none at 15, falling linearly in between. For MATURE
     * (0.5, fullLight 12), light 13 gives 0.5 × 2 / 3 ≈ 0.33, while BASIC always gives 0.
     */
    public float computeDodgeChance(int lightLevel) {
        float base = dodge.chance;
        if (base <= 0) return 0;
        if (lightLevel <= dodge.fullLight) return base;
        if (lightLevel >= 15) return 0;
        int range = 15 - dodge.fullLight;
        if (range <= 0) return 0;
        return base * (15.0f - lightLevel) / range;
    }

    // --- Light accessors ---

    public int getLightThreshold() { return light.threshold; }
    public float getSpeedPenaltyPerLevel() { return light.speedPenaltyPerLevel; }
    public float getAttackPenaltyPerLevel() { return light.attackPenaltyPerLevel; }
    public float getDamageTakenPenaltyPerLevel() { return light.damageTakenPerLevel; }

    /**
     * Number of light levels above the threshold, e.g. light 12 with threshold 8 gives 4.
     */
    public int lightPenaltyLevels(int lightLevel) {
        return Math.max(0, lightLevel - light.threshold);
    }

    public float getSpeedAttackPenaltyPerLevel() { return light.speedPenaltyPerLevel; }

    /** Attack-speed multiplier for a void creature at its current ambient light. */
    public static float lightAttackMultiplier(LivingEntity entity) {
        // Non-void entities get a neutral 1.0.
        if (entity instanceof VoidCreature vc) {
            return vc.getVoidTier().computeSpeedAttackMultiplier(ambientLight(entity));
        }
        return 1.0f;
    }

    public float computeDamageTakenMultiplier(int lightLevel) {
        // The stored rate is doubled. For ROOT (0.03), light 15 is 7 levels over 8, giving 1 + 7 ×
        // 0.06 = 1.42.
        float penaltyPerLevel = getDamageTakenPenaltyPerLevel() * 2.0f;
        return 1.0f + lightPenaltyLevels(lightLevel) * penaltyPerLevel;
    }

    public float computeSpeedAttackMultiplier(int lightLevel) {
        // Floored at 0.3. For LOW (attack rate 0.05), light 15 gives 1 − 7 × 0.05 = 0.65.
        return Math.max(0.3f,
                1.0f - lightPenaltyLevels(lightLevel) * light.attackPenaltyPerLevel);
    }

    public double computeTeleportCooldownMultiplier(int lightLevel) {
        // Adds 30% per level over the threshold, so light 15 with threshold 8 gives 3.1.
        int levels = lightPenaltyLevels(lightLevel);
        return 1.0 + 0.3 * levels;
    }

    // --- Aura accessors ---

    public boolean hasAura() { return aura.radius > 0 && aura.lightDelta < 0; }
    /**
     * BASIC, LOW and ASCENDED have radius 0 and delta 0, so hasAura is false for them.
     */
    public double getAuraRadius() { return aura.radius; }
    public int getAuraLightDelta() { return aura.lightDelta; }

    /** Cached-position light sample so multiplier math doesn't allocate a MutableBlockPos per call. */
    private static final ThreadLocal<BlockPos.MutableBlockPos> EON_LIGHT_POS =
            ThreadLocal.withInitial(BlockPos.MutableBlockPos::new);

    /** Per-tick memo of {key, gameTick, result}, keyed by entity id and dimension, so repeated
     *  calls within the same tick reuse the last sample. */
    private static final ThreadLocal<long[]> EON_LIGHT_MEMO = ThreadLocal.withInitial(() -> new long[]{0, Long.MIN_VALUE, 0});

    /** Light at the entity's eye position adjusted by void buffs, dark auras and void domains,
     *  clamped to 0..15 and then passed through the shadow-devourer adjustment;
     *  results memoized per entity per tick. */
    public static int ambientLight(LivingEntity entity) {
        if (entity == null) return 0;
        long now = entity.m_9236_().m_46467_();
        // The entity id fills the high 32 bits and is XORed with the dimension id's hash in the
        // low 32. The single memo slot per thread means alternating between entities resamples
        // each time.
        long key = ((long) entity.m_19879_() << 32)
                ^ ((long) entity.m_9236_().m_46472_().m_135782_().hashCode() & 0xFFFFFFFFL);
        long[] memo = EON_LIGHT_MEMO.get();
        // The initial time of Long.MIN_VALUE guarantees the first call misses.
        if (memo[0] == key && memo[1] == now) return (int) memo[2];
        BlockPos.MutableBlockPos pos = EON_LIGHT_POS.get();
        pos.m_122178_(Mth.m_14107_(entity.m_20185_()),
                Mth.m_14107_(entity.m_20188_()),
                Mth.m_14107_(entity.m_20189_()));
        int base = entity.m_9236_().m_46803_(pos);
        int l = base + VoidBuffs.lightOffset(entity)
                + DarkAura.lightDeltaFor(entity) + VoidDomain.lightDeltaFor(entity);
        // Offsets are summed before the clamp. For example, base 10 with offsets −2 and −3 gives
        // 5, and ShadowDevourerLight adjusts only the clamped value.
        int result = ShadowDevourerLight.adjust(entity, Math.max(0, Math.min(15, l)));
        memo[0] = key;
        memo[1] = now;
        memo[2] = result;
        return result;
    }
}
