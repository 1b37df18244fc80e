// Stand-in for Minecraft's net.minecraft.client.renderer.entity.ItemEntityRenderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;

/**
 * Renders nothing, unlike Minecraft, which draws the dropped stack.
 */
public class ItemEntityRenderer extends EntityRenderer<ItemEntity> {
    public ItemEntityRenderer(EntityRendererProvider.Context context) { super(context); }
    @Override
    public ResourceLocation m_5478_(ItemEntity entity) { return new ResourceLocation("textures/atlas/blocks.png"); }
}
