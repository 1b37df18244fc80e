/*
 * Keeps a per-entity biomass value in persistent data, bounded by a cap that depends on the
 * entity's void tier. Non-void entities have cap 0: set stores 0 for them, add adds nothing, ratio
 * reports 0 and isFull reports false. Until the config spec reports loaded, the cap comes from
 * hard-coded defaults; after that it comes from config values that fall back to the same defaults.
 * Either way the cap is doubled by CAP_SCALE. evolveTarget reads the configured evolution target
 * for the five tiers that have one.
 */
package com.weldelio.combat;

import com.weldelio.EchoConfig;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * 虚无生物的生物质值，存于实体 persistentData。
 * 上限为阶级基数（可由配置覆盖）乘以 {@link #CAP_SCALE}。
 */
public final class VoidBiomass {

    /** 小怪低阶自动进化开关，默认关闭。 */
    public static final boolean LOW_EVOLVE_ENABLED = false;

    public static final String KEY_BIOMASS = "EonBiomass";
    public static final String KEY_HEAL_CD = "EonBiomassHealCd";
    public static final String KEY_SHARE_CD = "EonBiomassShareCd";
    public static final String KEY_EVOLVE_TIMER = "EonBiomassEvolve";
    public static final String KEY_JUST_EVOLVED = "EonJustEvolved";

    /** 上限倍率（基数乘本常量）。 */
    public static final float CAP_SCALE = 2.0F;

    public static final String EON_C61_MARK = "EONC177BIOX2";

    private VoidBiomass() {}

    public static float get(LivingEntity entity) {
        if (entity == null) return 0F;
        // A missing key reads as 0.
        return entity.getPersistentData().m_128457_(KEY_BIOMASS);
    }

    public static void set(LivingEntity entity, float value) {
        if (entity == null) return;
        float cap = capOf(entity);
        // Clamps to 0..cap: a LOW creature with the default cap of 16 stores 16 for a value of 20
        // and 0 for -3.
        entity.getPersistentData().m_128350_(KEY_BIOMASS, Math.max(0F, Math.min(value, cap)));
    }

    /** 累积生物质，返回实际增量（上限内）。cap<=0 时不累积。 */
    public static float add(LivingEntity entity, float amount) {
        if (entity == null || amount <= 0F) return 0F;
        float cap = capOf(entity);
        if (cap <= 0F) return 0F;
        // 当前值已超过上限时，写回时直接收束。
        float before = Math.max(0F, Math.min(get(entity), cap));
        // With cap 16, stored 15 and amount 4, this stores 16 and returns 1.
        float after = Math.min(before + amount, cap);
        entity.getPersistentData().m_128350_(KEY_BIOMASS, after);
        return after - before;
    }

    public static boolean consume(LivingEntity entity, float amount) {
        // Non-positive amounts succeed without any change. Otherwise nothing is taken unless the
        // whole amount is available.
        if (entity == null || amount <= 0F) return true;
        float have = get(entity);
        if (have < amount) return false;
        entity.getPersistentData().m_128350_(KEY_BIOMASS, have - amount);
        return true;
    }

    public static boolean isFull(LivingEntity entity) {
        float cap = capOf(entity);
        // The 0.001 tolerance lets a float just under the cap count as full, and a cap of 0 is
        // never full.
        return cap > 0F && get(entity) >= cap - 0.001F;
    }

    /** 0..1 填充比例。 */
    public static float ratio(LivingEntity entity) {
        float cap = capOf(entity);
        if (cap <= 0F) return 0F;
        // The clamp makes a stored value above the current cap report 1 rather than more.
        return Math.max(0F, Math.min(1F, get(entity) / cap));
    }

    public static float capOf(LivingEntity entity) {
        if (entity instanceof VoidCreature vc) return cap(vc.getVoidTier());
        return 0F;
    }

    public static float cap(VoidTier tier) {
        if (tier == null) return 0F;
        // 配置加载前避免读取未初始化的 Forge ConfigValue，直接使用默认值。
        float base;
        if (!configLoaded()) {
            base = switch (tier) {
                case BASIC -> 6F;
                case LOW -> 8F;
                case ASCENDED -> 24F;
                case MATURE -> 48F;
                case ULTIMATE -> 96F;
                case PRIMORDIAL -> 128F;
                case EXTINCTION -> 256F;
                case ROOT -> 512F;
                case CONSTRUCT_I -> 30F;
                case CONSTRUCT_II -> 80F;
                case CONSTRUCT_III -> 150F;
                case CONSTRUCT_IV -> 360F;
                // Any tier not listed gets a base of 0 and so a cap of 0.
                default -> 0F;
            };
        } else {
            base = switch (tier) {
                // cfgCap returns the matching default if reading throws, so the two branches share
                // their defaults.
                case BASIC -> cfgCap(EchoConfig.BIOMASS_CAP_BASIC, 6F);
                case LOW -> cfgCap(EchoConfig.BIOMASS_CAP_LOW, 8F);
                case ASCENDED -> cfgCap(EchoConfig.BIOMASS_CAP_ASCENDED, 24F);
                case MATURE -> cfgCap(EchoConfig.BIOMASS_CAP_MATURE, 48F);
                case ULTIMATE -> cfgCap(EchoConfig.BIOMASS_CAP_ULTIMATE, 96F);
                case PRIMORDIAL -> cfgCap(EchoConfig.BIOMASS_CAP_PRIMORDIAL, 128F);
                case EXTINCTION -> cfgCap(EchoConfig.BIOMASS_CAP_EXTINCTION, 256F);
                case ROOT -> cfgCap(EchoConfig.BIOMASS_CAP_ROOT, 512F);
                case CONSTRUCT_I -> cfgCap(EchoConfig.BIOMASS_CAP_CONSTRUCT_I, 30F);
                case CONSTRUCT_II -> cfgCap(EchoConfig.BIOMASS_CAP_CONSTRUCT_II, 80F);
                case CONSTRUCT_III -> cfgCap(EchoConfig.BIOMASS_CAP_CONSTRUCT_III, 150F);
                case CONSTRUCT_IV -> cfgCap(EchoConfig.BIOMASS_CAP_CONSTRUCT_IV, 360F);
                default -> 0F;
            };
        }
        // 上限按 CAP_SCALE 放大。
        return base * CAP_SCALE;
    }

    /**
     * 进化目标（来自配置，去除首尾空白）；配置未加载或该阶级无进化目标时返回空串。
     */
    public static String evolveTarget(VoidTier tier) {
        // An empty string is returned for a null tier, an unloaded config, a tier outside the five
        // listed, a null value or a read error.
        if (tier == null || !configLoaded()) return "";
        try {
            String s = switch (tier) {
                case ASCENDED -> EchoConfig.BIOMASS_EVOLVE_ASCENDED.get();
                case MATURE -> EchoConfig.BIOMASS_EVOLVE_MATURE.get();
                case CONSTRUCT_I -> EchoConfig.BIOMASS_EVOLVE_CONSTRUCT_I.get();
                case CONSTRUCT_II -> EchoConfig.BIOMASS_EVOLVE_CONSTRUCT_II.get();
                case CONSTRUCT_III -> EchoConfig.BIOMASS_EVOLVE_CONSTRUCT_III.get();
                default -> "";
            };
            return s == null ? "" : s.trim();
        } catch (Throwable ignored) {
            return "";
        }
    }

    private static boolean configLoaded() {
        // Any exception while asking the spec counts as not loaded.
        try {
            return EchoConfig.SPEC.isLoaded();
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static float cfgCap(ForgeConfigSpec.DoubleValue value, float fallback) {
        try {
            return value.get().floatValue();
        } catch (Throwable ignored) {
            return fallback;
        }
    }
}
