// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

public class WaterAvoidingRandomStrollGoal extends Goal {
    protected final PathfinderMob f_25725_;
    protected final double f_25729_;

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) { this.f_25725_ = mob; this.f_25729_ = speedModifier; }

    @Override public boolean m_8036_() { return false; }
    @Override public boolean m_8045_() { return !f_25725_.m_21573_().m_26571_(); }
}
