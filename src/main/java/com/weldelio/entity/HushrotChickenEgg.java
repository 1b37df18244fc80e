/*
 * A stationary egg entity that, on the server, counts up a hatch timer each tick and resolves at
 * most once, either by hatching when the timer runs out or by breaking early when a living
 * non-void entity touches it or it is killed. The `resolved` flag is shared by the tick, death and
 * resolution paths so only the first of them acts, and it is saved to NBT along with the timer,
 * kind and parent UUID so a reloaded egg resumes where it left off. Breaking damages and infects
 * nearby entities, then either places a remains block or spawns a plain chick; hatching checks the
 * parent hen's enhanced-chick cap before spawning a chick whose enhancement depends on kind. The
 * parent is looked up through the stored UUID string, so an unloaded or dead hen counts as absent.
 */
package com.weldelio.entity;

import com.weldelio.combat.FullBiomassInherit;
import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidInfection;
import com.weldelio.combat.VoidTier;
import com.weldelio.registry.ModEntities;
import com.weldelio.util.EonLog;
import com.weldelio.util.vx.TrueDamageEntry;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * HUSHROT CHICKEN EGG.
 *
 * ── BEHAVIOUR ─────────────────────────────────────────────────────────
 * NO AI: stationary, ticks its hatch timer.
 *
 *   - If a living non-void entity contacts the egg, it BREAKS early.
 *   - Else it hatches after a timer that depends on `kind`.
 *
 * On BREAK: loud pop, void burst; the toucher takes
 * 6 dmg / +1.0 TRUE + C1 for 200 ticks; everyone nearby takes
 * 5 dmg / +0.5 TRUE + C1 for 160 ticks. Then 50/50: either a
 * Jiran Remains block, or a hatchling.
 *
 * On HATCH:
 *   - capped (parent has ≥4 enhanced chicks within 40 blocks) → 50/50 remains.
 *   - kind=COMBAT → 1 Hushrot Chick.
 *   - kind=IDLE  → 1 enhanced Hushrot Chick.
 *
 * kind ints: 0 = COMBAT, 1 = IDLE.
 */
public class HushrotChickenEgg extends PathfinderMob implements VoidCreature, GeoEntity, FullBiomassInherit {

    public static final String EONM724_EGG = "EONM724CHICKENEGG";

    /**
     * Only KIND_COMBAT is ever tested for, by the timer choice and the chick enhancement, so any
     * other value behaves as IDLE.
     */
    public static final int KIND_COMBAT = 0;
    public static final int KIND_IDLE   = 1;

    // Hatch timers per kind (ticks).
    private static final int HATCH_TICKS_IDLE   = 400;  // 20s
    /**
     * With the counter starting at 0 and pre-incremented each tick, a COMBAT egg hatches on its
     * 200th unresolved server tick and an IDLE egg on its 400th.
     */
    private static final int HATCH_TICKS_COMBAT = 200;  // 10s

    /**
     * Measured around the parent hen's bounding box, not the egg's, when counting enhanced chicks
     * for the cap.
     */
    private static final double CHICK_SCAN_RADIUS = 40.0;
    /**
     * Inflates the egg's box by 3 blocks for the burst query; the later squared-distance check
     * against 12.25 then drops anything in the box farther than 3.5 blocks from the egg.
     */
    private static final double BREAK_RADIUS      = 3.0;

    // Contact break burst.
    private static final float CONTACT_DAMAGE     = 6.0F;
    /**
     * Applied through TrueDamageEntry on top of the normal damage rather than as part of it.
     */
    private static final float CONTACT_TRUE       = 1.0F;
    private static final int   CONTACT_INFECT_TICKS = 200;

    // Area burst.
    private static final float AREA_DAMAGE        = 5.0F;
    private static final float AREA_TRUE          = 0.5F;
    private static final int   AREA_INFECT_TICKS  = 160;

    /**
     * Together with the literal parent and resolved keys, these names must stay unchanged for
     * saved eggs to load their state.
     */
    private static final String KEY_HATCH = "EonEggHatch";
    private static final String KEY_KIND  = "EonEggKind";

