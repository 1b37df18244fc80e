package com.weldelio.combat.neodmg;

import com.weldelio.combat.ForceHealth;
import com.weldelio.util.vx.HealthLedger;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * A Monster whose health lives on the HealthLedger ledger: claimed, audited and mirrored each tick, saved
 * with the entity; death and removal are refused while ledger health is above 0.
 * The vanilla health is only a mirror, scaled from the ledger onto the attribute max; health reads
 * on the server answer the ledger.
 */
public abstract class EonLedgerMob extends Monster implements EonGuarded {

    private static final float EPS = 0.01F;

    protected EonLedgerMob(EntityType<? extends EonLedgerMob> type, Level level) {
        super(type, level);
    }

    private boolean ledgerAlive() {
        return !m_9236_().m_5776_() && HealthLedger.handles(this) && HealthLedger.hp(m_20148_()) > EPS;
    }

    /** Mirror value: 0 once the ledger is empty, else the ledger share of the attribute max. */
    private float mirrorValue() {
        float hp = HealthLedger.hp(m_20148_()), max = HealthLedger.max(m_20148_());
        if (hp <= 0.0F) return 0.0F;
        float vmax = super.m_21233_();
        return max > 0.0F ? Math.max(0.1F, Math.min(vmax, hp / max * vmax)) : Math.min(vmax, hp);
    }

    /** Writes the mirror from the ledger, with the HealthLedger gate open so it is not taken as damage. */
    public void repairMirror() {
        if (m_9236_().m_5776_() || !HealthLedger.handles(this)) return;
        try {
            float want = mirrorValue();
            if (Math.abs(super.m_21223_() - want) <= EPS) return;
            boolean opened = !HealthLedger.gate();
            if (opened) HealthLedger.begin();
            try {
                ForceHealth.write(this, want);
                if (Math.abs(super.m_21223_() - want) > EPS) super.m_21153_(want);
            } finally { if (opened) HealthLedger.end(); }
        } catch (Throwable ignored) {}
    }

    /** Heals the ledger, up to its max and under any active HealthLedger lock. */
    public void ledgerHeal(float amount) {
        if (amount <= 0.0F || !HealthLedger.handles(this)) return;
        float hp = HealthLedger.hp(m_20148_());
        float want = HealthLedger.clamp(this, Math.min(HealthLedger.max(m_20148_()), hp + amount));
        if (want > hp) HealthLedger.setDirect(m_20148_(), want);
        repairMirror();
    }

    /** Keeps the max-health attribute at the ledger max. */
    protected void reconcileMax() {
        float max = HealthLedger.max(m_20148_());
        AttributeInstance inst = m_21051_(Attributes.f_22276_);
        if (max > 0.0F && inst != null && Math.abs(inst.m_22115_() - max) > EPS) inst.m_22100_(max);
    }

    /** Per-tick behaviour of the subclass, run on the server after the ledger bookkeeping. */
    protected void onLedgerTick() {}

    @Override public void m_8119_() {
        super.m_8119_();
        if (m_9236_().m_5776_()) return;
        try {
            HealthLedger.claim(this);
            HealthLedger.audit(this);
            reconcileMax();
            repairMirror();
        } catch (Throwable ignored) {}
        onLedgerTick();
        try {
            if (HealthLedger.handles(this) && HealthLedger.hp(m_20148_()) <= 0.0F && !f_20890_ && !m_213877_())
                m_6667_(this.m_269291_().m_287172_());
        } catch (Throwable ignored) {}
    }

    /** On the server every reader of health gets the ledger (never below 0), as EonTestSubject2 answers. */
    @Override public float m_21223_() {
        try {
            if (m_9236_().m_5776_() || !HealthLedger.handles(this)) return super.m_21223_();
            return Math.max(0.0F, HealthLedger.hp(m_20148_()));
        } catch (Throwable t) { return super.m_21223_(); }
    }

    @Override public boolean m_21224_() {
        try {
            if (m_9236_().m_5776_() || !HealthLedger.handles(this)) return super.m_21224_();
            return HealthLedger.hp(m_20148_()) <= 0.0F;
        } catch (Throwable t) { return super.m_21224_(); }
    }

    @Override public void m_6667_(DamageSource source) {
        try { if (ledgerAlive()) { repairMirror(); return; } } catch (Throwable ignored) {}
        super.m_6667_(source);
    }

    @Override public void m_6074_() {
        try { if (ledgerAlive()) { repairMirror(); return; } } catch (Throwable ignored) {}
        super.m_6074_();
    }

    @Override public void m_142687_(Entity.RemovalReason reason) {
        try {
            if ((reason == RemovalReason.KILLED || reason == RemovalReason.DISCARDED) && ledgerAlive()) {
                repairMirror();
                return;
            }
        } catch (Throwable ignored) {}
        super.m_142687_(reason);
        try { HealthLedger.remove(m_20148_()); EonDeadMark.clear(m_20148_()); } catch (Throwable ignored) {}
    }

    @Override public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (!HealthLedger.handles(this)) return;
        tag.m_128350_("EonLedgerHp", HealthLedger.hp(m_20148_()));
        tag.m_128350_("EonLedgerMax", HealthLedger.max(m_20148_()));
    }

    @Override public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (!tag.m_128441_("EonLedgerMax")) return;
        float max = tag.m_128457_("EonLedgerMax");
        float hp = tag.m_128441_("EonLedgerHp") ? tag.m_128457_("EonLedgerHp") : max;
        // A ledger saved empty reloads full rather than dead, as EonTestSubject2 does.
        HealthLedger.init(m_20148_(), hp <= 0.0F ? max : hp, max);
    }
}
