// Stand-in for Minecraft's net.minecraft.world.level.block.Rotation.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
    /**
     * Only NONE exists here; Minecraft also has three quarter-turn rotations.
     */
    NONE;

    public Direction m_55954_(Direction d) { return d; }
}
