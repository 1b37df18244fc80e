/*
 * Builds entity-type tag keys that other code can test entities against. The keys sit in the
 * nested Entities holder, and each one is made by the same helper from a path name under the
 * echo_of_nothingness namespace.
 */
package com.weldelio;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

/** The mod's tag keys; files under data/echo_of_nothingness/tags. */
public final class ModTags {
    private ModTags() {}

    public static final class Entities {
        private Entities() {}

        public static final TagKey<EntityType<?>> NOTHINGNESS = tag("nothingness");
        public static final TagKey<EntityType<?>> LOW_TIER = tag("low_tier");
        public static final TagKey<EntityType<?>> AQUATIC = tag("aquatic");

        private static TagKey<EntityType<?>> tag(String name) {
            // Each key pairs the entity-type registry with a location such as
            // echo_of_nothingness:low_tier.
            return TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("echo_of_nothingness", name));
        }
    }
}
