package com.weldelio.mixin;

import com.weldelio.combat.EonTrueTag;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels the broadcast of entity event {@code 2} (hurt effect) while an Eon
 * true-damage tag is active.
 */
@Mixin(ServerLevel.class)
public abstract class LevelHurtFxMixin {

    @Inject(method = "broadcastEntityEvent", at = @At("HEAD"), cancellable = true, require = 0)
    private void eon$muteHurtFxOnTrueDamage(Entity entity, byte id, CallbackInfo ci) {
        // Every other event id is broadcast as usual.
        if (id != 2) return;
        // The tag is read globally, so any id 2 broadcast made while it is active is muted,
        // whichever entity it concerns.
        if (!EonTrueTag.active()) return;
        ci.cancel();
    }
}
