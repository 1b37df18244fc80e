package com.weldelio.combat;

import net.minecraft.world.entity.LivingEntity;

/**
 * [EONM560NO-REFLECT] Marker class: reflecting damage back at an attacker is a no-op.
 */
public final class EonNoReflect {

    public static final String EONM560 = "EONM560NOREFLECT";

    private EonNoReflect() {}

    /**
     * The body is empty, so no damage is ever reflected and any argument, null included, is
     * accepted.
     */
    public static void reflectAt(LivingEntity victim, LivingEntity attacker, float amount, String why) {
    }

}
