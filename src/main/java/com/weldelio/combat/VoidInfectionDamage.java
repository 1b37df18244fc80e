package com.weldelio.combat;

/**
 * Void Infection per-second damage, scaled by the target's current health:
 *
 *   damage = base * level, base = 0.5 + health * 0.0025 above 100 health, else 0.5
 *
 * Players take half. Pure function.
 */
public final class VoidInfectionDamage {
    public static final String EON_C190_INF = "EONC177INF";
    private VoidInfectionDamage() {}

    /** Per-second infection damage for a target at `level`. 0 if level < 1. */
    public static float perSecondDamage(net.minecraft.world.entity.LivingEntity target, int level) {
        if (target == null || level < 1) return 0f;
        float cur = target.m_21223_();
        // The base jumps at 100: it is 0.5 up to 100, then about 0.75 just above. Example: 200
        // gives a base of 1.0, so level 3 deals 3.0, or 1.5 to a player.
        float base = (cur > 100f) ? (0.5f + cur * 0.0025f) : 0.5f;
        float dmg = base * level;
        if (target instanceof net.minecraft.world.entity.player.Player) {
            dmg = dmg * 0.5f;
        }
        return dmg;
    }

}
