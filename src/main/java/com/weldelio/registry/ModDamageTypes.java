/*
 * Defines keys for two data-driven damage types in the echo_of_nothingness namespace. It builds
 * DamageSource values from them by resolving each key against the level's registry access at call
 * time. The damage types themselves are not created here, so each key needs a matching damage type
 * entry in the level's loaded data. RADIANCE also has a tag key of the same name, and heavyPress
 * returns a fallback source if its lookup fails.
 */
package com.weldelio.registry;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public final class ModDamageTypes {

    private ModDamageTypes() {}

    public static final ResourceKey<DamageType> RADIANCE =
            ResourceKey.m_135785_(Registries.f_268580_,
                    new ResourceLocation("echo_of_nothingness", "radiance"));

    /**
     * The tag key and the entry key share the id echo_of_nothingness:radiance but sit in separate
     * spaces. The tag is a set of damage types, looked up independently of RADIANCE.
     */
    public static final TagKey<DamageType> RADIANCE_TAG =
            TagKey.m_203882_(Registries.f_268580_,
                    new ResourceLocation("echo_of_nothingness", "radiance"));

    /**
     * The holder is looked up on every call through the given level's registry access; nothing is
     * cached here. Unlike heavyPress, there is no fallback if this lookup fails.
     */
    public static DamageSource radiance(Level level,
                                        @Nullable Entity attacker, @Nullable Entity direct) {
        Holder<DamageType> type = level.m_9598_().m_175515_(Registries.f_268580_)
                .m_246971_(RADIANCE);
        // The DamageSource constructor takes the direct entity before the causing entity, so the
        // argument order here is the reverse of this method's parameters. For a shot arrow, direct
        // is the arrow and attacker is the shooter, and either may be null.
        return new DamageSource(type, direct, attacker);
    }

    /**
     * Heavy press damage; carries no direct or attacking entity.
     */
    public static final ResourceKey<DamageType> HEAVY_PRESS =
            ResourceKey.m_135785_(Registries.f_268580_,
                    new ResourceLocation("echo_of_nothingness", "heavy_press"));

    /**
     * Builds a source with no direct or causing entity.
     */
    public static DamageSource heavyPress(Level level) {
        // Anything thrown by the lookup or the constructor, errors included, is caught. The damage
        // is then still dealt, but under the level's built-in source instead of HEAVY_PRESS.
        try {
            Holder<DamageType> type = level.m_9598_().m_175515_(Registries.f_268580_)
                    .m_246971_(HEAVY_PRESS);
            return new DamageSource(type);
        } catch (Throwable t) {
            // damage type unavailable: fall back to a vanilla damage source
            return level.m_269111_().m_269264_();
        }
    }
}
