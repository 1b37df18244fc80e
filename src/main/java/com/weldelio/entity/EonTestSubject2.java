/*
 * Keeps this monster's real health in HealthLedger, keyed by its UUID, on the server, while the
 * vanilla health field only mirrors 0 or the max through decoy. Reads in m_21223_ and m_21224_
 * consult the ledger. Writes through m_21153_ go to HealthLedger.onExternalWrite unless gate() is
 * open. The death, kill and removal overrides cancel themselves while the ledger holds more than
 * EPS. Each server tick runs ensureLedger, audit, reconcileMax, syncMirror, killIfLedgerEmpty and
 * updateBar in that order, and the ledger hp and max are saved to NBT as EonLedgerHp and
 * EonLedgerMax; every server-side super.m_21153_ call is wrapped in HealthLedger.begin and end.
 */
package com.weldelio.entity;

import com.weldelio.combat.ForceHealth;
import com.weldelio.combat.neodmg.EonDeadMark;
import com.weldelio.combat.neodmg.EonGuarded;
import com.weldelio.combat.neodmg.EonRemovalWarden;
import com.weldelio.util.vx.HealthLedger;

import java.util.ArrayList;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.jetbrains.annotations.Nullable;

/** 测试生物二号（持久化年表版）。HP 真值只在年表，NBT 落盘版本。 */
public class EonTestSubject2 extends Monster implements EonGuarded {

    /**
     * Default max health attribute, and the fallback ledger max in ensureLedger when
     * super.m_21233_ is not positive.
     */
    private static final float DEFAULT_MAX = 1000.0F;
    /**
     * Tolerance for mirror comparisons and the hp threshold above which death and removal are
     * refused.
     */
    private static final float EPS = 0.01F;

    /** 最近一次知道的年表血量与上限；年表丢失记录时用于重建。 */
    private float eonLastHp = -1.0F;
    /**
     * -1 marks "no snapshot yet"; these fields are not written to NBT, so after a load they start
     * at -1 and the ledger entry comes from m_7378_ instead.
     */
    private float eonLastMax = -1.0F;

