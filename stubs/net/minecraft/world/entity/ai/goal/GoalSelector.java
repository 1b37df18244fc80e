// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.GoalSelector: holds goals; the stand-in host does not run them.
package net.minecraft.world.entity.ai.goal;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

public class GoalSelector {
    private final Set<WrappedGoal> goals = new LinkedHashSet<>();

    public void m_25352_(int priority, Goal goal) { goals.add(new WrappedGoal(priority, goal)); }

    public void m_25363_(Goal goal) { goals.removeIf(w -> w.m_26015_() == goal); }

    public void m_262460_(Predicate<Goal> filter) { goals.removeIf(w -> filter.test(w.m_26015_())); }

    public Set<WrappedGoal> m_148105_() { return goals; }
}
