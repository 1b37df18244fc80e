/*
 * Thin wrapper over VoidInfectionTag: register mounts the tag, and has delegates to its check,
 * with any exception read as false.
 */
package com.weldelio.combat;

import com.weldelio.util.EonLog;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class VoidInfectionTimer {

    private VoidInfectionTimer() {}

    public static final String EONM380 = "EONM380TIMER";

    /**
     * Floors level at 1 and duration at 20 before mount applies its own 1..9 and 20 clamps.
     */
    public static void register(LivingEntity target, int level, int durationTicks, long now) {
        if (target == null || target instanceof Player) return;
        VoidInfectionTag.mount(target, Math.max(1, level), Math.max(20, durationTicks));
    }

    public static boolean has(LivingEntity entity) {
        try {
            return VoidInfectionTag.has(entity);
        } catch (Exception ex) {
            EonLog.swallow("VoidInfectionTimer#1", ex);
            return false;
        }
    }

}
