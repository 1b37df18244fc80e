/*
 * Makes a living entity report itself invisible on the client whenever EonConcealClient says it
 * should be hidden from the local player.
 */
package com.weldelio.mixin;

import com.weldelio.client.EonConcealClient;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public abstract class ClientConcealmentMixin {

    // On the client, reports concealed living entities as invisible to the local player.
    @Inject(method = "isInvisible", at = @At("RETURN"), cancellable = true)
    private void eon$concealFromObserver(CallbackInfoReturnable<Boolean> cir) {
        // A result that is already invisible is kept, so the concealment check runs only when it
        // could change the answer.
        if (cir.getReturnValueZ()) return;
        if (!((Object) this instanceof LivingEntity target)) return;
        // Both conditions must hold. The world-side check comes first, so hideFromLocal is
        // consulted only on that side.
        if (target.m_9236_().m_5776_() && EonConcealClient.hideFromLocal(target)) {
            cir.setReturnValue(true);
        }
    }
}
