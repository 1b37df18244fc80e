/*
 * Holds the constants HealthRedirector uses to find LivingEntity health calls and point them at
 * the bridge class Vb1. Each Set lists the two method names a call site may carry: a readable one
 * and an m_ one. Each M_/D_ pair gives the static target's name and descriptor, and
 * EonLaunchPlugin.verifyBridge checks for the same four pairs on Vb1.
 */
package com.weldelio.combat.asm;

import java.util.Set;

/**
 * 字节码改道目标方法名（Vanilla→Vb1）。
 * SRG→MCP 反混映射表：net.minecraft.world.entity.LivingEntity。
 */
final class EonAsmNames {
    private EonAsmNames() {}

    static final Set<String> GET_HEALTH = Set.of("getHealth", "m_21223_");
    static final Set<String> GET_MAX_HEALTH = Set.of("getMaxHealth", "m_21233_");
    static final Set<String> IS_DEAD_OR_DYING = Set.of("isDeadOrDying", "m_21224_");
    static final Set<String> SET_HEALTH = Set.of("setHealth", "m_21153_");

    static final String OWNER_LIVING = "net/minecraft/world/entity/LivingEntity";
    static final String BRIDGE = "com/weldelio/util/vx/Vb1";

    static final String M_GET_HEALTH = "getHealth";
    /**
     * The old receiver becomes the leading Object parameter, and the String is the caller's class
     * name, which HealthRedirector pushes just before the call.
     */
    static final String D_GET_HEALTH = "(Ljava/lang/Object;Ljava/lang/String;)F";
    static final String M_GET_MAX_HEALTH = "getMaxHealth";
    static final String D_GET_MAX_HEALTH = "(Ljava/lang/Object;)F";
    static final String M_IS_DEAD_OR_DYING = "isDeadOrDying";
    static final String D_IS_DEAD_OR_DYING = "(Ljava/lang/Object;)Z";
    static final String M_SET_HEALTH = "setHealth";
    static final String D_SET_HEALTH = "(Ljava/lang/Object;F)V";
}
