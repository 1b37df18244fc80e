package com.weldelio.mixin;

import com.weldelio.util.vx.HealthLedger;
import com.weldelio.world.DreamstillFreeze;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Mob.class)
public abstract class MobSetNoAiMixin implements DreamstillFreeze {

    /** Suspends this mob's AI up to and including the given game time. */
    @Override
    public void eon$dreamstillUntil(long serverGameTime) {
        // Overwrites any earlier freeze, so a later call can shorten an active one as well as
        // extend it.
        this.eon$smokeExpires = serverGameTime;
    }

    // Game time until which the AI is suspended; 0 when no freeze is active.
    @Unique
    private long eon$smokeExpires;

    @Inject(method = "isEffectiveAi", at = @At("HEAD"), cancellable = true)
    private void eon$smokeAi(CallbackInfoReturnable<Boolean> cir) {
        // Zero means no freeze, so a freeze until game time 0 has no effect.
        if (this.eon$smokeExpires == 0L) return;
        Mob self = (Mob) (Object) this;
        // The comparison is inclusive. A freeze until 100 keeps AI off at 100 and ends on the
        // first check after it.
        if (self.m_9236_().m_46467_() <= this.eon$smokeExpires) {
            cir.setReturnValue(false);
        } else {
            // The freeze is cleared lazily on the first check past its end, so later calls return
            // at the zero test.
            this.eon$smokeExpires = 0L;
        }
    }

    @Inject(method = "setNoAi", at = @At("HEAD"), cancellable = true, require = 0)
    private void eon$setNoAi(boolean value, CallbackInfo ci) {
        try {
            // Only attempts to switch AI off are blocked. Clearing the flag always passes.
            if (!value) return;
            LivingEntity self = (LivingEntity) (Object) this;
            if (self.m_9236_().m_5776_()) return;
            // Entities HealthLedger handles cannot have NoAI switched on. Any error leaves the call
            // untouched.
            if (HealthLedger.handles(self)) ci.cancel();
        } catch (Throwable ignored) {
        }
    }
}
