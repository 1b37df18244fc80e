/*
 * Hooks the sky pass of LevelRenderer to draw an infected sky. The pose is captured at the start,
 * and the vanilla sun and moon are dimmed where the sun texture is read. The custom draw runs
 * either at the star-brightness call (priority below 2) or at the end of the pass (priority 2 and
 * above). The two unique fields carry matrices between hooks within one renderSky call.
 */
package com.weldelio.mixin;

import com.weldelio.client.sky.InfectedSky;
import com.weldelio.client.sky.InfectedSkyRenderer;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public abstract class InfectedCelestialsMixin {

    @Shadow
    private ClientLevel f_109465_; // level

    /**
     * Reused every frame rather than allocated. It is valid only after eon$captureHorizon has run
     * earlier in the same sky pass.
     */
    @Unique
    private final Matrix4f eon$horizon = new Matrix4f();
    @Unique
    private final PoseStack eon$skyPose = new PoseStack();

    // capture the pose matrix as it stands when sky rendering begins, for our own draw
    @Inject(method = "renderSky", at = @At("HEAD"))
    private void eon$captureHorizon(PoseStack pose, Matrix4f projection, float partialTick, Camera camera, boolean isFoggy, Runnable setupFog, CallbackInfo ci) {
        this.eon$horizon.set(pose.m_85850_().m_252922_());
    }

    // fade the vanilla sun/moon out as the infection strength rises
    @Inject(method = "renderSky", at = @At(value = "FIELD", target = "Lnet/minecraft/client/renderer/LevelRenderer;SUN_LOCATION:Lnet/minecraft/resources/ResourceLocation;"), require = 0)
    private void eon$fadeVanilla(PoseStack pose, Matrix4f projection, float partialTick, Camera camera, boolean isFoggy, Runnable setupFog, CallbackInfo ci) {
        float strength = InfectedSky.strength(this.f_109465_, partialTick);
        if (strength <= 0f) return;
        // The alpha is (1 − m_46722_) × (1 − strength). With m_46722_ at 0 and strength 0.25 the
        // alpha is 0.75, and a strength of 1 hides the sun and moon completely.
        float rain = 1f - this.f_109465_.m_46722_(partialTick);
        RenderSystem.setShaderColor(1f, 1f, 1f, rain * (1f - strength));
    }

    @Inject(method = "renderSky", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/multiplayer/ClientLevel;getStarBrightness(F)F"), require = 0)
    private void eon$celestials(PoseStack pose, Matrix4f projection, float partialTick, Camera camera, boolean isFoggy, Runnable setupFog, CallbackInfo ci) {
        // The copy is always taken here, before the stars are drawn, because the priority-2 path
        // at RETURN draws with this saved pose.
        this.eon$skyPose.m_85850_().m_252922_().set(pose.m_85850_().m_252922_());
        if (InfectedSky.priority() < 2) InfectedSkyRenderer.draw(this.f_109465_, pose, this.eon$horizon, partialTick);
    }

    // At priority 2 or higher, draw after the rest of the sky, using the pose saved before the stars.
    @Inject(method = "renderSky", at = @At("RETURN"), require = 0)
    private void eon$celestialsLast(PoseStack pose, Matrix4f projection, float partialTick, Camera camera, boolean isFoggy, Runnable setupFog, CallbackInfo ci) {
        if (InfectedSky.priority() >= 2) InfectedSkyRenderer.draw(this.f_109465_, this.eon$skyPose, this.eon$horizon, partialTick);
    }
}
