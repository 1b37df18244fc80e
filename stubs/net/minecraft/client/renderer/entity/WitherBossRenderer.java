// Stand-in for Minecraft's net.minecraft.client.renderer.entity.WitherBossRenderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.WitherBossModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.boss.wither.WitherBoss;

/**
 * Always the normal texture and no armor layer; Minecraft swaps textures while invulnerable.
 */
public class WitherBossRenderer extends MobRenderer<WitherBoss, WitherBossModel<WitherBoss>> {
    public WitherBossRenderer(EntityRendererProvider.Context context) { super(context, new WitherBossModel<>(new ModelPart()), 1.0f); }
    @Override
    public ResourceLocation m_5478_(WitherBoss entity) { return new ResourceLocation("textures/entity/wither/wither.png"); }
}