    /**
     * Synced integer backing the phase-invulnerability countdown; its default is registered in the
     * data-definition override below.
     */
    private static final EntityDataAccessor<Integer> DATA_PINV724 =
            SynchedEntityData.m_135353_(HushrotChickenEgg.class, EntityDataSerializers.f_135028_);

    private final AnimatableInstanceCache cache724 = GeckoLibUtil.createInstanceCache(this);

    /** Parent hen UUID (string). May be null (orphan). */
    private String parent724 = null;
    /**
     * Counts up from 0 once per unresolved server tick and is saved, so the countdown survives
     * reloads.
     */
    private int hatch = 0;
    /**
     * Countdown to the next contact scan; it starts at 0, so the first unresolved tick scans
     * immediately, and it is not saved.
     */
    private int scan724 = 0;
    private int kind724 = KIND_IDLE;
    /**
     * Set before any effect runs in breakEgg and hatch, so a later trigger (death after contact, a
     * reload) does nothing.
     */
    private boolean resolved = false;

    /**
     * Removes every goal from both goal selectors with an always-true predicate, so the egg never
     * moves or targets anything.
     */
    public HushrotChickenEgg(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Inert: block AI.
        this.f_21345_.m_262460_(g -> true);
        this.f_21346_.m_262460_(g -> true);
        this.f_21364_ = 3;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 8.0)
                .m_22268_(Attributes.f_22284_, 0.0)
                .m_22268_(Attributes.f_22281_, 0.0)
                .m_22268_(Attributes.f_22279_, 0.0)
                .m_22268_(Attributes.f_22277_, 0.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(ForgeMod.STEP_HEIGHT_ADDITION.get(), 0.0);
    }

    // ── VoidTier ──────────────────────────────────────────────────────
    @Override public VoidTier getVoidTier() { return VoidTier.BASIC; }

