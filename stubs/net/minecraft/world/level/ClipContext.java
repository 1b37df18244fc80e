// Stand-in for Minecraft's net.minecraft.world.level.ClipContext.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from, to;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from; this.to = to;
    }

    public Vec3 m_45702_() { return from; }

    public Vec3 m_45693_() { return to; }

    /** Whether a ray stops in a block with this state and fluid (plain: blocks that block motion). */
    boolean hits(BlockState state) {
        return state.m_280555_();
    }

    public enum Block { COLLIDER }

    public enum Fluid { NONE }
}
