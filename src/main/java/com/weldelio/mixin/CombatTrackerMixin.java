/*
 * For a player victim on the server side, replaces the death message with TrueDamageDeathMessage's
 * text when that class reports the death as true damage. Other victims and client-side trackers
 * get the normal message.
 */
package com.weldelio.mixin;

import com.weldelio.combat.TrueDamageDeathMessage;

import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(CombatTracker.class)
public abstract class CombatTrackerMixin {

    @Shadow
    private LivingEntity f_19277_;  // mob

    /**
     * Setting a return value at HEAD cancels the method, so the normal message is never built.
     * require = 0 lets loading continue if the target is absent.
     */
    @Inject(method = "getDeathMessage", at = @At("HEAD"), cancellable = true, require = 0)
    private void eon$trueDamageDeathMessage(CallbackInfoReturnable<Component> cir) {
        if (!(this.f_19277_ instanceof Player player)) return;
        if (player.m_9236_().m_5776_()) return;
        if (!TrueDamageDeathMessage.wasTrueDamage(player)) return;
        cir.setReturnValue(TrueDamageDeathMessage.deathMessage(player));
    }
}
