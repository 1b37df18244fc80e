package com.weldelio.client.renderer;

import com.weldelio.entity.JiranCreeper;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Charged Jiran Creeper renderer.
 *
 * <p>Extends the base creeper renderer and adds an energy shell on top of
 * the model. The shell shares the parent's geometry and model transforms, just
 * scaled up slightly so it floats above the body surface.
 *
 * <ol>
 *   <li>Call {@link EonChargedFx#energyType} to get the shell
 *       {@link net.minecraft.client.renderer.RenderType}.</li>
 *   <li>Set {@link #chargedType} and {@link #chargedPass} flags, then
 *       call {@code super.m_7392_(...)} inside a scaled {@code poseStack}
 *       block (scale = 1.04) to render the shell pass.</li>
 *   <li>Apply the shell tint, flush the shell render type, then reset the tint.</li>
 * </ol>
 *
 * <p>The hooked {@link #getRenderType} checks the two flags before deferring
 * to the parent so the shell picks the charged render type and the body keeps
 * its textures.
 */
public class JiranCreeperChargedRenderer extends JiranCreeperRenderer {

    public static final String EON_C115_REND = "EONC177REND";

    /** Currently-bound charged RenderType. */
    private RenderType chargedType;

    /** When true, draws the charged shell pass. */
    private boolean chargedPass = false;

    public JiranCreeperChargedRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    /**
     * The charged flags are checked before the parent's override, so during the shell pass this
     * type also wins over the parent's flash and glow types.
     */
    @Override
    public RenderType getRenderType(JiranCreeper animatable,
                                    ResourceLocation texture,
                                    MultiBufferSource bufferSource,
                                    float partialTick) {
        if (chargedPass && chargedType != null) {
            return chargedType;
        }
        return super.getRenderType(animatable, texture, bufferSource, partialTick);
    }

    @Override
    public void m_7392_(JiranCreeper entity, float entityYaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Hidden from the local player: render at a near-zero scale so the pose stack stays balanced.
        final boolean eonHide = com.weldelio.client.EonConcealClient.hideFromLocal(entity);
        if (eonHide) { poseStack.m_85836_(); poseStack.m_85841_(1.0E-4F, 1.0E-4F, 1.0E-4F); }
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        if (eonHide) poseStack.m_85849_();
        if (!entity.eonCharged()) return;

        // Bind the charged energy type before the shell pass.
        chargedType = EonChargedFx.energyType(partialTicks, entity.f_19797_);
        // This flag must be set before the second super call so every getRenderType lookup inside
        // it returns the charged type.
        chargedPass = true;

        poseStack.m_85836_();
        // Float the shell just outside the body surface.
        poseStack.m_85841_(1.04f, 1.04f, 1.04f);

        // The parent's body pass also applies its own 0.9 scale, so the shell ends up at 0.9 ×
        // 1.04 ≈ 0.94. The parent's hide check and overlays run again, all drawn with the charged
        // type.
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);

        poseStack.m_85849_();

        // Clear the flag straight after the shell pass so later draws fall back to the parent's
        // types.
        chargedPass = false;
        // Flush the shell through the shared BufferSource.
        EonChargedFx.applyColor();
        // Without a BufferSource nothing is flushed here, and the tint still gets reset below.
        if (buffer instanceof MultiBufferSource.BufferSource bs) {
            bs.m_109912_(chargedType);
        }
        EonChargedFx.resetColor();
    }
}
