// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.GoalSelector: holds the goals; the stand-in runs none.
package net.minecraft.world.entity.ai.goal;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();

    public void m_25352_(int priority, Goal goal) { availableGoals.add(new WrappedGoal(priority, goal)); }
    public void m_25363_(Goal goal) { m_262460_(g -> g == goal); }
    public void m_262460_(Predicate<Goal> filter) {
        availableGoals.removeIf(w -> {
            if (!filter.test(w.m_26015_())) return false;
            if (w.m_7620_()) w.m_8041_();
            return true;
        });
    }
    public Set<WrappedGoal> m_148105_() { return availableGoals; }
}
