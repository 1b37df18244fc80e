// Stand-in for Minecraft's net.minecraft.world.level.Explosion: who caused it and where; it breaks nothing.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class Explosion {
    private final Entity source;

    public Explosion(Level level, Entity source, double x, double y, double z, float radius) { this.source = source; }

    public LivingEntity m_253049_() { return source instanceof LivingEntity le ? le : null; }
}
