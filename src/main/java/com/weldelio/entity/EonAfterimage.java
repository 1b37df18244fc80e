/*
 * Each server tick counts down a life and checks its owner, removing itself once the life runs
 * out, once the owner is no longer a LostOne, or once the owner's frenzy is not shown; otherwise
 * it jumps to the owner's position and turns to the owner's yaw plus its own offset.
 */
package com.weldelio.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Invulnerable, AI-less LostOne copy that follows its owner while the owner's frenzy is shown, then removes itself. */
public class EonAfterimage extends LostOne {
    public EonAfterimage(EntityType<EonAfterimage> __eonType, Level __eonLevel) {
        super(__eonType, __eonLevel);
        this.eonGhostMode = true;
        this.m_21557_(true);
        this.m_20331_(true);
        this.m_20225_(true);
        this.m_20242_(true);
        this.f_19794_ = true;
        this.m_21530_();
        this.f_21364_ = 0;
    }

    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_5829_() { return false; }
    @Override public boolean m_6673_(DamageSource __eonSrc) { return true; }
    @Override public boolean m_6469_(DamageSource __eonSrc, float __eonAmt) { return false; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.eonGhostMode) return;
        if (this.m_9236_().m_5776_()) return;
        // The check comes before the decrement: a life of 3 lets the copy follow for three ticks
        // and removes it on the fourth.
        if (this.eonGhostLife <= 0) { this.m_146870_(); return; }
        this.eonGhostLife--;
        Entity __eonOwner = null;
        if (this.m_9236_() instanceof ServerLevel) { __eonOwner = ((ServerLevel) this.m_9236_()).m_8791_(this.eonGhostOwner); }
        if (!(__eonOwner instanceof LostOne __eonL)) { this.m_146870_(); return; }
        if (!__eonL.eonFrenzyShown()) { this.m_146870_(); return; }
        // Position is copied outright each tick rather than moved toward the owner.
        this.m_6034_(__eonL.m_20185_(), __eonL.m_20186_(), __eonL.m_20189_());
        float __eonYaw = __eonL.m_146908_() + this.eonGhostYawOff;
        this.m_146922_(__eonYaw);
        this.f_19859_ = __eonYaw;
        this.m_5616_(__eonYaw);
        this.f_19864_ = true;
    }

    @Override public void m_7380_(CompoundTag __eonTag) { }
    /**
     * Nothing is saved, and zeroing the life makes a copy loaded from disk remove itself on its
     * first server tick.
     */
    @Override public void m_7378_(CompoundTag __eonTag) { this.eonGhostLife = 0; }

    public static final String EON_C146_AFTER = "EONC177AFTER";
}
