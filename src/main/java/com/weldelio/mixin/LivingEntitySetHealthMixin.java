/*
 * The two hook groups are independent. A re-entrancy flag lets setHealth call itself once with the
 * capped value, and a per-thread slot carries the pre-damage health from the head of actuallyHurt
 * to its return.
 */
package com.weldelio.mixin;

import com.weldelio.util.vx.Vt5;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Caps {@link LivingEntity#setHealth(float)} through
 * {@code Vt5.capIncomingHealth}, re-issuing the write with the capped value,
 * and reports the health actually lost in {@code actuallyHurt} to
 * {@code Vt5.noteActualDrop}.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntitySetHealthMixin {

    /**
     * While the capped value is being written, the nested setHealth call sees true and skips
     * capping, which prevents endless recursion.
     */
    private static final ThreadLocal<Boolean> EON411_BUSY = ThreadLocal.withInitial(() -> Boolean.FALSE);

    @Inject(method = "setHealth(F)V", at = @At("HEAD"), cancellable = true, require = 0)
    private void eon$capSetHealth(float health, CallbackInfo ci) {
        if (EON411_BUSY.get()) return;
        LivingEntity self = (LivingEntity) (Object) this;
        float capped = Vt5.capIncomingHealth(self, health);
        // A NaN or unchanged cap lets the original call proceed. For example, health 30 capped to
        // 20 reissues setHealth(20) and cancels the write of 30.
        if (Float.isNaN(capped) || capped == health) return;
        EON411_BUSY.set(Boolean.TRUE);
        try {
            self.m_21153_(capped);
        } finally {
            EON411_BUSY.set(Boolean.FALSE);
        }
        // Cancelling after the nested write means the uncapped value never reaches the entity.
        ci.cancel();
    }

    private static final ThreadLocal<float[]> EON812_BEFORE =
            ThreadLocal.withInitial(() -> new float[] { Float.NaN });

    @Inject(method = "actuallyHurt", at = @At("HEAD"), require = 0)
    private void eon$actualHurtHead(DamageSource src, float amount, CallbackInfo ci) {
        try { EON812_BEFORE.get()[0] = ((LivingEntity) (Object) this).m_21223_(); }
        catch (Throwable ignored) {}
    }

    @Inject(method = "actuallyHurt", at = @At("RETURN"), require = 0)
    private void eon$actualHurtReturn(DamageSource src, float amount, CallbackInfo ci) {
        try {
            float[] box = EON812_BEFORE.get();
            float before = box[0];
            // The slot is reset to NaN, so a return without a matching head capture is ignored.
            box[0] = Float.NaN;
            if (Float.isNaN(before)) return;
            LivingEntity self = (LivingEntity) (Object) this;
            // For example, 20 before and 14 after reports a drop of 6. No change, or a rise in
            // health, reports nothing.
            float drop = before - self.m_21223_();
            if (drop > 0f) Vt5.noteActualDrop(self, drop);
        } catch (Throwable ignored) {}
    }
}
