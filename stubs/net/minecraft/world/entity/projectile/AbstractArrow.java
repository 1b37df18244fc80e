// Stand-in for Minecraft's net.minecraft.world.entity.projectile.AbstractArrow.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class AbstractArrow extends Projectile {
    public Pickup f_36705_ = Pickup.DISALLOWED;
    private double baseDamage = 2.0;
    private boolean critArrow;
    private int knockback;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity shooter, Level level) {
        this(type, level);
        m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_());
        m_5602_(shooter);
        if (shooter instanceof net.minecraft.world.entity.player.Player) f_36705_ = Pickup.ALLOWED;
    }

    public void m_36781_(double damage) { baseDamage = damage; }
    public double m_36789_() { return baseDamage; }
    public void m_36762_(boolean crit) { critArrow = crit; }
    public boolean m_36792_() { return critArrow; }
    public void m_36735_(int knockback) { this.knockback = knockback; }
    public void m_36745_(LivingEntity shooter, float power) { m_36781_(power * 2.0 + f_19796_.m_188583_() * 0.25); }
    protected abstract ItemStack m_7941_();

    public enum Pickup { DISALLOWED, ALLOWED, CREATIVE_ONLY }
}
