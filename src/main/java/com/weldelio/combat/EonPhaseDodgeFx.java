package com.weldelio.combat;

import com.weldelio.registry.EonPhaseDodgeContent;
import com.weldelio.util.EonLog;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Phase-dodge particle burst ({@link EonPhaseDodgeContent#PHASE_DODGE}), sent server-side.
 *
 * Skips on the client and when the particle type is not registered.
 */
public final class EonPhaseDodgeFx {

    private EonPhaseDodgeFx() {}

    /** Emit the burst at the entity's centre. Server-side only;
     *  no-ops if the entity is null, on the client, or the particle isn't registered. */
    public static void burst(Entity e) {
        // The ServerLevel test also rejects the client, whose level is never a ServerLevel here.
        if (e == null || !(e.m_9236_() instanceof ServerLevel sl)) return;
        try {
            // particle type not registered → bail
            if (ForgeRegistries.PARTICLE_TYPES.getKey(EonPhaseDodgeContent.PHASE_DODGE) == null) return;
        } catch (Exception ex) {
            // A failed registry lookup is logged and treated like an unregistered particle.
            EonLog.swallow("EonPhaseDodgeFx#1", ex);
            return;
        }
        double x = e.m_20185_();
        // The burst sits half the entity's height above its y, at its vertical middle.
        double y = e.m_20186_() + e.m_20206_() * 0.5D;
        double z = e.m_20189_();
        // 18 particles with a small x/y/z spread, speed 0
        sl.m_8767_(EonPhaseDodgeContent.PHASE_DODGE, x, y, z, 18, 0.4D, 0.6D, 0.4D, 0.0D);
    }
}
