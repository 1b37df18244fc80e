package com.weldelio.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Invulnerable, AI-less LostOne copy that follows its owner while the owner's frenzy is shown, then removes itself. */
public class EonAfterimage extends LostOne {
    public EonAfterimage(EntityType<EonAfterimage> __eonType146, Level __eonLevel146) {
        super(__eonType146, __eonLevel146);
        this.eonGhostMode146 = true;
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
    /**
     * Every damage source is ignored, and the hurt call always reports no damage.
     */
    @Override public boolean m_6673_(DamageSource __eonSrc146) { return true; }
    @Override public boolean m_6469_(DamageSource __eonSrc146, float __eonAmt146) { return false; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.eonGhostMode146) return;
        if (this.m_9236_().m_5776_()) return;
        // Life is counted down only while ghost mode is on, and only on the server.
        if (this.eonGhostLife146 <= 0) { this.m_146870_(); return; }
        this.eonGhostLife146--;
        Entity __eonOwner146 = null;
        // The owner is looked up by UUID each tick. A missing owner, a non-LostOne owner or an
        // ended frenzy removes the afterimage at once.
        if (this.m_9236_() instanceof ServerLevel) { __eonOwner146 = ((ServerLevel) this.m_9236_()).m_8791_(this.eonGhostOwner146); }
        if (!(__eonOwner146 instanceof LostOne __eonL146)) { this.m_146870_(); return; }
        if (!__eonL146.eonFrenzyShown146()) { this.m_146870_(); return; }
        this.m_6034_(__eonL146.m_20185_(), __eonL146.m_20186_(), __eonL146.m_20189_());
        float __eonYaw146 = __eonL146.m_146908_() + this.eonGhostYawOff146;
        this.m_146922_(__eonYaw146);
        // The previous-tick yaw is set as well, so the copy snaps to the owner's heading plus its
        // offset instead of turning toward it.
        this.f_19859_ = __eonYaw146;
        this.m_5616_(__eonYaw146);
        this.f_19864_ = true;
    }

    /**
     * Nothing is saved. On load the life is zeroed, so a reloaded afterimage removes itself on its
     * first server tick.
     */
    @Override public void m_7380_(CompoundTag __eonTag146) { }
    @Override public void m_7378_(CompoundTag __eonTag146) { this.eonGhostLife146 = 0; }

    public static final String EON_C146_AFTER = "EONC177AFTER";
}
