// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.MoveControl: does nothing.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class MoveControl {
    public MoveControl(Mob mob) {}
}
