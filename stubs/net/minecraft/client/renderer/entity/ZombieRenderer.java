// Stand-in for Minecraft's net.minecraft.client.renderer.entity.ZombieRenderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.ZombieModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Zombie;

public class ZombieRenderer extends MobRenderer<Zombie, ZombieModel<Zombie>> {
    /**
     * The model is built from an empty ModelPart; Minecraft bakes the zombie layers from the
     * context.
     */
    public ZombieRenderer(EntityRendererProvider.Context context) { super(context, new ZombieModel<>(new ModelPart()), 0.5f); }
    @Override
    public ResourceLocation m_5478_(Zombie entity) { return new ResourceLocation("textures/entity/zombie/zombie.png"); }
}
