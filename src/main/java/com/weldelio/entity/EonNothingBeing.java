package com.weldelio.entity;

import com.weldelio.combat.EonNoAssimilation;
import com.weldelio.combat.EonNoSentinel;
import com.weldelio.combat.EonTrueTag;
import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.neodmg.EonLedgerMob;
import com.weldelio.util.EonLog;
import com.weldelio.util.vx.HealthLedger;
import com.weldelio.util.vx.Vy2;

import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * EONM813:NOTHING — a roaming boss mob whose health lives on the HealthLedger ledger.
 *  - Ordinary hurt calls are ignored; external health drops are scaled and
 *    clamped per rolling window.
 *  - Attribute max health is held at 1024; the real max (2000) rides the ledger.
 *  - Moves: CLEAVE, EXECUTE (slice + 10% max-HP true damage + heal), a lunging
 *    SLASH_COMBO3 and a charged HELLO cone, each on its own cooldown.
 */
public class EonNothingBeing extends EonLedgerMob implements GeoEntity, EonNoSentinel, EonNoAssimilation {

    public static final String EONM813_NOTHING = "EONM813NOTHING";

    // ── MASTER CONSTANTS ──
    public static final double MAX_HP = 2000.0;
    public static final double ATTR_MAX_HEALTH = 1024.0;   // real max rides the ledger
    public static final double ARMOR = 30.0;
    public static final double SEEK_RANGE = 108.0;
    public static final double SEEK_LOS_RANGE = 24.0;
    public static final double RUN_SPEED = 0.396;
    public static final double WATER_SPEED = 0.45;          // speed while in water
    public static final float TURN_RATE = 12.0F;            // deg/tick body turn (slow)
    public static final float CAP_FRACTION = 0.04F;         // ≤4% maxHP per external hit
    /** External health loss is scaled by this. */
    public static final float EXTERNAL_DAMAGE_MULT = 0.20F;
    /** Bad-luck clamp: external damage taken within the rolling window is capped. */
    public static final int EXT_WINDOW_TICKS = 100;         // rolling 100-tick window
    public static final float EXT_WINDOW_FRACTION = 0.10F;  // ≤10% max HP per window

    // ── CONTROLLER STATES ──
    public static final byte ST_IDLE = 0;
    public static final byte ST_CLEAVE = 2;       // basic swing (combo anim)
    public static final byte ST_EXEC = 5;
    public static final byte ST_TRIPLE_PREP = 6;  // charge before the lunging triple
    public static final byte ST_TRIPLE = 7;
    public static final byte ST_HELLO = 9;

    // ── ANIMATION durations (ticks) ──
    public static final int CLEAVE_TOTAL = 20;
    public static final int EXEC_TOTAL = 40;         // "execute"
    public static final int TRIPLE_PREP = 40;        // pre-move charge
    public static final int TRIPLE_ANIM = 70;        // "slash_combo3"
    public static final int HELLO_ANIM = 31;         // "hello"

    // Strike ticks inside each animation
    public static final int CLEAVE_H1 = 9, CLEAVE_H2 = 10, CLEAVE_H3 = 11;
    public static final int EXEC_H1 = 29, EXEC_H2 = 30, EXEC_H3 = 31;
    public static final int EXEC_SND_TICK = 5;       // execute sound
    // Triple: 3 lunges (dash), each followed by a three-tick strike
    public static final int TRIPLE_DASH1 = 16, TRIPLE_DASH2 = 37, TRIPLE_DASH3 = 55;
    public static final int TRIPLE_H1A = 19, TRIPLE_H1B = 20, TRIPLE_H1C = 21;
    public static final int TRIPLE_H2A = 40, TRIPLE_H2B = 41, TRIPLE_H2C = 42;
    public static final int TRIPLE_H3A = 58, TRIPLE_H3B = 59, TRIPLE_H3C = 60;
    // Per-lunge stop-in-front distance: the final lunge stops closest. The lunge
    // length is capped.
    public static final double TRIPLE_KEEP1 = 2.0, TRIPLE_KEEP2 = 0.7, TRIPLE_KEEP3 = 0.4;
    public static final double TRIPLE_CHASE_CAP = 26.0;
    public static final int HELLO_SND_TICK = 5;      // hello sound
    public static final int HELLO_HIT_TICK = 18;     // cone hit

    // ── COOLDOWNS (ticks) ──
    public static final int EXEC_CD = 140;
    public static final int TRIPLE_CD = 440;
    public static final int HELLO_CD = 300;

    // ── MOVE RANGES & DAMAGE ──
    public static final double CLEAVE_TRIGGER = 3.5, CLEAVE_RADIUS = 4.5;
    public static final double EXEC_TRIGGER = 6.0, EXEC_RADIUS = 6.0;
    public static final double TRIPLE_TRIGGER = 16.0, TRIPLE_HALF = 2.5;
    public static final double HELLO_TRIGGER = 20.0, HELLO_RADIUS = 20.0;
    public static final double HELLO_HALF_ANGLE = 22.5;
    public static final double HELLO_BASE_HALF = 3.0;        // minimum half-width of the cone

    public static final float CLEAVE_PHYS = 35f;
    public static final float CLEAVE_TRUE = 5f;
    public static final float EXEC_PHYS = 100f, EXEC_TRUE_PCT = 0.10f, EXEC_HEAL = 10f;
    public static final float TRIPLE_PHYS = 100f, TRIPLE_TRUE = 8f, TRIPLE_TRUE_PCT = 0.02f;
    public static final float HELLO_PHYS_MAX = 120f, HELLO_PHYS_MIN = 60f;
    public static final float HELLO_TRUE_MAX = 20f, HELLO_TRUE_MIN = 10f;

