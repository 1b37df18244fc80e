// Stand-in for Minecraft's net.minecraft.world.level.material.FlowingFluid: no flow here.
package net.minecraft.world.level.material;

public class FlowingFluid extends Fluid {
    private final FluidState falling = new FluidState(this, true);

    public FluidState m_76068_(boolean falling) { return falling ? this.falling : m_76145_(); }

    public FluidState getSource(boolean falling) { return m_76068_(falling); }
}
