package com.weldelio.mixin;

import com.weldelio.util.vx.HealthLedger;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Vx-7 health lock: rewrites the value passed to {@code setHealth}. Writes
 * pass through while the Vx-7 gate is open; entities Vx-7 handles go through
 * {@code HealthLedger.onExternalWrite}; otherwise, unless nothing is tracked, the
 * value is clamped by {@code HealthLedger.clamp}. Any failure leaves the value as is.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityHealthLockMixin {

    /**
     * The argument is rewritten at HEAD, so the rest of setHealth runs on the rewritten value.
     */
    @ModifyVariable(method = "setHealth(F)V", at = @At("HEAD"), argsOnly = true, require = 0)
    private float eon$lockSetHealth(float health) {
        try {
            // The rules are checked in order: an open gate passes the value through, even for
            // entities HealthLedger handles.
            if (HealthLedger.gate()) return health;
            LivingEntity self = (LivingEntity) (Object) this;
            if (HealthLedger.handles(self)) return HealthLedger.onExternalWrite(self, health);
            if (HealthLedger.none()) return health;
            return HealthLedger.clamp(self, health);
        } catch (Throwable ig) {
            return health;
        }
    }
}
