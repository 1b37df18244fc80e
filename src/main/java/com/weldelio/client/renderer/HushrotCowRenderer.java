package com.weldelio.client.renderer;

import com.weldelio.client.model.HushrotCowModel;
import com.weldelio.entity.HushrotCow;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * GeckoLib-рендерер коровы Hушрот. Модель рисуется в масштабе 0.7x; во время фазы
 * неуязвимости сбрасывается бакет оболочки EON_PHASE. Ошибки рендера глотаются.
 */
public class HushrotCowRenderer extends EonVoidGlowGeoRenderer<HushrotCow> {
    public static final String EON_C172_REND = "EONC177REND";
    public static final float EON_SCALE = 0.7f;

    private static final ResourceLocation EON_PHASE = new ResourceLocation("echo_of_nothingness", "textures/entity/eon_phase171.png");
    private boolean eonShell=false; // true during the shell pass

    public HushrotCowRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new HushrotCowModel());
        this.f_114477_=0.35f; // радиус тени
    }

    /* During the shell pass the shell texture's render type is used. */
    @Override public RenderType getRenderType(HushrotCow animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // m_234338_ is called on every shell call rather than cached.
        if(eonShell){ return RenderType.m_234338_(EON_PHASE); }
        return super.getRenderType(animatable, texture, bufferSource, partialTick);
    }

    @Override public void m_7392_(HushrotCow entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // push/pop balanced by the inner finally; any error ends the render and resets the state
        try {
            // Opened inside the outer try, so the inner finally closes it even if the super call
            // throws.
            poseStack.m_85836_();
            try {
                poseStack.m_85841_(EON_SCALE, EON_SCALE, EON_SCALE);
                super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
                // The shell is drawn only while phase-invulnerability ticks remain. It nests
                // inside the 0.7x scale, so it ends up at 0.7 * 1.06 = 0.742.
                if(entity.getPhaseInvulnTicksRemaining()>0){ eonPhase(entity,entityYaw,partialTick,poseStack,buffer,packedLight); }
            } finally { poseStack.m_85849_(); }
        } catch (Throwable e) { /* no exception escapes */ } finally {
            // Runs even after a swallowed Throwable, so a failed frame cannot leave the shell flag
            // or the shader colour set for the next entity.
            eonShell=false;
            RenderSystem.setShaderColor(1f,1f,1f,1f);
        }
    }

    /*
     * Phase-invulnerability shell: inflated pose, flushes the shell render type's bucket.
     */
    private void eonPhase(HushrotCow entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight){
        poseStack.m_85836_();
        try{
            // Nested inside the caller's 0.7x scale, so the shell sits at 0.742x of the model.
            poseStack.m_85841_(1.06f,1.06f,1.06f); // slightly inflated shell
            eonShell=true;
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
            eonShell=false;
            RenderType rt=RenderType.m_234338_(EON_PHASE);
            // Only a BufferSource can be flushed here; any other buffer leaves the shell bucket to
            // its owner.
            if(buffer instanceof MultiBufferSource.BufferSource bs) bs.m_109912_(rt); // flush the shell bucket
        }catch(Throwable e){ /* fail-to-no-pass */ }
        finally{ eonShell=false; RenderSystem.setShaderColor(1f,1f,1f,1f); poseStack.m_85849_(); }
    }

}
