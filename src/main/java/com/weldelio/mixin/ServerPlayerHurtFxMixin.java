/*
 * Skips a server player's damage-direction indication whenever EonTrueTag reports an active
 * true-damage tag. Otherwise the method runs unchanged.
 */
package com.weldelio.mixin;

import com.weldelio.combat.EonTrueTag;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels {@link ServerPlayer#indicateDamage(double, double)} while an Eon
 * true-damage tag is active.
 */
@Mixin(ServerPlayer.class)
public abstract class ServerPlayerHurtFxMixin {

    /**
     * Cancelling at HEAD skips the whole method, and require = 0 lets loading continue if the
     * target method is not found.
     */
    @Inject(method = "indicateDamage", at = @At("HEAD"), cancellable = true, require = 0)
    private void eon$muteTrueDamageHurtAnim(double x, double z, CallbackInfo ci) {
        if (!EonTrueTag.active()) return;
        ci.cancel();
    }
}