    // ── Phase invulnerability ─────────────────────────────────────────
    @Override public int getPhaseInvulnTicksRemaining() {
        return this.f_19804_.m_135370_(DATA_PINV724);
    }
    @Override public void setPhaseInvulnTicksRemaining(int t) {
        // Negative counts are clamped to 0.
        this.f_19804_.m_135381_(DATA_PINV724, Math.max(0, t));
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_PINV724, 0);
    }

    /** Spawn API: pass parent hen UUID (null = orphan) and kind. */
    public void setParent(@Nullable UUID id) { this.parent724 = id == null ? null : id.toString(); }
    /**
     * Any value other than KIND_COMBAT is stored as KIND_IDLE.
     */
    public void setKind(int kind) { this.kind724 = (kind == KIND_COMBAT) ? KIND_COMBAT : KIND_IDLE; }

    public @Nullable UUID parentUuid() {
        if (parent724 == null) return null;
        // A malformed stored string yields null, so the egg behaves as an orphan instead of
        // failing.
        try { return UUID.fromString(parent724); } catch (Exception e) { return null; }
    }

    private @Nullable HushrotChicken findParent() {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return null;
        UUID id = parentUuid(); if (id == null) return null;
        Entity e = sl.m_8791_(id);
        // Returns the hen only when the UUID resolves in this server level to a HushrotChicken
        // that passes the liveness check; anything else counts as no parent.
        return (e instanceof HushrotChicken c && c.m_6084_()) ? c : null;
    }

    private boolean parentCapped() {
        HushrotChicken p = findParent();
        // No loaded, living parent means never capped, so orphan eggs always hatch a chick.
        if (p == null) return false;
        if (!(this.m_9236_() instanceof ServerLevel sl)) return false;
        UUID pu = parentUuid(); if (pu == null) return false;
        // Counts only enhanced chicks whose own parent UUID matches; for example three enhanced
        // and five plain chicks near the hen give 3, not capped, while a fourth enhanced one
        // reaches the cap.
        List<HushrotChick> alive = sl.m_6443_(HushrotChick.class,
                p.m_20191_().m_82400_(CHICK_SCAN_RADIUS),
                c -> c.m_6084_() && !c.m_213877_()
                        && pu.equals(c.parentUuid())
                        && c.isEnhanced());
        return alive.size() >= 4;
    }

    // ── NBT ───────────────────────────────────────────────────────────
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Written only when present; loading treats a missing key as an orphan egg.
        if (parent724 != null) tag.m_128359_("EonChickenParent", parent724);
        tag.m_128405_(KEY_HATCH, hatch);
        tag.m_128405_(KEY_KIND, kind724);
        tag.m_128379_("EonEggResolved", resolved);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.parent724 = tag.m_128441_("EonChickenParent")
                ? tag.m_128461_("EonChickenParent") : null;
        this.hatch = tag.m_128451_(KEY_HATCH);
        // Not limited like setKind. Any stored value other than KIND_COMBAT still gets the IDLE
        // timer and an enhanced chick.
        this.kind724 = tag.m_128441_(KEY_KIND) ? tag.m_128451_(KEY_KIND) : KIND_IDLE;
        this.resolved = tag.m_128471_("EonEggResolved");
    }

    // ── Inert AI ──────────────────────────────────────────────────────
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_6785_(double dist) { return false; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // All hatch and break logic runs on the server only.
        if (this.m_9236_().m_5776_()) return;
        if (resolved) return;

        // Runs only while unresolved, so the countdown stops once the egg has acted.
        tickPhaseInvuln();

        int need = (kind724 == KIND_COMBAT) ? HATCH_TICKS_COMBAT : HATCH_TICKS_IDLE;
        // The hatch check comes before the contact scan, so on the tick the timer expires the egg
        // hatches even if something is touching it.
        if (++hatch >= need) { hatch(); return; }

        // Contact scan (every 5 ticks). Non-void living entities touching it break it.
        if (--scan724 <= 0) {
            scan724 = 5;
            LivingEntity toucher = findToucher();
            if (toucher != null) {
                breakEgg(toucher);
                // The tick path removes the egg itself after breaking; the death path leaves
                // removal to the normal death handling.
                this.m_146870_();
                return;
            }
        }
    }

    private @Nullable LivingEntity findToucher() {
        // Tight bounding-box check (use the egg's own AABB inflated a hair).
        List<Entity> list = this.m_9236_().m_45933_(this,
                this.m_20191_().m_82400_(0.05));
        for (Entity e : list) {
            if (e == this) continue;
            // Returns the first match in list order; dead or void entities are ignored, so a void
            // creature standing on the egg never breaks it.
            if (e instanceof LivingEntity le && le.m_6084_()
                    && !VoidCreature.isVoid(le)) return le;
        }
        return null;
    }

    @Override
    public void m_6667_(DamageSource src) {
        // Killing it also breaks it early (same burst, attacker as the toucher).
        if (!this.m_9236_().m_5776_() && !resolved) {
            // A living credited attacker becomes the contact target; deaths with no living
            // attacker break with no contact, so only the area burst applies.
            Entity killer = src == null ? null : src.m_7639_();
            breakEgg(killer instanceof LivingEntity le ? le : null);
        }
        super.m_6667_(src);
    }

    // ── BREAK / HATCH resolution ──────────────────────────────────────

    private void breakEgg(@Nullable LivingEntity contact) {
        if (resolved) return;
        // Marked resolved before the level check, so even a call off the server consumes the egg.
        resolved = true;
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;

        // Loud pop.
        sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12534_, SoundSource.BLOCKS, 1.0F, 1.0F);
        sl.m_8767_(ParticleTypes.f_235898_,
                this.m_20185_(), this.m_20186_() + 0.15, this.m_20189_(),
                24, 0.25, 0.15, 0.25, 0.03);
        sl.m_8767_(ParticleTypes.f_123759_,
                this.m_20185_(), this.m_20186_() + 0.15, this.m_20189_(),
                12, 0.2, 0.1, 0.2, 0.02);

        // Contact toucher: 6 dmg / +1.0 TRUE / C1 200.
        if (contact != null && contact.m_6084_() && !VoidCreature.isVoid(contact)) {
            contact.f_19802_ = 0;
            contact.m_6469_(this.m_269291_().m_269333_(this), CONTACT_DAMAGE);
            TrueDamageEntry.applyFrom(this, contact, CONTACT_TRUE);
            VoidInfection.apply(this, contact, 1, CONTACT_INFECT_TICKS);
        }

        // Area burst (within 3.5 blocks of the egg): 5 dmg / +0.5 TRUE / C1 160.
        List<LivingEntity> victims = sl.m_6443_(LivingEntity.class,
                this.m_20191_().m_82400_(BREAK_RADIUS),
                e -> e.m_6084_() && e != this && !VoidCreature.isVoid(e));
        for (LivingEntity v : victims) {
            // 12.25 is 3.5 squared; an entity 3.6 blocks away gives about 12.96 and is skipped
            // even though it lies inside the box.
            if (v.m_20280_(this) > 12.25) continue;
            v.f_19802_ = 0;
            v.m_6469_(this.m_269291_().m_269333_(this), AREA_DAMAGE);
            TrueDamageEntry.applyFrom(this, v, AREA_TRUE);
            VoidInfection.apply(this, v, 1, AREA_INFECT_TICKS);
        }

        // Then: 50/50 remains block VS plain hatchling.
        if (this.f_19796_.m_188499_()) {
            placeRemains();
        } else {
            spawnChick(sl, /*bonus*/false);
        }
    }

    private void hatch() {
        if (resolved) return;
        resolved = true;
        // Off the server the egg is simply removed with no effects.
        if (!(this.m_9236_() instanceof ServerLevel sl)) { this.m_146870_(); return; }

        sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12534_, SoundSource.BLOCKS, 1.0F, 1.2F);
        sl.m_8767_(ParticleTypes.f_235898_,
                this.m_20185_(), this.m_20186_() + 0.15, this.m_20189_(),
                18, 0.2, 0.1, 0.2, 0.02);

        // Checked only on a natural hatch; breaking ignores the cap.
        boolean capped = parentCapped();
        if (capped) {
            // At the chick cap: no chick, 50/50 remains.
            if (this.f_19796_.m_188499_()) {
                placeRemains();
            }
        } else {
            // Hatch a chick. COMBAT → plain chick; IDLE → enhanced chick.
            spawnChick(sl, /*bonus*/kind724 != KIND_COMBAT);
        }
        // Removes itself in every branch, unlike breakEgg, which leaves removal to its caller.
        this.m_146870_();
    }

    private void spawnChick(ServerLevel sl, boolean bonus) {
        HushrotChick chick = ModEntities.HUSHROT_CHICK.get().m_20615_(sl);
        // If the type cannot create an entity, nothing spawns and the egg still counts as
        // resolved.
        if (chick == null) return;
        chick.m_7678_(this.m_20185_(), this.m_20186_(), this.m_20189_(), this.m_146908_(), 0.0F);
        chick.m_21530_();
        UUID pu = parentUuid();
        // Orphan eggs leave the chick's parent unset.
        if (pu != null) chick.setParent(pu);
        if (bonus) chick.eonApplyEnhanced();
        // Inherit parent's buffs (if the hen is still around).
        HushrotChicken eonParent = findParent();
        // Buff inheritance needs the hen loaded and alive at this moment; otherwise the chick
        // spawns without it.
        if (eonParent != null) chick.eonInheritBuffs(eonParent);
        sl.m_7967_(chick);
    }

    /** Places a Jiran Remains block at the egg's position if that spot is replaceable. */
    private void placeRemains() {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        try {
            BlockPos p = this.m_20183_();
            Block remains =
                    ForgeRegistries.BLOCKS.getValue(
                            new ResourceLocation("echo_of_nothingness", "jiran_remains"));
            if (remains == null) return;
            BlockState cur = sl.m_8055_(p);
            // Only a replaceable block state is overwritten, so an egg sitting in an occupied
            // block leaves no remains.
            if (!cur.m_247087_()) return;   // don't overwrite
            sl.m_46597_(p, remains.m_49966_());
        } catch (Exception e) {
            // Any failure in lookup or placement is logged and skipped so resolution carries on.
            EonLog.swallow("HushrotChickenEgg#remains", e);
        }
    }

    // ── GeckoLib ──────────────────────────────────────────────────────
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache724; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar c) {
        // The state handler always returns STOP, so this controller never plays an animation.
        c.add(new AnimationController<>(this, "egg724", 0, st -> PlayState.STOP));
    }
}
