/*
 * Holds the block tag key echo_of_nothingness:void for checking blocks against that tag; the
 * private constructor prevents instances.
 */
package com.weldelio.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/**
 * Block tags: echo_of_nothingness:void.
 */
public final class ModBlockTags {
    private ModBlockTags() {}

    public static final TagKey<Block> VOID = TagKey.m_203882_(
        Registries.f_256747_, new ResourceLocation("echo_of_nothingness", "void"));
}
