package com.weldelio.combat;

import com.weldelio.combat.neodmg.EonDeadMark;
import com.weldelio.util.vx.HealthLedger;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity.RemovalReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Last-resort health writes and removals for Eradication; the removal work is EonHardRemove's. */
public final class EonForce {
    private EonForce() {}

    /** Only the ERADICATION code strength terminates outright; otherwise false and the caller's attempt runs. */
    public static boolean forceTerminate(LivingEntity target, DamageSource source, String why) {
        if (!EonCodeStrength.isEradication() || target == null || target instanceof Player) return false;
        if (target.m_9236_().m_5776_()) return false;
        Eradication.sanction(target);
        forceSetHealthReturn(target, 0.0F);
        try { target.m_6667_(source != null ? source : target.m_269291_().m_287172_()); } catch (Throwable ignored) {}
        trueRemove(target, RemovalReason.KILLED);
        Eradication.diag("[EoN-C91] force-terminate " + why + " cls=" + target.getClass().getName());
        return target.m_213877_();
    }

    /** trueRemove for non-players, never throwing. */
    public static void trueRemoveGuarded(LivingEntity target, RemovalReason reason) {
        if (target == null || target instanceof Player) return;
        try { trueRemove(target, reason); } catch (Throwable ignored) {}
    }

    /** Sets health through every path; gives the health read back, or -1 on failure. */
    public static float forceSetHealthReturn(LivingEntity target, float value) {
        if (target == null) return -1.0F;
        try {
            float v = Math.max(0.0F, value);
            ForceHealth.write(target, v);
            if (Math.abs(target.m_21223_() - v) > 0.01F) target.m_21153_(v);
            EonLedger.set(target, v);
            if (HealthLedger.handles(target)) HealthLedger.setDirect(target.m_20148_(), v);
            float raw = ForceHealth.read(target);
            return raw >= 0.0F ? raw : target.m_21223_();
        } catch (Throwable t) {
            return -1.0F;
        }
    }

    /** Removes past the aegis (sanctioned) and drops the ledger entries. */
    public static void trueRemove(LivingEntity target, RemovalReason reason) {
        if (target == null || target.m_9236_().m_5776_()) return;
        Eradication.sanction(target);
        HealthLedger.remove(target.m_20148_());
        EonDeadMark.clear(target.m_20148_());
        if (reason == RemovalReason.KILLED) EonHardRemove.banish(target);
        else EonHardRemove.force(target);
    }
}
