// Stand-in for Minecraft's net.minecraft.world.entity.projectile.AbstractArrow.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

public abstract class AbstractArrow extends Projectile {
    public Pickup f_36705_ = Pickup.DISALLOWED;
    private double baseDamage = 2.0;
    private boolean crit;
    protected boolean f_36703_;
    protected int f_36704_;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }

    public void m_36781_(double damage) { baseDamage = damage; }

    public void m_36762_(boolean crit) { this.crit = crit; }

    /** Knockback is not modelled. */
    public void m_36735_(int knockback) {}

    /**
     * Exactly power times two; Minecraft adds a random spread scaled by difficulty.
     */
    public void m_36745_(LivingEntity shooter, float power) { baseDamage = power * 2.0; }

    protected abstract ItemStack m_7941_();

    @Override public void m_8119_() {
        super.m_8119_();
        if (f_36703_) f_36704_++;
        else fly(0.05, 0.99);
    }

    /** Damage is speed times base damage (plus half again when critical); the arrow is then gone. */
    @Override protected void m_5790_(EntityHitResult result) {
        double dmg = Math.ceil(Math.min(m_20184_().m_82553_() * baseDamage, Integer.MAX_VALUE));
        // A fixed 1.5 factor; Minecraft instead adds a random bonus of up to half the damage plus
        // one.
        if (crit) dmg *= 1.5;
        if (result.m_82443_().m_6469_(m_269291_().m_269418_(this, m_19749_()), (float) dmg)) m_146870_();
    }

    @Override protected void m_8060_(BlockHitResult result) {
        f_36703_ = true;
        f_36704_ = 0;
        m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
    }

    public enum Pickup {
        DISALLOWED
    }
}
