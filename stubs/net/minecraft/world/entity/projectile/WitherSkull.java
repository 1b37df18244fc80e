// Stand-in for Minecraft's net.minecraft.world.entity.projectile.WitherSkull.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class WitherSkull extends Projectile {
    public WitherSkull(EntityType<? extends WitherSkull> type, Level level) { super(type, level); }

    protected float m_6884_() { return 0.95F; }
}
