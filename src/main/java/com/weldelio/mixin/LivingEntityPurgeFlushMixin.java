package com.weldelio.mixin;

import com.weldelio.combat.EonHardRemove;
import com.weldelio.util.vx.HealthLedger;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * At the start of every living entity tick, flushes pending
 * {@link EonHardRemove} work for the entity and runs the Vx-7 per-tick
 * reconcile.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityPurgeFlushMixin {

    /**
     * Runs at HEAD, so both calls happen before the rest of the tick, for every living entity.
     */
    @Inject(method = "tick", at = @At("HEAD"), require = 0)
    private void eon$flushPurge(CallbackInfo ci) {
        // Both calls share one catch. If flushTick throws, reconcileTick is skipped for that tick,
        // but the entity's tick still goes on.
        try {
            // Drain any pending hard-remove work queued for this entity.
            EonHardRemove.flushTick((LivingEntity) (Object) this);
            // Vx-7 per-tick reconcile for this entity.
            HealthLedger.reconcileTick((LivingEntity) (Object) this);
        } catch (Throwable ignored) {
        }
    }
}
