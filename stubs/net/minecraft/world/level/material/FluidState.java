// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState.
package net.minecraft.world.level.material;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid type;

    FluidState(Fluid type, boolean source) { this.type = type; }

    public Fluid m_76152_() { return type; }

    public Fluid getType() { return m_76152_(); }

    public boolean m_76178_() { return type == Fluids.EMPTY; }

    public boolean m_205070_(TagKey<Fluid> tag) { return type == Fluids.f_76193_ && TagLoader.contains(tag, new ResourceLocation("minecraft", "water")); }

    /** The block a lone fluid of this kind stands for (plain: air; water is not placed as a block here). */
    public BlockState m_76188_() { return Blocks.f_50016_.m_49966_(); }
}
