/*
 * Draws each ichor entity as two crossed textured squares turned to point along its motion.
 * m_7392_ turns the velocity into a unit direction, rotates local +Y onto it and hands the rotated
 * pose to quad, which emits four corners per plane through vert. Any exception during drawing is
 * swallowed silently.
 */
package com.weldelio.client.renderer;

import com.weldelio.entity.EonIchorEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class EonIchorRenderer extends EntityRenderer<EonIchorEntity> {
    public static final String EON_C168_ICHIOR_R = "EONC177ICHIORR";

    private static final ResourceLocation EON_DRIP = new ResourceLocation("echo_of_nothingness", "textures/entity/jiran_ichor_drip.png");
    private static final ResourceLocation EON_DEBRIS = new ResourceLocation("echo_of_nothingness", "textures/entity/jiran_ichor_debris.png");

    public EonIchorRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    @Override
    public ResourceLocation m_5478_(EonIchorEntity entity) {
        // Kind 1 picks the debris texture; every other value, including 0, picks the drip texture.
        return entity.eonGetKind() == 1 ? EON_DEBRIS : EON_DRIP;
    }

    @Override
    public void m_7392_(EonIchorEntity entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int light) {
        try {
            Vec3 v = entity.m_20184_();
            // When v.m_82556_() is under 1.0e-6 the direction falls back to straight down, so
            // normalize is never handed a zero vector.
            if (v.m_82556_() < 1.0e-6) v = new Vec3(0, -1, 0);
            Vector3f dir = new Vector3f((float) v.f_82479_, (float) v.f_82480_, (float) v.f_82481_).normalize();
            // rotateTo maps local +Y onto dir, so the squares' y axis follows the motion.
            Quaternionf q = new Quaternionf().rotateTo(new Vector3f(0, 1, 0), dir);
            poseStack.m_85836_();
            // The finally block runs m_85849_ even if drawing throws, keeping it paired with the
            // m_85836_ above.
            try {
                poseStack.m_252781_(q);
                VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(m_5478_(entity)));
                quad(vc, poseStack, light, true);
                quad(vc, poseStack, light, false);
            } finally { poseStack.m_85849_(); }
        } catch (Throwable ig) {}
    }

    /**
     * Emits one 0.44-by-0.44 square centred on the origin: xPlane true lays it in the z = 0 plane
     * with normal +Z, false in the x = 0 plane with normal +X.
     */
    private static void quad(VertexConsumer vc, PoseStack ps, int light, boolean xPlane) {
        float lo = -0.22f, hi = 0.22f;
        if (xPlane) {
            vert(vc, ps, lo, lo, 0, 0, 1, light, 0, 0, 1);
            vert(vc, ps, hi, lo, 0, 1, 1, light, 0, 0, 1);
            vert(vc, ps, hi, hi, 0, 1, 0, light, 0, 0, 1);
            vert(vc, ps, lo, hi, 0, 0, 0, light, 0, 0, 1);
        } else {
            vert(vc, ps, 0, lo, lo, 0, 1, light, 1, 0, 0);
            vert(vc, ps, 0, lo, hi, 1, 1, light, 1, 0, 0);
            vert(vc, ps, 0, hi, hi, 1, 0, light, 1, 0, 0);
            vert(vc, ps, 0, hi, lo, 0, 0, light, 1, 0, 0);
        }
    }

    /**
     * Transforms the corner by the pose matrix before writing it, with opaque white colour and the
     * normal exactly as passed.
     */
    private static void vert(VertexConsumer vc, PoseStack ps, float x, float y, float z, float u, float v, int light, float nx, float ny, float nz) {
        Vector3f p = ps.m_85850_().m_252922_().transformPosition(new Vector3f(x, y, z));
        vc.m_5483_(p.x, p.y, p.z).m_6122_(255, 255, 255, 255).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(nx, ny, nz).m_5752_();
    }
}
