/*
 * Cancels a living entity's ground jump before any of the jump's own logic runs, whenever
 * EonHeavyPress reports that the jump should be suppressed for that entity.
 */
package com.weldelio.mixin;

import com.weldelio.combat.EonHeavyPress;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class HeavyPressJumpMixin {

    @Inject(method = "jumpFromGround()V", at = @At("HEAD"), cancellable = true, require = 0)
    private void eon$heavyPressNoJump(CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (EonHeavyPress.suppressJump(self)) {
            ci.cancel();
        }
    }
}
