package com.weldelio.client.renderer;

import com.weldelio.block.VoidAnvilBlock;
import com.weldelio.entity.VoidAnvilFallingEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Render de la entidad en caída del yunque del vacío.
 * Usa el MISMO modelo que el block entity, para que se vea idéntico
 * en el suelo y durante la caída.
 */
public class VoidAnvilFallingRenderer extends EntityRenderer<VoidAnvilFallingEntity> {

    /**
     * Only the base texture is reported here. The shared helper binds both layers itself.
     */
    private static final ResourceLocation EON_TEX =
            new ResourceLocation("echo_of_nothingness", "textures/block/void_anvil.png");

    public VoidAnvilFallingRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(VoidAnvilFallingEntity entity) {
        return EON_TEX;
    }

    @Override
    public void m_7392_(VoidAnvilFallingEntity entity, float entityYaw, float partialTick,
                        PoseStack pose, MultiBufferSource buffer, int packedLight) {
        // Falls back to NORTH when the carried state has no FACING property.
        Direction facing = Direction.NORTH;
        BlockState state = entity.m_31980_();
        if (state.m_61138_(VoidAnvilBlock.FACING)) facing = state.m_61143_(VoidAnvilBlock.FACING);

        // Pairs with the pop at the end. The helper also pushes and pops on its own.
        pose.m_85836_();
        // El helper trabaja en coordenadas de bloque (esquina en el origen),
        // así que se desplaza media unidad para centrar el modelo en la entidad.
        pose.m_85837_(-0.5, 0.0, -0.5);
        // The same transform chain as the placed block, so the falling anvil matches it exactly.
        VoidAnvilBlockRenderer.eonRenderModel(pose, buffer, packedLight,
                OverlayTexture.f_118083_, facing);
        pose.m_85849_();
    }
}
