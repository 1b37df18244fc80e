package com.weldelio.client.renderer;

import com.weldelio.block.VoidAnvilBlock;
import com.weldelio.block.VoidAnvilBlockEntity;
import com.weldelio.client.model.VoidAnvilModel;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Renderer de la entidad de bloque del yunque del vacío.
 *
 * Compuesto por dos capas:
 *   - void_anvil.png        iluminada por la luz del mundo.
 *   - void_anvil_glow.png   con luz máxima (se ve en la oscuridad).
 *
 * La orientación visual depende del FACING del bloque.
 */
public class VoidAnvilBlockRenderer implements BlockEntityRenderer<VoidAnvilBlockEntity> {

    private static final ResourceLocation EON_TEX =
            new ResourceLocation("echo_of_nothingness", "textures/block/void_anvil.png");
    private static final ResourceLocation EON_TEX_GLOW =
            new ResourceLocation("echo_of_nothingness", "textures/block/void_anvil_glow.png");

    /**
     * Baked on first use and then shared by the block renderer and the falling renderer.
     */
    private static VoidAnvilModel eonModel;

    public VoidAnvilBlockRenderer(BlockEntityRendererProvider.Context context) {}

    public static VoidAnvilModel eonBakedModel() {
        if (eonModel == null) eonModel = VoidAnvilModel.eonBake();
        return eonModel;
    }

    /** Escala global que se aplica al modelo del yunque. */
    public static final float EON_SCALE = 1.2F;

    @Override
    public void m_6922_(VoidAnvilBlockEntity be, float partialTick, PoseStack pose,
                        MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // Falls back to NORTH when the state has no FACING property.
        Direction facing = Direction.NORTH;
        BlockState state = be.m_58900_();
        if (state.m_61138_(VoidAnvilBlock.FACING))
            facing = state.m_61143_(VoidAnvilBlock.FACING);

        eonRenderModel(pose, buffer, packedLight, packedOverlay, facing);
    }

    /** Helper compartido con VoidAnvilFallingRenderer.
     *  Render order: rot facing → scale global EON_SCALE
     *  → translate pivote → flip Y. */
    public static void eonRenderModel(PoseStack pose, MultiBufferSource buffer,
                                      int packedLight, int packedOverlay,
                                      Direction facing) {
        VoidAnvilModel model = eonBakedModel();
        pose.m_85836_();

        // 1) Centra la rotación en el centro del bloque
        pose.m_85837_(0.5, 0.0, 0.5);
        // The rotation sits between the two translations so it pivots on the block's centre, not
        // its corner.
        pose.m_252781_(Axis.f_252436_
                .m_252977_(eonFacingDegrees(facing)));
        pose.m_85837_(-0.5, 0.0, -0.5);

        // 2) Escala uniforme para todo el modelo. Pivot queda en el centro
        //    horizontal de la base.
        pose.m_85837_(0.5, 0.0, 0.5);
        // The scale pivots on the base centre. For example, x = 0 ends at 0.5 + (0 - 0.5) * 1.2 =
        // -0.1, and x = 1 ends at 1.1.
        pose.m_85841_(EON_SCALE, EON_SCALE, EON_SCALE);
        pose.m_85837_(-0.5, 0.0, -0.5);

        // 3) Flip Y. Pivote en (.5, 1.5, .5) → el modelo crece hacia arriba.
        pose.m_85837_(0.5, 1.5, 0.5);
        // Taken with the scale above, model y = 1.5 lands on the block floor and model y = 0 lands
        // 1.8 blocks up. Model x/z = 0 lands on the block centre.
        pose.m_85841_(1.0F, -1.0F, 1.0F);

        // The base layer uses world light. The glow layer below repeats the same geometry.
        model.render(pose, buffer.m_6299_(RenderType.m_110458_(EON_TEX)),
                packedLight, packedOverlay, 1.0F, 1.0F, 1.0F, 1.0F);
        // Full-bright light is maximum packed block and sky light, so the glow layer ignores
        // darkness.
        model.render(pose, buffer.m_6299_(RenderType.m_110458_(EON_TEX_GLOW)),
                LightTexture.f_173040_, packedOverlay, 1.0F, 1.0F, 1.0F, 1.0F);

        pose.m_85849_();
    }

    /**
     * EAST 0, NORTH 90, WEST 180. Every other value, including SOUTH, UP and DOWN, gets 270.
     */
    public static float eonFacingDegrees(Direction facing) {
        return switch (facing) {
            case EAST  -> 0F;
            case NORTH -> 90F;
            case WEST  -> 180F;
            default    -> 270F;
        };
    }
}
