/*
 * Draws the spire through the shared glow renderer, giving shell bones, matched by an escaped
 * substring in the bone name, a separate translucent draw. For such a bone it builds a translucent
 * render type from the entity's texture and opens a BufferSource on the Tesselator's builder. It
 * renders the bone and its subtree at alpha 0.28 with depth writes off, then flushes that source
 * before returning. Depth mask and shader color go back to true and opaque white in the finally,
 * whether the draw completes or throws.
 */
package com.weldelio.client.renderer;

import com.weldelio.client.model.VoidbroodSpireModel;
import com.weldelio.entity.VoidbroodSpire;
import com.weldelio.util.EonLog;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.cache.object.GeoBone;

public class VoidbroodSpireRenderer extends EonVoidGlowGeoRenderer<VoidbroodSpire> {
    public VoidbroodSpireRenderer(EntityRendererProvider.Context context) {
        super(context, new VoidbroodSpireModel());
        this.f_114477_ = 1.0f;
    }
    public static final String EONM367 = "EONM367SHELL";
    private static final float SHELL_A = 0.28f;
    private static boolean nonAscii(String s){if(s==null)return false;for(int i=0;i<s.length();i++)if(s.charAt(i)>127)return true;return false;}
    /**
     * A null name never matches. Any name containing the escaped substring at any position does.
     */
    private static boolean isShell(String b){return b!=null&&b.indexOf("\u5916\u58f3")>=0;}
    @Override
    public void renderRecursively(PoseStack poseStack, VoidbroodSpire animatable, GeoBone bone,
                                  RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                                  boolean isReRender, float partialTick, int packedLight, int packedOverlay,
                                  float red, float green, float blue, float alpha) {
        String boneName=(bone==null)?null:bone.getName();
        if(!isShell(boneName)){
            super.renderRecursively(poseStack,animatable,bone,renderType,bufferSource,buffer,isReRender,partialTick,packedLight,packedOverlay,red,green,blue,alpha);
            return;
        }
        // 外壳骨骼：独立 BufferSource 半透明绘制，不写深度
        RenderType shell=RenderType.m_110473_(m_5478_(animatable));
        // Set to opaque white before the draw so an earlier tint does not carry into the shell.
        RenderSystem.setShaderColor(1.0f,1.0f,1.0f,1.0f);
        try{
            RenderSystem.depthMask(false);
            MultiBufferSource.BufferSource iso=MultiBufferSource.m_109898_(Tesselator.m_85913_().m_85915_());
            VertexConsumer vc=iso.m_6299_(shell);
            super.renderRecursively(poseStack,animatable,bone,shell,iso,vc,isReRender,partialTick,packedLight,packedOverlay,red,green,blue,SHELL_A);
            // Flushed inside the try, while depth writes are still off, so the shell geometry is
            // submitted before the mask is restored.
            iso.m_109912_(shell);
        }catch(Throwable t){/* 兜底跳过 */EonLog.swallow("VoidbroodSpireRenderer#1",t);}finally{RenderSystem.depthMask(true);RenderSystem.setShaderColor(1.0f,1.0f,1.0f,1.0f);}
    }
}
