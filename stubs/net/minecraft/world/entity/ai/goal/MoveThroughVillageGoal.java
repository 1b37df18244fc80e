// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.MoveThroughVillageGoal: there are no villages.
package net.minecraft.world.entity.ai.goal;

import java.util.function.BooleanSupplier;
import net.minecraft.world.entity.PathfinderMob;

public class MoveThroughVillageGoal extends Goal {
    public MoveThroughVillageGoal(PathfinderMob mob, double speed, boolean onlyAtNight, int distanceToPoi, BooleanSupplier canDealWithDoors) {}

    @Override public boolean m_8036_() { return false; }
}
