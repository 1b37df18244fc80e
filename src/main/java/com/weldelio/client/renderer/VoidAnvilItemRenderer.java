/*
 * Passes every item draw for the void anvil straight to VoidAnvilBlockRenderer.eonRenderModel,
 * sharing that routine with the block.
 */
package com.weldelio.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Item renderer of the void anvil: draws the same model as the placed block, facing north.
 */
public class VoidAnvilItemRenderer extends BlockEntityWithoutLevelRenderer {

    public VoidAnvilItemRenderer() {
        // Both super arguments come from Minecraft.m_91087_(), so this can only be built once the
        // client exists.
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack pose,
                          MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // The stack and context are ignored, so every view draws the same north-facing model.
        VoidAnvilBlockRenderer.eonRenderModel(pose, buffer, packedLight, packedOverlay, Direction.NORTH);
    }
}
