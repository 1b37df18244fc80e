package com.weldelio.mixin;

import com.weldelio.client.VoidBleedTint;
import com.weldelio.client.sky.InfectedSky;
import com.weldelio.registry.ModBlockTags;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ClientLevel.class)
public abstract class InfectedSkyColorMixin {

    // invalidate the void tint as soon as a block enters or leaves the void tag
    @Inject(method = "sendBlockUpdated", at = @At("HEAD"))
    private void eon$invalidateVoidTint(BlockPos pos, BlockState oldState, BlockState newState, int flags, CallbackInfo ci) {
        // Only a change in void tag membership invalidates. Swapping one void block for another
        // does not.
        if (oldState.m_204336_(ModBlockTags.VOID) != newState.m_204336_(ModBlockTags.VOID)) {
            VoidBleedTint.onSourceChanged(pos);
        }
    }

    // Desaturate the sky colour to its luma and pull it toward a muted violet by infection strength.
    @Inject(method = "getSkyColor", at = @At("RETURN"), cancellable = true)
    private void eon$tint(Vec3 camera, float partialTick, CallbackInfoReturnable<Vec3> cir) {
        float strength = InfectedSky.strength((ClientLevel) (Object) this, partialTick);
        // At exactly zero strength, the vanilla colour passes through untouched.
        if (strength == 0f) return;
        Vec3 color = cir.getReturnValue();
        // The weights are close to the Rec. 709 luma coefficients. For example, white (1, 1, 1)
        // gives luma 1.0 and a target of (0.71, 0.58, 0.79).
        double luma = color.f_82479_ * 0.213 + color.f_82480_ * 0.715 + color.f_82481_ * 0.072;
        // The colour is blended toward the target by strength, and strength 1 returns the violet
        // grey alone.
        cir.setReturnValue(color.m_165921_(new Vec3(luma * 0.71, luma * 0.58, luma * 0.79), strength));
    }

    // Blend the sky brightness toward the dimension's brightness at light level 8.
    @Inject(method = "getSkyDarken(F)F", at = @At("RETURN"), cancellable = true)
    private void eon$dimLightmap(float partialTick, CallbackInfoReturnable<Float> cir) {
        ClientLevel level = (ClientLevel) (Object) this;
        float strength = InfectedSky.strength(level, partialTick);
        if (strength == 0f) return;
        float vanilla = cir.getReturnValueF();
        // the infection only dims, so the target never exceeds the current brightness
        float minimum = LightTexture.m_234316_(level.m_6042_(), 8);
        // For example, vanilla 0.9, minimum 0.5 and strength 0.5 give 0.7. If vanilla is already
        // 0.3, the target is 0.3 and nothing changes.
        cir.setReturnValue(Mth.m_14179_(strength, vanilla, Math.min(minimum, vanilla)));
    }
}
