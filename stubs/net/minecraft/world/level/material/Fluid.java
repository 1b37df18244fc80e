// Stand-in for Minecraft's net.minecraft.world.level.material.Fluid.
package net.minecraft.world.level.material;

import net.minecraft.world.level.LevelReader;

public abstract class Fluid {
    private final FluidState defaultState = new FluidState(this, true);

    public FluidState m_76145_() { return defaultState; }

    public boolean m_6212_(Fluid other) { return other == this; }

    public boolean isSame(Fluid other) { return m_6212_(other); }

    /**
     * Fixed 5 for all fluids; Minecraft's varies by fluid.
     */
    public int m_6718_(LevelReader level) { return 5; }

    public int getTickDelay(LevelReader level) { return m_6718_(level); }
}
