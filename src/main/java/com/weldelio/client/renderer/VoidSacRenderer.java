/*
 * Draws the sac through the shared glow renderer, but a bone whose name contains 外壳 gets its own
 * buffer source on the Tesselator's builder, a translucent render type, alpha 0.28 and depth
 * writes off, and is flushed at once. Other bones follow the normal GeckoLib recursion. Any throw
 * during the shell draw is logged and that bone skipped, and the finally restores depth mask and
 * shader color.
 */
package com.weldelio.client.renderer;

import com.weldelio.client.model.VoidSacModel;
import com.weldelio.entity.VoidSac;
import com.weldelio.util.EonLog;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.cache.object.GeoBone;

public class VoidSacRenderer extends EonVoidGlowGeoRenderer<VoidSac> {

    public VoidSacRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new VoidSacModel());
        this.f_114477_ = 0.5f;
    }

    public static final String EONM367 = "EONM367SHELL";
    private static final float SHELL_A = 0.28f;

    private static boolean nonAscii(String s) {
        if (s == null) return false;
        for (int i = 0; i < s.length(); i++) if (s.charAt(i) > 127) return true;
        return false;
    }

    /**
     * Substring match at any position. A null name is treated as non-shell.
     */
    private static boolean isShell(String boneName) {
        return boneName != null && boneName.indexOf("外壳") >= 0;
    }

    @Override
    public void renderRecursively(PoseStack poseStack, VoidSac animatable, GeoBone bone,
                                  RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                                  boolean isReRender, float partialTick, int packedLight, int packedOverlay,
                                  float red, float green, float blue, float alpha) {
        String boneName = (bone == null) ? null : bone.getName();

        if (!isShell(boneName)) {
            // 非外壳骨骼走 GeckoLib 标准路径
            super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer,
                    isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
            return;
        }

        // ===== 外壳：用独立 BufferSource 半透明绘制并立即提交 =====
        RenderType shell = RenderType.m_110473_(m_5478_(animatable));
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        try {
            RenderSystem.depthMask(false); // 外壳不写深度
            // A separate source keeps the shell out of the shared buffer, so the flush below draws
            // only this bone's geometry, right now.
            MultiBufferSource.BufferSource shellBuf = MultiBufferSource.m_109898_(Tesselator.m_85913_().m_85915_());
            VertexConsumer shellConsumer = shellBuf.m_6299_(shell);
            // GeckoLib's recursion brings child bones back through this override with shell,
            // shellBuf and SHELL_A as arguments. Non-shell children of a shell bone are therefore
            // drawn into the same buffer at the same alpha.
            super.renderRecursively(poseStack, animatable, bone, shell, shellBuf, shellConsumer,
                    isReRender, partialTick, packedLight, packedOverlay, red, green, blue, SHELL_A);
            shellBuf.m_109912_(shell);
        } catch (Throwable t) {
            /* 兜底跳过 */ 
            EonLog.swallow("VoidSacRenderer#1", t);
        }  finally {
            // Depth writes and shader color are reset on every exit, including when the draw throws.
            RenderSystem.depthMask(true);
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        }
    }
}
