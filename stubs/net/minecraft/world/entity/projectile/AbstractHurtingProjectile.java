// Stand-in for Minecraft's net.minecraft.world.entity.projectile.AbstractHurtingProjectile.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractHurtingProjectile extends Projectile {
    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) { super(type, level); }

    protected float m_6884_() { return 0.95F; }

    @Override public void m_8119_() {
        super.m_8119_();
        // No per-tick acceleration here, unlike Minecraft.
        fly(0.0, m_6884_());
    }
}
