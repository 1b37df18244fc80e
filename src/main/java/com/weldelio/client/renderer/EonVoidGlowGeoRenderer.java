package com.weldelio.client.renderer;

import com.weldelio.combat.VoidCreature;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.LivingEntity;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Base GeckoLib renderer for void creatures: tints the model while the creature
 * is phase-invulnerable.
 */
public class EonVoidGlowGeoRenderer<T extends LivingEntity & GeoEntity> extends GeoEntityRenderer<T> {

    public static final String EONM394 = "EONM394GLOW";

    // base glow (soft violet)
    public static final int BASE_R = 0xD4;
    public static final int BASE_G = 0x96;
    public static final int BASE_B = 0xFF;
    // flash-phase (phase-invuln) glow
    public static final int FLASH_R = 0xE2;
    public static final int FLASH_G = 0x60;
    public static final int FLASH_B = 0xFF;

    public EonVoidGlowGeoRenderer(EntityRendererProvider.Context ctx, GeoModel<T> model) {
        super(ctx, model);
    }

    /**
     * Flash tint while the creature is phase-invulnerable, the default colour otherwise.
     */
    @Override
    public Color getRenderColor(T entity, float partialTick, int packedLight) {
        // Only VoidCreature instances can flash; any other entity, or one with zero ticks left,
        // falls through to the inherited colour.
        if (entity instanceof VoidCreature vc && vc.getPhaseInvulnTicksRemaining() > 0) {
            // Channels are 0-255 ints. The flash colour differs from the base only in red and
            // green, e.g. green 0x60 here against 0x96 in the base.
            return Color.ofRGB(FLASH_R, FLASH_G, FLASH_B);
        }
        return super.getRenderColor(entity, partialTick, packedLight);
    }
}
