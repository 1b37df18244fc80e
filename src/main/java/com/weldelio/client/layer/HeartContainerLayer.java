/*
 * Draws a small textured square on players who have the heart container curio. The render override
 * drops null players and players for which m_20145_ or m_5833_ is true. It then asks eonWearing to
 * scan the curio slots, and only on a match does it translate the pose and emit four corners
 * through vertex. The m_85836_ and m_85849_ calls bracket that translation so it stays local to
 * this layer.
 */
package com.weldelio.client.layer;

import com.weldelio.curio.CurioCapability;
import com.weldelio.curio.CurioItems;
import com.weldelio.curio.ICurioInventory;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public class HeartContainerLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    public static final String EONM810_HEART_FX = "EONM810HEARTFX";

    private static final ResourceLocation EON_TEX =
            new ResourceLocation("echo_of_nothingness", "textures/item/curio_heart_container.png");
    private static final RenderType EON_RT = RenderType.m_110458_(EON_TEX);

    /**
     * EON_X, EON_Y and EON_Z offset the square from the model origin. EON_HALF is half its side,
     * so the square spans 0.19 units in x and y.
     */
    private static final float EON_X = 0.156f;
    private static final float EON_Y = 0.25f;
    private static final float EON_Z = -0.163f;
    private static final float EON_HALF = 0.095f;

    public HeartContainerLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffer, int packedLight,
                        AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                        float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (player == null || player.m_20145_()) return;
        if (player.m_5833_()) return;

        if (!eonWearing(player)) return;

        VertexConsumer vc = buffer.m_6299_(EON_RT);
        pose.m_85836_();
        pose.m_252880_(EON_X, EON_Y, EON_Z);
        Matrix4f mat = pose.m_85850_().m_252922_();
        float h = EON_HALF;

        // Corners go round (-h,-h), (h,-h), (h,h), (-h,h) with UVs (0,0), (1,0), (1,1), (0,1), so
        // the whole texture maps once onto the z=0 plane of the translated pose.
        vertex(vc, mat, packedLight, -h, -h, 0, 0);
        vertex(vc, mat, packedLight,  h, -h, 1, 0);
        vertex(vc, mat, packedLight,  h,  h, 1, 1);
        vertex(vc, mat, packedLight, -h,  h, 0, 1);

        pose.m_85849_();
    }

    /**
     * Returns false when there is no curio inventory or it has zero slots. Otherwise it returns
     * true at the first slot holding HEART_CONTAINER, so a second copy changes nothing.
     */
    private static boolean eonWearing(AbstractClientPlayer player) {
        ICurioInventory inventory = CurioCapability.get(player);
        if (inventory == null) return false;
        for (int i = 0; i < inventory.getSlots(); i++) {
            if (inventory.getStackInSlot(i).m_150930_(CurioItems.HEART_CONTAINER.get())) {
                return true;
            }
        }
        return false;
    }

    private static void vertex(VertexConsumer vc, Matrix4f mat, int light,
                               float x, float y, float u, float v) {
        // Every corner gets opaque white colour, the layer's packed light and a normal of
        // (0,0,-1); only position and UV differ between corners.
        vc.m_252986_(mat, x, y, 0.0f)
          .m_85950_(1f, 1f, 1f, 1f)
          .m_7421_(u, v)
          .m_86008_(OverlayTexture.f_118083_)
          .m_85969_(light)
          .m_5601_(0f, 0f, -1f)
          .m_5752_();
    }
}
