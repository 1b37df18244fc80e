// Stand-in for Minecraft's net.minecraft.core.particles.BlockParticleOption.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

public class BlockParticleOption implements ParticleOptions {
    private final ParticleType<BlockParticleOption> type;

    /**
     * The block state is dropped; Minecraft keeps it for the particle.
     */
    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) { this.type = type; }

    @Override public ParticleType<BlockParticleOption> m_6012_() { return type; }
}