    // ── SOUND TIMING / VOLUMES ──
    public static final int IDLE_SND_TICKS = 975;        // every 48.75s
    public static final int ALERT_SND_TICKS = 3470;      // 173.5s
    public static final float AMBIENT_VOLUME = 0.6F;
    public static final int AMBIENT_GAP_TICKS = 5;       // gap after each clip before the next
    public static final double AMBIENT_NEAR = 40.0;      // a player arriving within this restarts both clips

    /** Name and boss-bar tint (dark red). */
    public static final int NAME_RGB = 0xC00000;

    @Override public float capFraction() { return CAP_FRACTION; }

    @Override
    public boolean m_6469_(DamageSource src, float amt) {
        return false; // every external source absorbed, full stop
    }

    @Override
    public void m_21153_(float target) {
        // Pass-through cases are checked first: client side, while HealthLedger is gated or healing, or
        // while Vy2 is active, the value is stored as given and no scaling or window clamp
        // applies.
        if (m_9236_().m_5776_() || HealthLedger.gate() || HealthLedger.healing() || Vy2.active()) { super.m_21153_(target); return; }
        boolean hat = hardMode();
        // With EonTrueTag active the request is written straight to the ledger, clamped at 0, with
        // no scaling. In hard mode only repairMirror runs and the requested value is dropped.
        if (EonTrueTag.active()) {
            if (hat) { try { repairMirror(); } catch (Throwable ignored) {} return; }
            try {
                if (HealthLedger.handles(this)) {
                    HealthLedger.setDirect(m_20148_(), Math.max(0f, target));
                    repairMirror(); return;
                }
            } catch (Throwable ignored) {}
            super.m_21153_(target); return;
        }
        if (hat) { super.m_21153_(target); return; }
        // External health loss: routed through the ledger with the window clamp.
        try {
            if (HealthLedger.handles(this)) {
                float s = HealthLedger.hp(m_20148_());
                // Only drops of more than 0.01 below the ledger value are treated as damage.
                // Raises and tiny drops fall through to the plain setter.
                if (target < s - 0.01f) {
                    applyExternalDamage(s, s - target);
                    return;
                }
            }
        } catch (Throwable ignored) {}
        super.m_21153_(target);
    }

    /** Applies a scaled external health loss, clamped to what the rolling
     *  EXT_WINDOW_TICKS window still allows (≤ EXT_WINDOW_FRACTION of max HP). */
    private void applyExternalDamage(float s, float raw) {
        // Worked example: a raw loss of 100 becomes 20. With max 2000 the window budget is 200, so
        // if 190 was already taken in the last 100 ticks only 10 is applied.
        float dmg = raw * EXTERNAL_DAMAGE_MULT;  // scale the loss down
        if (dmg <= 0f) return;
        // A non-positive ledger max falls back to MAX_HP so the budget never becomes zero or
        // negative.
        float max = HealthLedger.max(m_20148_()); if (max <= 0f) max = (float) MAX_HP;
        // The 0.5 floor keeps a small allowance even when the ledger max is tiny.
        float budget = Math.max(0.5f, max * EXT_WINDOW_FRACTION);
        long now = m_9236_().m_46467_();
        float allowed = Math.min(dmg, Math.max(0f, budget - extUsed(now)));
        // An exhausted window leaves health untouched. The excess is discarded, not deferred.
        if (allowed <= 0f) return;
        // Only the amount actually applied is recorded, so clamped-away damage does not eat into
        // later windows.
        extRecord(now, allowed);
        HealthLedger.setDirect(m_20148_(), Math.max(0f, s - allowed));
        repairMirror();
    }

    // Packed ring, one long per slot: high 32 bits = gameTime stamp, low 32 = the
    // summed float bits. A slot counts while its stamp is less than
    // EXT_WINDOW_TICKS old, so the array expires on its own.
    private final long[] extRing = new long[EXT_WINDOW_TICKS];

    private void extRecord(long tick, float add) {
        // Slot index is the tick modulo the window, so tick 1234 lands in slot 34 and reuses the
        // slot last written at tick 1134.
        int i = (int) Math.floorMod(tick, (long) EXT_WINDOW_TICKS);
        long slot = extRing[i];
        // A slot stamped with this same tick keeps accumulating. A stale stamp restarts the sum at
        // 0, which overwrites the old entry.
        float acc = (slot >>> 32) == tick ? Float.intBitsToFloat((int) (slot & 0xFFFFFFFFL)) : 0f;
        acc += add;
        extRing[i] = (tick << 32) | (Float.floatToRawIntBits(acc) & 0xFFFFFFFFL);
    }

    private float extUsed(long tick) {
        float sum = 0f;
        for (long slot : extRing) {
            // Slots stamped in the future (d < 0) or 100 or more ticks old are ignored, so there
            // is never any explicit reset. Untouched slots read as stamp 0 and value 0 and add
            // nothing.
            long d = tick - (slot >>> 32);
            if (d >= 0 && d < EXT_WINDOW_TICKS) sum += Float.intBitsToFloat((int) (slot & 0xFFFFFFFFL));
        }
        return sum;
    }

    /** Custom-named "nullthing" ⇒ protections OFF. */
    public boolean hardMode() {
        Component n = m_7770_();
        // getString returns the plain text, so the red tint applied in m_6593_ does not stop
        // "nullthing" from matching.
        return n != null && "nullthing".equals(n.getString());
    }

    /** Real ledger health is shown unless in hard mode. */
    @Override
    public boolean eonShowRealHealth() { return !hardMode(); }

    // No vanilla sounds from these hooks.
    @Override
    protected net.minecraft.sounds.SoundEvent m_7975_(DamageSource source) { return null; }
    @Override
    protected net.minecraft.sounds.SoundEvent m_5592_() { return null; }
    @Override
    protected net.minecraft.sounds.SoundEvent m_7515_() { return null; }

