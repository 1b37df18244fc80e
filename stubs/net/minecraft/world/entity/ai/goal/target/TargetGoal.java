// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.target.TargetGoal.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

public abstract class TargetGoal extends Goal {
    protected final Mob f_26135_;

    /**
     * Only the mob is kept, without Minecraft's sight and reach checks.
     */
    public TargetGoal(Mob mob) { this.f_26135_ = mob; }
}
