package com.weldelio.util.vx;

import com.weldelio.combat.DynamicDamageCap;
import com.weldelio.combat.EonTrueTag;
import com.weldelio.combat.Eradication;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/** Front of the dynamic damage cap; DynamicDamageCap holds the logic. */
public final class Vt5 {
    private Vt5() {}

    /** Hurt damage the cap approved and counted, not yet matched by the drop actuallyHurt reports: {tick, amount}. */
    private static final Map<LivingEntity, long[]> APPROVED = Collections.synchronizedMap(new WeakHashMap<>());

    public static void notePiercing(LivingEntity e, float dmg) { DynamicDamageCap.notePiercing(e, dmg); }

    public static void handleAttackEvent(LivingAttackEvent event) { DynamicDamageCap.handleAttackEvent(event); }

    public static void handleHurtEvent(LivingHurtEvent event) {
        DynamicDamageCap.handleHurtEvent(event);
        LivingEntity e = event.getEntity();
        if (event.isCanceled() || event.getAmount() <= 0F || DynamicDamageCap.paramsOf(e) == null) return;
        APPROVED.put(e, new long[] { e.m_9236_().m_46467_(), Float.floatToIntBits(event.getAmount()) });
    }

    public static boolean aegisBlockRemove(LivingEntity e, Entity.RemovalReason reason) {
        return DynamicDamageCap.aegisBlockRemove(e, reason);
    }

    /** One health write may take at most max health × the tier fraction; true damage and sanctioned kills pass. */
    public static float capIncomingHealth(LivingEntity e, float health) {
        try {
            if (e == null || e.m_9236_().m_5776_() || Float.isNaN(health)) return health;
            if (EonTrueTag.active() || Vy2.active() || HealthLedger.gate() || Eradication.isSanctioned(e)) return health;
            DynamicDamageCap.Params p = DynamicDamageCap.paramsOf(e);
            if (p == null) return health;
            float now = e.m_21223_();
            float allowed = e.m_21233_() * p.fraction;
            return now - health > allowed ? now - allowed : health;
        } catch (Throwable t) {
            return health;
        }
    }

    /** Only the part of the drop that the hurt event of this tick did not already count is recorded. */
    public static void noteActualDrop(LivingEntity e, float drop) {
        if (e == null || drop <= 0F) return;
        long[] a = APPROVED.remove(e);
        float covered = a != null && a[0] == e.m_9236_().m_46467_() ? Float.intBitsToFloat((int) a[1]) : 0F;
        if (drop > covered) DynamicDamageCap.recordConfirmed(e, drop - covered);
    }
}
