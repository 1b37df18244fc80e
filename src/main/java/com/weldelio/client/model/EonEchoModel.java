/*
 * Chooses between two asset sets for EonEcho on each call. Each getter reads eonKind205() and
 * returns the guard geometry, texture or animation when the value equals 1, and the orb set for
 * any other value. All three getters use the same test, so for a given kind they return a matching
 * trio.
 */
package com.weldelio.client.model;

import com.weldelio.entity.EonEcho;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** 205 统一模型入口：根据 {@link EonEcho#eonKind205()} 加载 void_orb 或 eon_iron_guard。 */
public class EonEchoModel extends GeoModel<EonEcho> {

    /**
     * Orb set, used for every kind other than 1. Its geometry and animation paths sit directly
     * under geo/ and animations/, with no entity subfolder.
     */
    private static final ResourceLocation G_ORB = new ResourceLocation("echo_of_nothingness", "geo/void_orb.geo.json");
    private static final ResourceLocation T_ORB = new ResourceLocation("echo_of_nothingness", "textures/entity/void_orb_glow205.png");
    private static final ResourceLocation A_ORB = new ResourceLocation("echo_of_nothingness", "animations/void_orb.animation.json");

    /**
     * Guard set, chosen only when eonKind205() returns exactly 1.
     */
    private static final ResourceLocation G_GUARD = new ResourceLocation("echo_of_nothingness", "geo/eon_iron_guard.geo.json");
    private static final ResourceLocation T_GUARD = new ResourceLocation("echo_of_nothingness", "textures/entity/eon_iron_guard_glow205.png");
    private static final ResourceLocation A_GUARD = new ResourceLocation("echo_of_nothingness", "animations/eon_iron_guard.animation.json");

    @Override
    public ResourceLocation getModelResource(EonEcho animatable) {
        // Example: kind 1 gives geo/eon_iron_guard.geo.json, while kinds 0, 2 and -1 all fall
        // through to geo/void_orb.geo.json.
        return animatable.eonKind205() == 1 ? G_GUARD : G_ORB;
    }

    @Override
    public ResourceLocation getTextureResource(EonEcho animatable) {
        // Uses the same test as the model getter. If a new kind is added, all three getters must
        // change together, or geometry, texture and animation will come from different sets.
        return animatable.eonKind205() == 1 ? T_GUARD : T_ORB;
    }

    @Override
    public ResourceLocation getAnimationResource(EonEcho animatable) {
        return animatable.eonKind205() == 1 ? A_GUARD : A_ORB;
    }

    public static final String EON_C205_ECHOM = "EONC177ECHOM";
}
