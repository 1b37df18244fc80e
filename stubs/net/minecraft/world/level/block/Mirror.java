// Stand-in for Minecraft's net.minecraft.world.level.block.Mirror.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    /**
     * Only NONE exists here; Minecraft also has LEFT_RIGHT and FRONT_BACK.
     */
    NONE;

    public Rotation m_54846_(Direction d) { return Rotation.NONE; }
}
