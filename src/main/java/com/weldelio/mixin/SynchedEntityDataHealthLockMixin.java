/*
 * Intercepts each write to an entity's synced data and, when the key is the health accessor from
 * ForceHealth and the owner is a living entity, passes the new float through HealthLedger before
 * it lands. If the ledger returns a different number, that number is written instead, inside a
 * HealthLedger.begin()/end() bracket, and the original write is cancelled. If any step throws, the
 * error is swallowed and the original write goes ahead.
 */
package com.weldelio.mixin;

import com.weldelio.combat.ForceHealth;
import com.weldelio.util.vx.HealthLedger;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SynchedEntityData.class)
public abstract class SynchedEntityDataHealthLockMixin {

    /**
     * Owner of this data set, read only to check whether the write targets a living entity.
     */
    @Shadow @Final
    private Entity f_135344_;

    /**
     * require = 0 lets the game load even if this injection finds no target, and cancellable is
     * needed for the cancel call below.
     */
    @Inject(method = "set(Lnet/minecraft/network/syncher/EntityDataAccessor;Ljava/lang/Object;)V", at = @At("HEAD"), cancellable = true, require = 0)
    private void eon$lockHealthData(EntityDataAccessor<?> key, Object value, CallbackInfo ci) {
        try {
            if (HealthLedger.gate()) return;
            if (!(value instanceof Float f)) return;
            if (!(f_135344_ instanceof LivingEntity le)) return;

            EntityDataAccessor<Float> acc = ForceHealth.accessorOrNull();
            // Compared by identity, so only the exact health accessor is affected, and a null
            // accessor leaves every write alone.
            if (acc == null || key != acc) return;

            float routed;
            if (HealthLedger.handles(le)) routed = HealthLedger.onExternalWrite(le, f);
            else {
                // Entities the ledger does not handle are clamped only while none() reports false.
                if (HealthLedger.none()) return;
                routed = HealthLedger.clamp(le, f);
            }
            // An unchanged value lets the original write run, e.g. f = 20 and routed = 20; with
            // routed = 5, 5 is written and the original is cancelled.
            if (routed == f) return;
            @SuppressWarnings("unchecked")
            EntityDataAccessor<Object> k = (EntityDataAccessor<Object>) key;
            // The rewrite re-enters this same hook, and end() sits in finally so the bracket
            // closes even if the write throws.
            HealthLedger.begin();
            try {
                ((SynchedEntityData)(Object)this).m_135381_(k, routed);
            } finally {
                HealthLedger.end();
            }
            ci.cancel();
        } catch (Throwable ignored) { }
    }
}
