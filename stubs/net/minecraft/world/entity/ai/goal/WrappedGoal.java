// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.WrappedGoal.
package net.minecraft.world.entity.ai.goal;

public class WrappedGoal extends Goal {
    private final Goal goal;
    private final int priority;
    private boolean running;

    public WrappedGoal(int priority, Goal goal) { this.priority = priority; this.goal = goal; }

    public Goal m_26015_() { return goal; }
    public int m_26012_() { return priority; }
    public boolean m_7620_() { return running; }
    @Override public boolean m_8036_() { return goal.m_8036_(); }
    @Override public boolean m_8045_() { return goal.m_8045_(); }
    @Override public void m_8056_() { running = true; goal.m_8056_(); }
    @Override public void m_8041_() { running = false; goal.m_8041_(); }
    @Override public void m_8037_() { goal.m_8037_(); }
}
