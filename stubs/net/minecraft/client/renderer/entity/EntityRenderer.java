// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderer.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher f_114476_ = new EntityRenderDispatcher();
    protected float f_114477_;

    protected EntityRenderer(EntityRendererProvider.Context context) {}

    public void m_7392_(T entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {}
    public abstract ResourceLocation m_5478_(T entity);
    /**
     * Always true; Minecraft checks the frustum and render distance.
     */
    public boolean m_5523_(T entity, Frustum frustum, double x, double y, double z) { return true; }
    /**
     * Fixed block light 0 and sky light 15 at any position; Minecraft reads both from the level.
     */
    protected int m_6086_(T entity, BlockPos pos) { return 0; }
    protected int m_114508_(T entity, BlockPos pos) { return 15; }
    protected boolean m_6512_(T entity) { return false; }
    protected void m_7649_(T entity, Component displayName, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {}
}
