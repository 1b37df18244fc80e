// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation: no pathfinding; a request is
// remembered as the target and the navigation reports done once stopped.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;

public abstract class PathNavigation {
    protected final Mob f_26494_;
    protected final Level f_26495_;
    protected double f_26497_;
    private boolean moving;

    public PathNavigation(Mob mob, Level level) { this.f_26494_ = mob; this.f_26495_ = level; }

    public void m_26517_(double speed) { f_26497_ = speed; }
    public boolean m_26519_(double x, double y, double z, double speed) { f_26497_ = speed; moving = false; return false; }
    public boolean m_5624_(Entity target, double speed) { return m_26519_(target.m_20185_(), target.m_20186_(), target.m_20189_(), speed); }
    public Path m_6570_(Entity target, int accuracy) { return null; }
    public Path m_7864_(BlockPos pos, int accuracy) { return null; }
    public boolean m_26571_() { return !moving; }
    public void m_26573_() { moving = false; }
}