    public EonTestSubject2(EntityType<? extends EonTestSubject2> type, net.minecraft.world.level.Level level) {
        super(type, level);
        this.m_21530_(); // 设为常驻，不自然消失
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, DEFAULT_MAX)        // 最大生命
                .m_22268_(Attributes.f_22281_, 10.0D)             // 攻击力
                .m_22268_(Attributes.f_22279_, 0.25D)             // 移动速度
                .m_22268_(Attributes.f_22277_, 35.0D)              // 跟随范围
                .m_22268_(Attributes.f_22284_, 0.0D)              // 护甲
                .m_22268_(Attributes.f_22278_, 0.4D);              // 击退抗性
    }

    // ================== 血量读写（HP 真值在年表） ==================

    /** 读真值：服务端且年表接管时从年表读，负值按 0。 */
    @Override public float m_21223_() {
        // Any throwable falls back to the vanilla stored value, so reading health never throws; a
        // ledger value of -5 reads as 0.
        try {
            if (m_9236_().m_5776_()) return super.m_21223_();
            if (!HealthLedger.handles(this)) return super.m_21223_();
            float rawHp = HealthLedger.hp(this.m_20148_());
            return rawHp < 0.0F ? 0.0F : rawHp;
        } catch (Throwable t) { return super.m_21223_(); }
    }

    /**
     * On the client the value is stored as given, with no ledger involvement.
     */
    @Override public void m_21153_(float hp) {
        if (m_9236_().m_5776_()) { super.m_21153_(hp); return; }
        try {
            // Runs first so the max attribute already matches the ledger max that decoy writes for
            // a living entity.
            reconcileMax();
            // 门开着时直接用传入值，否则外部写入交给年表裁决。
            float effHp = HealthLedger.gate() ? hp : (HealthLedger.handles(this) ? HealthLedger.onExternalWrite(this, hp) : hp);
            // 镜像只写展示值：hp<=0 时写 0，保住死亡判定。
            HealthLedger.begin();
            try { super.m_21153_(decoy(effHp)); } finally { HealthLedger.end(); }
        } catch (Throwable t) {
            // On failure the requested hp is dropped and the mirror is rewritten from the ledger
            // value, or from the current vanilla value if the ledger does not handle this entity;
            // a second failure is swallowed.
            try {
                float keep = HealthLedger.handles(this) ? HealthLedger.hp(this.m_20148_()) : super.m_21223_();
                HealthLedger.begin();
                try { super.m_21153_(decoy(keep)); } finally { HealthLedger.end(); }
            } catch (Throwable ignored) {}
        }
    }

    /** 展示值：hp<=0 → 0（保住死亡判定），否则给上限（无上限时 20）。 */
    private float decoy(float hp) {
        // The mirror holds only 0 or the max: with HealthLedger.hp 350 and max 1000 it reads 1000, with -5
        // it reads 0, and with no positive max it reads 20.
        if (hp <= 0.0F) return 0.0F;
        float max = HealthLedger.handles(this) ? HealthLedger.max(this.m_20148_()) : super.m_21233_();
        return max > 0.0F ? max : 20.0F;
    }

    // Boss 血条，显示年表血量。
    private final ServerBossEvent eonBar = new ServerBossEvent(
            Component.m_237113_("测试生物二号"),
            BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_10);

    /**
     * Bar failures are ignored so tracking a player always completes the super call.
     */
    @Override public void m_6457_(net.minecraft.server.level.ServerPlayer p) {
        super.m_6457_(p);
        try { eonBar.m_6543_(p); } catch (Throwable ignored) {}
    }
    @Override public void m_6452_(net.minecraft.server.level.ServerPlayer p) {
        super.m_6452_(p);
        try { eonBar.m_6539_(p); } catch (Throwable ignored) {}
    }
    /**
     * Progress is hp / max, clamped to 0..1, with max floored at 1 to avoid dividing by zero; for
     * example, hp 349.2 and max 1000 give 0.3492 and the title "350 / 1000" because hp is rounded
     * up.
     */
    private void updateBar() {
        try {
            float hp = HealthLedger.hp(this.m_20148_());
            float maxHp = Math.max(1.0F, HealthLedger.max(this.m_20148_()));
            eonBar.m_142711_(Math.max(0.0F, Math.min(1.0F, hp / maxHp)));
            eonBar.m_6456_(Component.m_237113_("测试生物二号 " + (int) Math.ceil(hp) + " / " + (int) maxHp));
        } catch (Throwable ignored) {}
    }

    // 死亡：年表还有血就只修镜像，不死。
    @Override public void m_6667_(DamageSource source) {
        // When death is cancelled the bar is kept and super.m_6667_ is not called.
        try {
            // Death is cancelled only while HealthLedger.hp is above EPS (0.01); at 0.01 or below it
            // proceeds.
            if (!m_9236_().m_5776_() && HealthLedger.handles(this) && HealthLedger.hp(this.m_20148_()) > EPS) {
                float truth = HealthLedger.hp(this.m_20148_());
                repairMirror(truth);
                return;
            }
        } catch (Throwable ignored) {}
        // The bar is emptied of players only on a death that goes through.
        try { eonBar.m_7706_(); } catch (Throwable ignored) {}
        super.m_6667_(source);
    }

    @Override public void m_142687_(Entity.RemovalReason reason) {
        // 被杀/丢弃时若年表仍有血，拒绝移除，只修镜像。
        try {
            if (!m_9236_().m_5776_() && HealthLedger.handles(this) && HealthLedger.hp(this.m_20148_()) > EPS) {
                // Only KILLED and DISCARDED are refused; any other reason goes through, clears the
                // HealthLedger and EonDeadMark entries, and a later load rebuilds them from NBT in m_7378_.
                if (reason == RemovalReason.KILLED || reason == RemovalReason.DISCARDED) {
                    float truth = HealthLedger.hp(this.m_20148_());
                    repairMirror(truth);
                    return;
                }
            }
        } catch (Throwable ignored) {}
        super.m_142687_(reason);
        // Clearing happens after the super removal, so a refused removal keeps both entries.
        try { HealthLedger.remove(this.m_20148_()); EonDeadMark.clear(this.m_20148_()); } catch (Throwable ignored) {}
    }

    // 伤害：先对齐最大生命，再走原版。
    @Override public boolean m_6469_(DamageSource source, float amount) {
        // A failing reconcileMax never blocks the damage call below.
        try {
            if (!m_9236_().m_5776_()) {
                reconcileMax();
            }
        } catch (Throwable ignored) {}
        return super.m_6469_(source, amount);
    }

    // 命令杀：年表还有血就只修镜像。
    @Override public void m_6074_() {
        try {
            // Uses the same rule as m_6667_: with ledger hp 0.5 the kill only repairs the mirror,
            // and with 0.01 it proceeds.
            if (!m_9236_().m_5776_() && HealthLedger.handles(this) && HealthLedger.hp(this.m_20148_()) > EPS) {
                float truth = HealthLedger.hp(this.m_20148_());
                repairMirror(truth);
                return;
            }
        } catch (Throwable ignored) {}
        super.m_6074_();
    }

    // 死亡判定：年表接管时以年表为准。
    @Override public boolean m_21224_() {
        try {
            // Only a ledger hp of 0 or less counts as dead, so hp 0.005 is alive here although
            // m_6667_ would let a death through.
            if (m_9236_().m_5776_() || !HealthLedger.handles(this)) return super.m_21224_();
            return HealthLedger.hp(this.m_20148_()) <= 0.0F;
        } catch (Throwable t) { return super.m_21224_(); }
    }

    /** 镜像修复：把原版血量写成年表对应的展示值。 */
    private void repairMirror(float truth) {
        // ForceHealth.write runs first; super.m_21153_ follows only if the stored value still
        // differs from the decoy by more than EPS.
        try {
            float decoy = decoy(truth);
            HealthLedger.begin();
            try {
                ForceHealth.write(this, decoy);
                if (Math.abs(super.m_21223_() - decoy) > EPS) super.m_21153_(decoy);
            } finally { HealthLedger.end(); }
        } catch (Throwable ignored) {}
    }

    // 持久化：年表血量与上限存入 NBT。
    @Override public void m_7380_(CompoundTag tag) {
        // If a ledger read throws after super has written, the tag lacks the keys and m_7378_
        // falls back to the max.
        super.m_7380_(tag);
        try {
            tag.m_128350_("EonLedgerHp", HealthLedger.hp(this.m_20148_()));
            tag.m_128350_("EonLedgerMax", HealthLedger.max(this.m_20148_()));
        } catch (Throwable ignored) {}
    }

    @Override public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        try {
            // A missing max uses super.m_21233_, a missing hp uses the max, and a saved hp of 0 or
            // less also becomes the max, so hp 0 with max 1000 reloads at 1000.
            float max = tag.m_128441_("EonLedgerMax") ? tag.m_128457_("EonLedgerMax") : super.m_21233_();
            float hp = tag.m_128441_("EonLedgerHp") ? tag.m_128457_("EonLedgerHp") : max;
            if (hp <= 0.0F) hp = max;
            HealthLedger.init(this.m_20148_(), hp, max);
            HealthLedger.begin();
            // The raw ledger hp goes into the mirror here; the next tick's syncMirror replaces it
            // with the decoy.
            try { super.m_21153_(hp); } finally { HealthLedger.end(); }
        } catch (Throwable ignored) {}
    }

    @Override @Nullable
    public SpawnGroupData m_6518_(net.minecraft.world.level.ServerLevelAccessor level,
                                  net.minecraft.world.DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        // The ledger entry is created after super finishes spawn setup, so it sees the final max
        // attribute.
        SpawnGroupData out = super.m_6518_(level, difficulty, reason, data, tag);
        ensureLedger();
        return out;
    }

    // ================== tick：只做对账，真值恒在年表 ==================
    @Override public void m_8119_() {
        super.m_8119_();
        // Super's tick runs on both sides; the ledger work below is server-only.
        if (m_9236_().m_5776_()) return;
        try {
            // ensureLedger runs first so every later step in this tick finds a HealthLedger entry for this
            // UUID.
            ensureLedger();
            HealthLedger.audit(this); // 每 tick 审计
            reconcileMax();  // 对齐最大生命
            syncMirror();
            killIfLedgerEmpty();
            updateBar();
            probe();
            if (HealthLedger.handles(this)) {
                // Snapshot kept so ensureLedger can rebuild if HealthLedger.handles later turns false.
                eonLastHp = HealthLedger.hp(this.m_20148_());
                eonLastMax = HealthLedger.max(this.m_20148_());
            }
        } catch (Throwable ignored) {}
    }

    /** 把最大生命属性对齐到年表上限。 */
    private void reconcileMax() {
        // Leaves the attribute alone when the ledger does not handle this entity or the attribute
        // instance is absent.
        if (!HealthLedger.handles(this)) return;
        float truthMax = HealthLedger.max(this.m_20148_());
        // A non-positive max from HealthLedger leaves the attribute as it is.
        if (truthMax <= 0.0F) return;
        AttributeInstance max = m_21051_(Attributes.f_22276_);
        if (max == null) return;
        double have = m_21133_(Attributes.f_22276_);
        // A difference of 0.01 or less counts as already aligned, so the modifiers stay in place.
        if (Math.abs(have - truthMax) <= 0.01) return;
        // 修改器也会影响实际值，连修改器一起清掉。
        max.m_22115_();
        int cleared = 0;
        // The modifiers are copied before removal so the loop does not iterate the collection it
        // is changing.
        for (AttributeModifier m : new java.util.ArrayList<>(max.m_22122_())) {
            max.m_22130_(m);
            cleared++;
        }
        // With modifiers gone, this base value alone makes the effective max equal the ledger max.
        max.m_22100_(truthMax);
    }

    /** 每 60 tick 一次的巡检，目前无动作。 */
    private void probe() {
        if (this.f_19797_ % 60 != 0) return;
    }

    /** 保证年表有记录：已接管则只登记追踪；否则用上次记下的值或原版上限初始化。 */
    private void ensureLedger() {
        // Rebuilds from the snapshot when one exists: a snapshot of hp 0 and max 0 with attribute
        // max 1000 gives hp 0.01 and max 1000, and 0.01 is not above EPS, so a later death goes
        // through.
        if (HealthLedger.handles(this)) { EonRemovalWarden.track(this); return; }
        if (eonLastHp >= 0.0F) {
            HealthLedger.init(this.m_20148_(), Math.max(EPS, eonLastHp),
                    Math.max(1.0F, eonLastMax > 0.0F ? eonLastMax : super.m_21233_()));
            EonRemovalWarden.track(this);
            return;
        }
        // With no snapshot, a new entity starts at full health: hp and max both equal the
        // attribute max, or 1000 if that is not positive.
        float max = super.m_21233_(); if (max <= 0.0F) max = DEFAULT_MAX;
        HealthLedger.init(this.m_20148_(), max, max);
        HealthLedger.begin(); try { super.m_21153_(max); } finally { HealthLedger.end(); }
        EonRemovalWarden.track(this);
    }

    /** 原版镜像偏离展示值时修复。 */
    private void syncMirror() {
        if (!HealthLedger.handles(this)) return;
        float truth = HealthLedger.hp(this.m_20148_());
        float decoy = decoy(truth);
        float mirror = super.m_21223_();
        // A mirror within EPS of the decoy needs no write.
        if (Math.abs(mirror - decoy) <= EPS) return;
        repairMirror(truth);
    }

    /** 年表血量归零且尚未死亡时，走一次原版死亡。 */
    private void killIfLedgerEmpty() {
        // HealthLedger.hp is at most 0 here, so the EPS check in m_6667_ lets this death through.
        if (HealthLedger.hp(this.m_20148_()) > 0.0F || f_20890_) return;
        // An entity already removed is not sent through death again.
        if (m_213877_()) return;
        // The death goes through the m_6667_ override, whose EPS check passes because the ledger
        // hp is at most 0.
        m_6667_(this.m_269291_().m_287172_());
    }

    // 远离玩家时不消失
    @Override public boolean m_6785_(double dist) { return false; }
}