    // ── Boss bar: RED, driven by the ledger, cleared at 0 HP and on removal. ──
    private final net.minecraft.server.level.ServerBossEvent eonBar =
            new net.minecraft.server.level.ServerBossEvent(
                    net.minecraft.network.chat.Component.m_237119_(),
                    net.minecraft.world.BossEvent.BossBarColor.RED,
                    net.minecraft.world.BossEvent.BossBarOverlay.PROGRESS);

    @Override
    public void m_6457_(net.minecraft.server.level.ServerPlayer player) {
        super.m_6457_(player);
        try { eonBar.m_6543_(player); } catch (Throwable ignored) {}
    }

    @Override
    public void m_6452_(net.minecraft.server.level.ServerPlayer player) {
        super.m_6452_(player);
        try { eonBar.m_6539_(player); } catch (Throwable ignored) {}
    }

    /** Clears the bar once the entity is removed. */
    @Override
    public void m_142687_(net.minecraft.world.entity.Entity.RemovalReason reason) {
        super.m_142687_(reason);
        try { if (this.m_213877_()) eonBar.m_7706_(); } catch (Throwable ignored) {}
    }

    private String barNameCache = "";

    private void updateBar() {
        try {
            float hp = HealthLedger.handles(this) ? HealthLedger.hp(m_20148_()) : m_21223_();
            float max = HealthLedger.handles(this) ? HealthLedger.max(m_20148_()) : (float) MAX_HP;
            if (max <= 0f) max = (float) MAX_HP;
            eonBar.m_142711_(Math.max(0f, Math.min(1f, hp / max)));
            net.minecraft.network.chat.Component nm = redName(m_5446_());
            if (nm != null) { String s = nm.getString(); if (!s.equals(barNameCache)) { barNameCache = s; eonBar.m_6456_(nm); } } // rename → bar follows
            if (hp <= 0.0f) eonBar.m_7706_();
        } catch (Throwable t) { EonLog.swallow("EonNothingBeing#bar", t); }
    }

    /** Every custom name is stored tinted red. */
    @Override
    public void m_6593_(net.minecraft.network.chat.Component name) {
        super.m_6593_(redName(name));
    }

    private static net.minecraft.network.chat.Component redName(net.minecraft.network.chat.Component base) {
        if (base == null) return null;
        return base.m_6879_().m_130948_(net.minecraft.network.chat.Style.f_131099_
                .m_131148_(net.minecraft.network.chat.TextColor.m_131266_(NAME_RGB)));
    }

