// Stand-in for Minecraft's net.minecraft.tags.ItemTags.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> f_271388_ = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("swords"));
    public static final TagKey<Item> f_271298_ = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("hoes"));
}
