package com.weldelio.mixin;

import com.weldelio.util.vx.HealthLedger;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Brackets {@link LivingEntity#heal} with {@code HealthLedger.beginHeal()} and
 * {@code HealthLedger.endHeal()} so Vx-7 knows when a health write comes from a heal.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityHealMixin {

    @Inject(method = "heal(F)V", at = @At("HEAD"), require = 0)
    private void eon$healBegin(float amount, CallbackInfo ci) {
        // Any failure in HealthLedger is swallowed so that heal itself still runs.
        try { HealthLedger.beginHeal(); } catch (Throwable ignored) {}
    }

    /**
     * RETURN injects at every normal return, so early returns inside heal also reach endHeal.
     */
    @Inject(method = "heal(F)V", at = @At("RETURN"), require = 0)
    private void eon$healEnd(float amount, CallbackInfo ci) {
        try { HealthLedger.endHeal(); } catch (Throwable ignored) {}
    }
}
