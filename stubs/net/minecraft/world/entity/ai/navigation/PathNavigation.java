// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation: keeps whether it was sent, finds no paths.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;

public abstract class PathNavigation {
    private boolean moving;

    public PathNavigation(Mob mob, Level level) {}

    /**
     * This stub builds no path and only marks itself moving, whereas Minecraft returns false when
     * no path is found.
     */
    public boolean m_26519_(double x, double y, double z, double speed) {
        moving = true;
        return true;
    }

    public boolean m_5624_(Entity entity, double speed) { return m_26519_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), speed); }

    public void m_26517_(double speed) {}

    @Nullable public Path m_26570_() { return null; }

    public boolean m_26571_() { return !moving; }

    public void m_26573_() { moving = false; }

    @Nullable public Path m_6570_(Entity entity, int accuracy) { return null; }

    @Nullable public Path m_7864_(BlockPos pos, int accuracy) { return null; }
}
