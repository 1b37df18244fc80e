// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.SmoothSwimmingMoveControl.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class SmoothSwimmingMoveControl extends MoveControl {
    /**
     * All turn and speed arguments are ignored; the real control swims the mob.
     */
    public SmoothSwimmingMoveControl(Mob mob, int maxTurnX, int maxTurnY, float inWaterSpeed, float outsideWaterSpeed, boolean applyGravity) { super(mob); }
}
