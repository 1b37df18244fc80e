// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.LookControl: keeps the wanted look target, turns nothing.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob f_24937_;
    protected double f_24942_, f_24943_, f_24944_;

    public LookControl(Mob mob) { this.f_24937_ = mob; }

    public void m_24946_(double x, double y, double z) { f_24942_ = x; f_24943_ = y; f_24944_ = z; }
    public void m_24960_(Entity e, float yMax, float xMax) { m_24946_(e.m_20185_(), e.m_20188_(), e.m_20189_()); }
}