    public EonNothingBeing(EntityType<? extends EonNothingBeing> type, Level level) {
        super(type, level);
        this.f_21364_ = 60;             // XP reward
        this.m_21530_();
        HealthLedger.init(this.m_20148_(), (float) MAX_HP, (float) MAX_HP);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, MAX_HP)
                .m_22268_(Attributes.f_22284_, ARMOR)
                .m_22268_(Attributes.f_22281_, 12.0D)
                .m_22268_(Attributes.f_22279_, RUN_SPEED)
                .m_22268_(Attributes.f_22277_, SEEK_RANGE)
                .m_22268_(Attributes.f_22278_, 1.0D)           // full knockback resistance
                .m_22268_(ForgeMod.STEP_HEIGHT_ADDITION.get(), 2.4D);  // extra step height
    }

    @Override
    protected void reconcileMax() {
        try {
            AttributeInstance inst = m_21051_(Attributes.f_22276_);
            if (inst == null) return;
            // Both the modifier list and the base are checked, so the strip-and-reset below runs
            // only when something has drifted, not on every call.
            boolean pure = inst.m_22122_().isEmpty()
                    && Math.abs(inst.m_22115_() - ATTR_MAX_HEALTH) <= 0.01;
            if (pure) return;
            // The list is copied before iterating because removing modifiers while iterating the
            // live collection would break the loop.
            for (AttributeModifier mod : new java.util.ArrayList<>(inst.m_22122_())) {
                inst.m_22130_(mod);
            }
            // The base is forced back to ATTR_MAX_HEALTH even though createAttributes registers
            // MAX_HP. The ledger carries the real 2000.
            inst.m_22100_(ATTR_MAX_HEALTH);
        } catch (Throwable t) {
            EonLog.swallow("EonNothingBeing#reconcileMax", t);
        }
    }

    private static final EntityDataAccessor<Byte> DATA_STATE =
            SynchedEntityData.m_135353_(EonNothingBeing.class, EntityDataSerializers.f_135027_);

    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_STATE, ST_IDLE);
    }

    // Only a FloatGoal; all movement is driven from onLedgerTick.
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
    }

    private final AnimatableInstanceCache eonCache = GeckoLibUtil.createInstanceCache(this);

    private int ai = 0;
    private int stateT = 0;     // tick within current state
    private int prepT = 0;
    private int execCd = 0, tripleCd = 0, helloCd = 0;
    private int idleSndT = 0;                   // countdown to the next idle clip
    private int alertSndT = 0;                  // countdown to the next alert clip
    private boolean wasNearPlayer = false;      // player-nearby edge restarts both clips
    private double wan = 0, wx = 0, wz = 0;     // wander timer / target

    // ── AMBIENT: two independent timed clips (idle and alert), both restarted
    // when a player first comes near.
    private void ambientTick() {
        boolean near = hasNearbyPlayer();
        // Set to 1 rather than 0: the decrement below brings it to 0, so both clips play on the
        // next tick.
        if (near && !wasNearPlayer) { idleSndT = 1; alertSndT = 1; } // player just came near ⇒ play both now
        wasNearPlayer = near;
        // Countdown reaches 0 ⇒ play and restart the timer.
        if (idleSndT <= 0) { idleSndT = IDLE_SND_TICKS + AMBIENT_GAP_TICKS; playSndAtSelf(EonNothingSnd.idle(), AMBIENT_VOLUME, 1.0F); }
        idleSndT--;
        if (alertSndT <= 0) { alertSndT = ALERT_SND_TICKS + AMBIENT_GAP_TICKS; playSndAtSelf(EonNothingSnd.alert(), AMBIENT_VOLUME, 1.0F); }
        alertSndT--;
    }

    private boolean hasNearbyPlayer() {
        try {
            if (!(m_9236_() instanceof net.minecraft.server.level.ServerLevel sl)) return false;
            for (net.minecraft.server.level.ServerPlayer p : sl.m_6907_()) {
                if (p.m_5833_()) continue;
                // Squared compare avoids a sqrt: 40 blocks means 1600. Spectators never count as
                // near.
                if (p.m_20280_(this) <= AMBIENT_NEAR * AMBIENT_NEAR) return true;
            }
            return false;
        } catch (Throwable t) { return false; }
    }

    private void stopAmbient() {
        try {
            if (!(m_9236_() instanceof net.minecraft.server.level.ServerLevel sl)) return;
            net.minecraft.resources.ResourceLocation[] sids =
                    {EonNothingSnd.idleId(), EonNothingSnd.alertId()};
            for (net.minecraft.server.level.ServerPlayer p : sl.m_6907_())
                for (net.minecraft.resources.ResourceLocation id : sids)
                    if (id != null) p.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundStopSoundPacket(id, net.minecraft.sounds.SoundSource.HOSTILE));
        } catch (Throwable t) { EonLog.swallow("EonNothingBeing#stopSnd", t); }
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        // Reset so that if the entity is active again, a nearby player re-triggers both clips.
        try { if (this.m_21224_()) { stopAmbient(); wasNearPlayer = false; } } catch (Throwable ignored) {}
    }

    private void playSndAtSelf(net.minecraft.sounds.SoundEvent snd, float vol, float pitch) {
        if (snd == null) return;
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), snd,
                net.minecraft.sounds.SoundSource.HOSTILE, vol, pitch);
    }

    @Override
    protected void onLedgerTick() {
        ai++;
        // Cooldowns start when a move begins, so they include its animation. EXEC_CD 140 leaves
        // 100 ticks after the 40-tick execute.
        if (execCd > 0) execCd--;
        if (tripleCd > 0) tripleCd--;
        if (helloCd > 0) helloCd--;
        ambientTick();
        updateBar();

        LivingEntity tgt = m_5448_();
        // A dead or removed target is dropped at once. A new one is only looked for on ticks where
        // ai is a multiple of 10.
        if (tgt != null && (!tgt.m_6084_() || tgt.m_213877_())) { this.m_6710_(null); tgt = null; }
        if (tgt == null && ai % 10 == 0) {          // re-acquire every 10 ticks
            tgt = acquire();
            if (tgt != null) this.m_6710_(tgt);
        }

        byte st = state();
        if (st == ST_CLEAVE) tickCleave(tgt);
        else if (st == ST_EXEC) tickExec(tgt);
        else if (st == ST_TRIPLE_PREP) tickTriplePrep(tgt);
        else if (st == ST_TRIPLE) tickTriple(tgt);
        else if (st == ST_HELLO) tickHello(tgt);
        else tickIdle(tgt);
    }

    // ── IDLE: seek, close, select a move when in range of ready ones ──
    private void tickIdle(LivingEntity tgt) {
        if (tgt == null) { wander(); return; }
        double d = this.m_20270_(tgt);
        face(tgt.m_20185_(), tgt.m_20189_(), 35f);

        // Executioner first (point blank), then reach moves, then cleave, then run up.
        if (execCd <= 0 && d <= EXEC_TRIGGER) { startExec(); return; }
        // The triple is skipped against a player out of line of sight.
        if (tripleCd <= 0 && d <= TRIPLE_TRIGGER
                && !(tgt instanceof net.minecraft.world.entity.player.Player pl && !this.m_142582_(pl))) {
            startTriple(); return;
        }
        if (helloCd <= 0 && d <= HELLO_TRIGGER) { startHello(); return; }
        if (d <= CLEAVE_TRIGGER) { setState(ST_CLEAVE); return; }

        step(tgt.m_20185_() - this.m_20185_(), tgt.m_20189_() - this.m_20189_(),
                this.m_20069_() ? WATER_SPEED : RUN_SPEED);
    }

    // ── CLEAVE: keep closing in, hits on three consecutive ticks ──
    private void tickCleave(LivingEntity tgt) {
        // Incremented before the checks, so the first tick in a state is 1 and hit ticks count
        // from there.
        stateT++;
        if (tgt != null) {
            double dx = tgt.m_20185_() - this.m_20185_(), dz = tgt.m_20189_() - this.m_20189_();
            double hd = Math.sqrt(dx * dx + dz * dz);
            face(tgt.m_20185_(), tgt.m_20189_(), hd < 1 ? 180f : 90f);
            if (this.m_20270_(tgt) > 2.0) step(dx, dz, (this.m_20069_() ? WATER_SPEED : RUN_SPEED) * 0.8);
        }
        if (stateT == CLEAVE_H1) { playSndAtSelf(EonNothingSnd.hit(), 1.2F, 0.85F); slashFx(1.0f); }
        // Three separate strikes on consecutive ticks. A target held in the arc takes up to 3 ×
        // (35 physical + 5 true).
        if (stateT == CLEAVE_H1 || stateT == CLEAVE_H2 || stateT == CLEAVE_H3) slashArc(CLEAVE_RADIUS, CLEAVE_PHYS, CLEAVE_TRUE);
        if (stateT >= CLEAVE_TOTAL) { setState(ST_IDLE); }
    }

    // ── EXECUTE: hold, slice + 10% max-HP true damage, heal at the end ──
    private void startExec() { execCd = EXEC_CD; stateT = 0; setState(ST_EXEC); }
    private void tickExec(LivingEntity tgt) {
        stateT++;
        holdStill();
        if (tgt != null) {
            double dx = tgt.m_20185_() - this.m_20185_(), dz = tgt.m_20189_() - this.m_20189_();
            double hd = Math.sqrt(dx * dx + dz * dz);
            face(tgt.m_20185_(), tgt.m_20189_(), hd < 1 ? 180f : 90f);
        }
        if (stateT == EXEC_SND_TICK) playSndAtSelf(EonNothingSnd.exec(), 1.4F, 1.0F);
        if (stateT == EXEC_H1) slashFx(1.4f);
        if (stateT == EXEC_H1 || stateT == EXEC_H2 || stateT == EXEC_H3)
            slashArcPct(EXEC_RADIUS, EXEC_PHYS, EXEC_TRUE_PCT);
        if (stateT >= EXEC_TOTAL) {
            // The heal is applied whenever the animation completes, whether or not anything was
            // hit.
            ledgerHeal(EXEC_HEAL);
            setState(ST_IDLE);
        }
    }

    // ── TRIPLE (after a charge): 3 lunges, each followed by a three-tick strike ──
    private void startTriple() { tripleCd = TRIPLE_CD; prepT = 0; setState(ST_TRIPLE_PREP); }
    private void tickTriplePrep(LivingEntity tgt) {
        prepT++;
        holdStill();
        if (tgt != null) face(tgt.m_20185_(), tgt.m_20189_(), 60f);
        // setState also zeroes stateT, so the triple animation starts counting from 1 on its first
        // tick.
        if (prepT >= TRIPLE_PREP) { stateT = 0; setState(ST_TRIPLE); }
    }
    private void tickTriple(LivingEntity tgt) {
        stateT++;
        int t = stateT;
        if (tgt != null) face(tgt.m_20185_(), tgt.m_20189_(), 90f);

        if (t == TRIPLE_DASH1 || t == TRIPLE_DASH2 || t == TRIPLE_DASH3) {
            // A rate of 180 covers any wrapped difference, so the body snaps fully onto the target
            // before each lunge.
            if (tgt != null) face(tgt.m_20185_(), tgt.m_20189_(), 180f);
            // The lunges close in step by step: stopping 2.0, then 0.7, then 0.4 blocks short.
            double keep = t == TRIPLE_DASH1 ? TRIPLE_KEEP1 : t == TRIPLE_DASH2 ? TRIPLE_KEEP2 : TRIPLE_KEEP3;
            dashToward(tgt, keep);
            playSndAtSelf(EonNothingSnd.hit(), 1.3F, 0.8F);
        } else holdStill();

        if (t == TRIPLE_H1A || t == TRIPLE_H1B || t == TRIPLE_H1C) tripleSegment();
        if (t == TRIPLE_H2A || t == TRIPLE_H2B || t == TRIPLE_H2C) tripleSegment();
        if (t == TRIPLE_H3A || t == TRIPLE_H3B || t == TRIPLE_H3C) tripleSegment();

        if (t >= TRIPLE_ANIM) setState(ST_IDLE);
    }

    // Square box of half-width TRIPLE_HALF centred TRIPLE_HALF ahead of the being.
    private void tripleSegment() {
        net.minecraft.world.phys.Vec3 l = this.m_20154_();
        double fx = l.f_82479_, fz = l.f_82481_;
        double fl = Math.sqrt(fx * fx + fz * fz);
        // Looking straight up or down leaves no horizontal component, so +z is used as the forward
        // direction.
        if (fl < 1e-4) { fx = 0; fz = 1; } else { fx /= fl; fz /= fl; }
        // The box spans from the being's position to 5 blocks ahead and is 5 wide. Being
        // axis-aligned, its reach varies slightly with facing.
        double cx = this.m_20185_() + fx * TRIPLE_HALF, cz = this.m_20189_() + fz * TRIPLE_HALF;
        double y0 = this.m_20186_() - 1.0, y1 = this.m_20186_() + 4.0;
        net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(
                cx - TRIPLE_HALF, y0, cz - TRIPLE_HALF, cx + TRIPLE_HALF, y1, cz + TRIPLE_HALF);
        java.util.List<LivingEntity> list = m_9236_().m_45976_(LivingEntity.class, box);
        for (LivingEntity e : list) {
            if (!canHit(e)) continue;
            if (e.m_20191_().f_82292_ < y0 || e.m_20191_().f_82289_ > y1) continue; // vertical slab
            // Example: a 20-HP victim takes 8 + 0.4 = 8.4 true per strike, three strikes per
            // lunge.
            float pct = e.m_21233_() * TRIPLE_TRUE_PCT;                 // share of the victim's max HP
            strike(e, TRIPLE_PHYS, TRIPLE_TRUE + pct);
        }
    }

    // ── HELLO: one charged cone hit, weaker with distance ──
    private void startHello() { helloCd = HELLO_CD; stateT = 0; setState(ST_HELLO); }
    private void tickHello(LivingEntity tgt) {
        stateT++;
        holdStill();
        if (tgt != null) face(tgt.m_20185_(), tgt.m_20189_(), 180f);
        if (stateT == HELLO_SND_TICK) playSndAtSelf(EonNothingSnd.hello(), 1.2F, 1.0F);
        if (stateT == HELLO_HIT_TICK) helloHit();
        if (stateT >= HELLO_ANIM) setState(ST_IDLE);
    }

    private void helloHit() {
        // Origin at mid-height; axis toward the target's box centre, else the look direction.
        double ox = this.m_20185_(), oz = this.m_20189_();
        double oy = this.m_20186_() + this.m_20206_() * 0.5;

        LivingEntity tgt = this.m_5448_();
        Vec3 axis;
        if (tgt != null) {
            net.minecraft.world.phys.Vec3 tc = tgt.m_20191_().m_82399_();
            // The axis is full 3D from mid-height, so a target above or below tilts the cone.
            axis = new Vec3(tc.f_82479_ - ox, tc.f_82480_ - oy, tc.f_82481_ - oz);
        } else axis = this.m_20154_();
        if (axis.m_82556_() < 1e-6) axis = this.m_20154_();      // degenerate lock → aim
        // Last resort when both the target direction and the look vector are degenerate, so
        // normalising never divides by zero.
        if (axis.m_82556_() < 1e-6) axis = new Vec3(0, 0, 1);
        axis = axis.m_82541_();

        // Cone: lateral limit grows with forward distance, never narrower than
        // HELLO_BASE_HALF.
        final double TAN_HALF = Math.tan(Math.toRadians(HELLO_HALF_ANGLE));

        net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(
                ox - HELLO_RADIUS, oy - HELLO_RADIUS, oz - HELLO_RADIUS,
                ox + HELLO_RADIUS, oy + HELLO_RADIUS, oz + HELLO_RADIUS);
        java.util.List<LivingEntity> list = m_9236_().m_45976_(LivingEntity.class, box);
        for (LivingEntity e : list) {
            if (!canHit(e)) continue;
            net.minecraft.world.phys.Vec3 c = e.m_20191_().m_82399_(); // bounding-box centre
            double dx = c.f_82479_ - ox, dy = c.f_82480_ - oy, dz = c.f_82481_ - oz;
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (dist > HELLO_RADIUS) continue;
            double fwd = dx * axis.f_82479_ + dy * axis.f_82480_ + dz * axis.f_82481_;
            if (fwd < 0) continue;
            // side is the perpendicular distance from the axis, taken from the squared distances
            // and clamped at 0 against rounding.
            double side = Math.sqrt(Math.max(0, dist * dist - fwd * fwd));
            // tan 22.5° is about 0.414, so the limit stays 3 up to about 7.2 blocks forward and
            // reaches about 8.3 at 20.
            double limit = Math.max(3.0, fwd * TAN_HALF);
            if (side > limit) continue;
            // Damage falls off linearly with distance from the origin.
            float k = (float) Math.min(1.0, dist / HELLO_RADIUS); // 0 at origin → 1 at the outer ring
            // Example: at 10 blocks k is 0.5, giving 90 physical and 15 true. At 20 blocks it is
            // 60 and 10.
            float phys = HELLO_PHYS_MAX + (HELLO_PHYS_MIN - HELLO_PHYS_MAX) * k;
            float tru = HELLO_TRUE_MAX + (HELLO_TRUE_MIN - HELLO_TRUE_MAX) * k;
            strike(e, phys, tru);
        }
    }

    // ── SHARED STRIKE ──
    private boolean canHit(LivingEntity e) {
        if (e == null || e == this || !e.m_6084_()) return false;
        if (VoidCreature.isVoid(e)) return false;
        // Creative and spectator players are never hit, and neither are entities VoidCreature
        // reports as void.
        return !(e instanceof Player p && (p.m_7500_() || p.m_5833_())); // skip creative / spectator
    }

    /** Physical mob-attack damage plus true damage via Vy2. */
    private void strike(LivingEntity e, float phys, float tru) {
        if (!canHit(e)) return;
        // Resetting the field before each part lets per-tick multi-hits in one move all land. The
        // second reset does the same for the true-damage part.
        e.f_19802_ = 0;                       // no i-frame cheese
        if (phys > 0) e.m_6469_(this.m_269291_().m_269333_(this), phys);
        e.f_19802_ = 0;                       // second segment of the hit lands too
        // True damage goes through Vy2 separately from the physical hit, so armor on the physical
        // part does not reduce it.
        if (tru > 0) Vy2.apply(e, tru);
    }

    private void slashArc(double radius, float perHitPhys, float perHitTrue) {
        for (LivingEntity e : frontTargets(radius)) strike(e, perHitPhys, perHitTrue);
    }

    private void slashArcPct(double radius, float perHitPhys, float pct) {
        for (LivingEntity e : frontTargets(radius))
            strike(e, perHitPhys, e.m_21233_() * pct);
    }

    /** Front half-disc of a radius at the being's current facing. */
    private java.util.List<LivingEntity> frontTargets(double radius) {
        net.minecraft.world.phys.Vec3 l = this.m_20154_();
        double fx = l.f_82479_, fz = l.f_82481_;
        double fl = Math.sqrt(fx * fx + fz * fz);
        if (fl < 1e-4) { fx = 0; fz = 1; } else { fx /= fl; fz /= fl; }
        double cx = this.m_20185_(), cz = this.m_20189_();
        double y0 = this.m_20186_() - 2, y1 = this.m_20186_() + 3;
        // Extend the slab to cover the current target's height.
        LivingEntity lock = this.m_5448_();
        if (lock != null) {
            double ty0 = lock.m_20186_(), ty1 = ty0 + lock.m_20206_();
            // The slab only grows, never shrinks, so a tall or raised target is covered without
            // losing the default y-2 to y+3 range.
            if (ty1 + 0.6 > y1) y1 = ty1 + 0.6;
            if (ty0 - 0.6 < y0) y0 = ty0 - 0.6;
        }
        net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(
                cx - radius, y0, cz - radius, cx + radius, y1, cz + radius);
        java.util.List<LivingEntity> out = new java.util.ArrayList<>();
        for (LivingEntity e : m_9236_().m_45976_(LivingEntity.class, box)) {
            if (!canHit(e)) continue;
            if (e.m_20191_().f_82292_ < y0 || e.m_20191_().f_82289_ > y1) continue;
            double dx = e.m_20185_() - cx, dz = e.m_20189_() - cz;
            double dd = Math.sqrt(dx * dx + dz * dz);
            // A 0.6 slack lets entities whose centre is just outside the radius still be hit.
            if (dd > radius + 0.6) continue;
            // Entities within 0.25 blocks horizontally always count, because their direction is
            // unreliable. Otherwise a negative dot product means they are behind.
            if (dd > 0.25 && (dx * fx + dz * fz) / dd < 0.0) continue; // half-disc
            out.add(e);
        }
        return out;
    }

    /** Particle burst in front of the being. */
    private void slashFx(float power) {
        if (m_9236_() instanceof net.minecraft.server.level.ServerLevel sl) {
            try {
                net.minecraft.world.phys.Vec3 l = this.m_20154_();
                double x = this.m_20185_() + l.f_82479_ * 2.2, z = this.m_20189_() + l.f_82481_ * 2.2;
                sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123766_,
                        x, this.m_20188_() - 0.6, z, (int) (6 * power), 0.5, 0.5, 0.5, 0.0);
            } catch (Throwable t) {
                EonLog.swallow("EonNothingBeing#fx", t);
            }
        }
    }

    // ── MOTION: walk a direction at speed ──
    private void step(double dx, double dz, double speed) {
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 1e-3) return;
        double ux = dx / len, uz = dz / len;
        // Off the ground and out of water, velocity is left alone, so knockback and falls play
        // out.
        if (!(this.m_20096_() || this.m_20069_())) return;   // airborne: hold line (knockback/fall)
        // Blocked horizontally: veer sideways, always to the same side for a given being.
        if (this.f_19862_) {
            double side = ((this.m_20148_().hashCode() & 1) == 0) ? 1.0 : -1.0;
            double rx = -uz * side, rz = ux * side;                    // perpendicular
            // When blocked, motion is mostly sideways (0.85) with some forward push (0.45),
            // renormalised.
            ux = ux * 0.45 + rx * 0.85; uz = uz * 0.45 + rz * 0.85;
            double rl = Math.sqrt(ux * ux + uz * uz);
            if (rl > 1e-3) { ux /= rl; uz /= rl; }
        }
        // Subtracting 90 maps atan2 onto entity yaw, where 0 faces +z: moving along +z gives atan2
        // = 90 and a yaw of 0.
        float mvYaw = (float) (Mth.m_14136_(uz, ux) * (180.0 / Math.PI)) - 90f;
        turnTo(mvYaw, TURN_RATE);                               // body follows motion
        // Vertical velocity is kept so gravity and jumps are unaffected.
        this.m_20334_(ux * speed, this.m_20184_().f_82480_, uz * speed);
        this.f_19864_ = true;                                   // mark velocity changed
    }

    /** Dash toward the target but stop `keep` blocks short of them (never on top). */
    private void dashToward(LivingEntity tgt, double keep) {
        if (tgt == null) return;                 // target died mid-combo — finish cleanly
        double dx = tgt.m_20185_() - this.m_20185_(), dz = tgt.m_20189_() - this.m_20189_();
        double d = Math.sqrt(dx * dx + dz * dz);
        if (d < 1e-4) return;
        // Example: a target 10 blocks away with keep 2 gives an 8-block lunge, made in 16
        // half-block moves. Nothing beyond 26 blocks is travelled.
        double travel = Math.min(d - keep, TRIPLE_CHASE_CAP);   // safety cap: no extra-long lunges
        // Already within keep + 0.05 blocks, the lunge does nothing.
        if (travel <= 0.05) return;
        double step = 0.5, nx = dx / d, nz = dz / d;
        for (double done = 0; done < travel; done += step) {
            double s = Math.min(step, travel - done);
            // Blocks are cleared before each sub-move, because the position is set directly and no
            // collision stops the dash.
            clearPath(nx * s, nz * s);                 // break what is in the way, then move on
            m_6034_(this.m_20185_() + nx * s, this.m_20186_(), this.m_20189_() + nz * s);
        }
    }

    /** Breaks breakable blocks in the box swept ahead; returns whether any broke.
     *  Oversized sweeps (more than 512 blocks) are skipped. */
    private boolean clearPath(double dx, double dz) {
        boolean broke = false;
        try {
            // The 0.05 inflation catches blocks the box only just touches along the move.
            net.minecraft.world.phys.AABB swept = this.m_20191_().m_82386_(dx, 0.0, dz).m_82400_(0.05);
            int x0 = Mth.m_14107_(swept.f_82288_), x1 = Mth.m_14107_(swept.f_82291_);
            int y0 = Mth.m_14107_(swept.f_82289_), y1 = Mth.m_14107_(swept.f_82292_);
            int z0 = Mth.m_14107_(swept.f_82290_), z1 = Mth.m_14107_(swept.f_82293_);
            // Computed in long so a huge box cannot overflow before the 512 check.
            if ((long) (x1 - x0 + 1) * (y1 - y0 + 1) * (z1 - z0 + 1) > 512) return false;
            for (net.minecraft.core.BlockPos bp : net.minecraft.core.BlockPos.m_121976_(x0, y0, z0, x1, y1, z1)) {
                net.minecraft.core.BlockPos pos = bp.m_7949_();
                net.minecraft.world.level.block.state.BlockState st = m_9236_().m_8055_(pos);
                if (st.m_60795_()) continue;
                // Negative hardness marks unbreakable blocks, which are left in place.
                if (st.m_60800_(m_9236_(), pos) < 0) continue;     // unbreakable ⇒ skip
                if (st.m_60819_().m_76178_() && st.m_60812_(m_9236_(), pos).m_83281_()) continue; // no fluid, no collision: nothing to break
                if (m_9236_().m_46953_(pos, false, this)) broke = true;
            }
        } catch (Throwable t) { EonLog.swallow("EonNothingBeing#break", t); }
        return broke;
    }

    private void holdStill() {
        net.minecraft.world.phys.Vec3 v = this.m_20184_();
        this.m_20334_(0, v.f_82480_, 0);
    }

    // Idle roam: every 3–7 s pick a random point 8 blocks away and walk toward it.
    private void wander() {
        wan--;
        if (wan <= 0) {
            // A fresh point is picked 8 blocks away at a random angle each time the timer expires,
            // even if the old point was not reached.
            wan = 60 + f_19796_.m_188503_(80);
            double ang = f_19796_.m_188500_() * Math.PI * 2;
            wx = this.m_20185_() + Math.cos(ang) * 8;
            wz = this.m_20189_() + Math.sin(ang) * 8;
        }
        // (0, 0) is the "no wander point" marker, so a genuine point at exactly 0, 0 is skipped.
        if (wx == 0 && wz == 0) return;
        // This is a squared distance, so arrival means within 2 blocks.
        if (this.m_20275_(wx, this.m_20186_(), wz) < 4) { wx = 0; wz = 0; return; }
        // 0.2376 is 0.6 × RUN_SPEED 0.396.
        step(wx - this.m_20185_(), wz - this.m_20189_(), 0.2376);   // 60% of run speed
    }

    /** Slow body turn (heavy creature, measured, deliberate). */
    private void turnTo(float wantYaw, float rate) {
        // The difference is wrapped into ±180 before clamping. Example: from 0 toward 100 at rate
        // 12, yaw moves to 12.
        float diff = Mth.m_14177_(wantYaw - this.m_146908_());
        if (diff > rate) diff = rate;
        if (diff < -rate) diff = -rate;
        float yaw = this.m_146908_() + diff;
        this.m_146922_(yaw);                 // head turns with the body — one slow unit
        this.m_5616_(yaw);
        this.f_20883_ = yaw;
    }

    /** Turn the BODY toward a point at `rate` deg/tick (locking moves snap faster). */
    private void face(double tx, double tz, float rate) {
        double dx = tx - this.m_20185_(), dz = tz - this.m_20189_();
        if (dx * dx + dz * dz < 1e-6) return;
        float wantYaw = (float) (Mth.m_14136_(dz, dx) * (180.0 / Math.PI)) - 90f;
        turnTo(wantYaw, rate);
        // The look target is set at this entity's own eye height, so the head never pitches toward
        // the target.
        this.m_21563_().m_24946_(tx, this.m_20188_(), tz);
    }

    /** Nearest hittable living entity in seek range; beyond SEEK_LOS_RANGE it needs line of sight. */
    private LivingEntity acquire() {
        try {
            LivingEntity best = null;
            double bd = Double.MAX_VALUE;
            java.util.List<LivingEntity> list = m_9236_().m_45976_(
                    LivingEntity.class, this.m_20191_().m_82400_(SEEK_RANGE));
            for (LivingEntity e : list) {
                if (!canHit(e)) continue;
                double d = this.m_20280_(e);
                if (d > SEEK_RANGE * SEEK_RANGE) continue;
                // Beyond 24 blocks (576 squared) a target must be visible, while closer ones are
                // found through walls.
                if (d > SEEK_LOS_RANGE * SEEK_LOS_RANGE && !this.m_142582_(e)) continue;
                if (d < bd) { bd = d; best = e; }
            }
            return best;
        } catch (Throwable t) {
            EonLog.swallow("EonNothingBeing#acquire", t);
            return null;
        }
    }

    public byte state() { return this.f_19804_.m_135370_(DATA_STATE); }

    private void setState(byte s) {
        // Resetting both counters means every state, however it is entered, starts at tick 0.
        stateT = 0;
        prepT = 0;
        // State is synced entity data so the client-side animation predicate sees the same move.
        this.f_19804_.m_135381_(DATA_STATE, s);
    }

    // Cooldown readouts.
    public int execCdLeft() { return execCd; }
    public int tripleCdLeft() { return tripleCd; }
    public int helloCdLeft() { return helloCd; }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return eonCache; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar c) {
        // The 3 is the transition length in ticks between animations.
        c.add(new AnimationController<>(this, "main", 3, this::pred));
    }

    private PlayState pred(AnimationState<EonNothingBeing> ev) {
        byte s = state();
        if (s == ST_CLEAVE) { ev.getController().setAnimation(A_CLEAVE); return PlayState.CONTINUE; }
        if (s == ST_EXEC) { ev.getController().setAnimation(A_EXEC); return PlayState.CONTINUE; }
        // PREP has no anim of its own — it reuses idle.
        if (s == ST_TRIPLE_PREP) { ev.getController().setAnimation(A_IDLE); return PlayState.CONTINUE; }
        if (s == ST_TRIPLE) { ev.getController().setAnimation(A_TRIPLE); return PlayState.CONTINUE; }
        if (s == ST_HELLO) { ev.getController().setAnimation(A_HELLO); return PlayState.CONTINUE; }
        // The run animation shows when horizontal speed exceeds 0.01 per tick (squared 1e-4).
        if (this.m_20184_().m_165925_() > 1.0E-4) { ev.getController().setAnimation(A_RUN); return PlayState.CONTINUE; }
        ev.getController().setAnimation(A_IDLE);
        return PlayState.CONTINUE;
    }

    private static final RawAnimation A_IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation A_RUN = RawAnimation.begin().thenLoop("run");
    /**
     * Cleave loops because a new cleave can follow immediately. The other moves play once per
     * entry.
     */
    private static final RawAnimation A_CLEAVE = RawAnimation.begin().thenLoop("melee_slash");
    private static final RawAnimation A_EXEC = RawAnimation.begin().thenPlay("execute");
    private static final RawAnimation A_TRIPLE = RawAnimation.begin().thenPlay("slash_combo3");
    private static final RawAnimation A_HELLO = RawAnimation.begin().thenPlay("hello");
}
