/*
 * Registers a boolean game rule named Realityrift in the MISC category, default true, and reads
 * its value for a running server.
 */
package com.weldelio.world;

import com.weldelio.util.EonLog;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameRules;

/**
 * Gamerule that switches the Reality Rift on or off. Default is ON.
 */
public final class RealityRiftRules {
    private RealityRiftRules() {}

    public static final GameRules.Key<GameRules.BooleanValue> REALITY_RIFT =
            GameRules.m_46189_("Realityrift", GameRules.Category.MISC, GameRules.BooleanValue.m_46250_(true));

    /**
     * Has no body; calling it only forces class initialisation, which registers REALITY_RIFT.
     */
    public static void bootstrap() {}

    public static boolean enabled(MinecraftServer server) {
        // With no server there is no rule to read, so the rift counts as off.
        if (server == null) return false;
        // A failing read is logged and treated as the rule's default of true.
        try { return server.m_129900_().m_46207_(REALITY_RIFT); }
        catch (Exception ignored) { EonLog.swallow("RealityRiftRules#1", ignored); return true; }
    }

    public static final String EONRIFT_RULE = "EONRIFT_RULE";
}
