package com.weldelio.entity.projectile;

import com.weldelio.combat.VoidCreature;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

/**
 * Arrow that flies normally (and so hits players, mobs, and blocks) but passes
 * through every {@link VoidCreature} rather than wounding it.
 */
public class VoidArrow extends Arrow
{
    public VoidArrow(EntityType<? extends Arrow> type, Level level)
    {
        super(type, level);
    }

    public VoidArrow(Level level, LivingEntity owner)
    {
        super(level, owner);
    }

    @Override
    protected boolean m_5603_(Entity entity)
    {
        // Returning false means the arrow flies on through any VoidCreature instead of stopping
        // there.
        if (entity instanceof VoidCreature) return false;
        return super.m_5603_(entity);
    }

    /**
     * Clears the living target's hurt invulnerability before the hit so rapid
     * consecutive arrows each deal damage.
     */
    @Override
    protected void m_5790_(EntityHitResult result)
    {
        if (result.m_82443_() instanceof LivingEntity living && !(living instanceof VoidCreature))
        {
            // Resetting this before the parent hit logic runs lets the damage apply even right
            // after a previous hit.
            living.f_19802_ = 0;
        }
        super.m_5790_(result);
    }
}
