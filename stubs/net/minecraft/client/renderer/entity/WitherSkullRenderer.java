// Stand-in for Minecraft's net.minecraft.client.renderer.entity.WitherSkullRenderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.projectile.WitherSkull;

public class WitherSkullRenderer extends EntityRenderer<WitherSkull> {
    public WitherSkullRenderer(EntityRendererProvider.Context context) { super(context); }
    /**
     * Always the plain wither texture; Minecraft uses the invulnerable one for dangerous skulls.
     */
    @Override
    public ResourceLocation m_5478_(WitherSkull entity) { return new ResourceLocation("textures/entity/wither/wither.png"); }
}
