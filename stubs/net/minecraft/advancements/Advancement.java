// Stand-in for Minecraft's net.minecraft.advancements.Advancement: its id (the data file it came from).
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

public class Advancement {
    private final ResourceLocation id;

    public Advancement(ResourceLocation id) { this.id = id; }

    @Override public String toString() { return "[" + id + "]"; }
}
