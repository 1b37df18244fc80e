package com.weldelio.entity;

import com.weldelio.block.JiranVeinBlock;
import com.weldelio.client.fx.FusionFx;
import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidInfection;
import com.weldelio.registry.ModBlockTags;
import com.weldelio.util.vx.TrueDamageEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * EONM254 — stationary acid cloud with a 5-block radius.
 *   - Every 4 ticks: non-void, non-creative/spectator living entities in the radius take scaled
 *     damage, TrueDamageEntry, Void Infection and three status effects, and get speed/attack/armor
 *     modifiers while their cooldown runs.
 *   - After leaving the cloud, a target's cooldown is extended once to 200 ticks and then
 *     decays; when it runs out the modifiers are removed.
 *   - Every 10 ticks: void creatures in the radius heal 1 HP, and up to 3 exposed, non-void
 *     blocks with hardness below 4 within the horizontal radius are dissolved into Jiran Vein.
 *   - Lives 240 ticks (12s); then all modifiers are removed and the cloud discards.
 */
public class HushrotAcidCloud extends Entity {

    public static final String EONM254_CLOUD = "EONM254CLOUD";
    public static final float  EONM254_RADIUS = 5.0f;
    public static final int    EONM254_LIFE   = 240;

    /**
     * Fixed ids shared by every cloud. modOne skips an id already present, so overlapping
     * clouds never stack the modifiers, and any cloud's removal clears them.
     */
    private static final UUID U_SPD = UUID.fromString("e0e0e0e0-0254-0001-0001-000000000001");
    private static final UUID U_ATK = UUID.fromString("e0e0e0e0-0254-0002-0002-000000000002");
    private static final UUID U_ARM = UUID.fromString("e0e0e0e0-0254-0003-0003-000000000003");

    /** UUID → ticks remaining on the cooldown-after-hit window. */
    private final Map<UUID, Integer> cd = new HashMap<>();
    /** Targets that left the cloud and already had their cooldown extended to 200 ticks. */
    private final Set<UUID> linger = new HashSet<>();

    private float dmg254 = 1.0f;
    private int   age = 0;

    public HushrotAcidCloud(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /** Multiplier for the cloud's acid damage and TrueDamageEntry amount. */
    public void setDmgMul(float k) { this.dmg254 = k; }
    public float getDmgMul() { return dmg254; }

    @Override protected void m_8097_() { }

    @Override protected void m_7378_(CompoundTag tag) {
        // Only age and multiplier are stored; the cooldown map and linger set start empty after
        // loading.
        age = tag.m_128451_("EonAge254");
        dmg254 = tag.m_128457_("EonMul254");
    }

    @Override protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("EonAge254", age);
        tag.m_128350_("EonMul254", dmg254);
    }

    @Override public boolean m_6087_() { return false; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Motion is zeroed every tick so the cloud stays where it spawned.
        this.m_20334_(0.0, 0.0, 0.0);
        // The client only draws mist every 4 ticks and returns; age counts server ticks only.
        if (this.m_9236_().m_5776_()) {
            if (this.f_19797_ % 4 == 0) {
                FusionFx.mistBurst(
                        this.m_20185_(), this.m_20186_(), this.m_20189_(), EONM254_RADIUS);
            }
            return;
        }
        age++;
        // Played once, on the third server tick.
        if (age == 3) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    HushrotFusionBeast.SND_CORRODE, SoundSource.HOSTILE,
                    1.4f, 0.7f);
        }
        // At age 240 both 240 % 4 and 240 % 10 are 0, so the final damage, heal and corrode passes
        // run before the release below. That makes 60 damage passes and 24 heal/corrode passes in
        // all.
        if (age % 4 == 0) damagePass();
        if (age % 10 == 0) { healPass(); corrodePass(); }
        if (age >= EONM254_LIFE) {
            releaseAll();
            this.m_146870_();
        }
    }

    private Entity ent(UUID id) {
        return (id == null || !(m_9236_() instanceof ServerLevel sl))
                ? null : sl.m_8791_(id);
    }

    // --- Damage pass (every 4 ticks) ----------------------------------------

    private void damagePass() {
        AABB bb = this.m_20191_().m_82400_(EONM254_RADIUS);
        List<LivingEntity> inside = this.m_9236_().m_45976_(LivingEntity.class, bb);
        Set<UUID> triggered = new HashSet<>();
        for (LivingEntity le : inside) {
            // The box is a cube; this drops entities in its corners beyond the radius.
            if (le == null || !le.m_6084_() || le.m_20270_(this) > EONM254_RADIUS) continue;
            if (VoidCreature.isVoid(le)) continue;
            if (le instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            triggered.add(le.m_20148_());
            le.f_19802_ = 0;
            // Acid damage every pass, scaled by the damage multiplier.
            le.m_6469_(this.m_269291_().m_269425_(), 4.0f * dmg254);
            TrueDamageEntry.apply(le, 0.5f * dmg254);
            VoidInfection.apply(le, 1, 300);
            le.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 2, false, true, true));
            le.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 400, 2, false, true, true));
            le.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 300, 1, false, true, true));
            {
                // Modifiers are re-applied on every pass inside; modOne skips ids already
                // present, so this restores them if another cloud removed the shared ones.
                modsAdd(le);
            }
            // Every pass inside resets the cooldown to 100 and clears the linger mark, so leaving
            // again earns a fresh extension.
            cd.put(le.m_20148_(), 100);
            linger.remove(le.m_20148_());
        }
        // Tick down cooldowns.
        List<UUID> gone = new ArrayList<>();
        for (Map.Entry<UUID, Integer> e : cd.entrySet()) {
            // Targets hit in this pass keep the 100 just set.
            if (triggered.contains(e.getKey())) continue;
            Entity ge = ent(e.getKey());
            if (ge instanceof LivingEntity gle && gle.m_6084_()) {
                int t = e.getValue();
                // The linger mark stops the extension repeating: without it, a value still at or
                // above 100 after the jump would be reset to 200 on every pass. After the jump,
                // 200 ticks down by 4 per pass, so modifiers come off 50 passes (200 ticks) after
                // leaving.
                if (t >= 100 && !linger.contains(e.getKey())) {
                    linger.add(e.getKey());
                    t = 200;
                } else {
                    t -= 4;
                }
                if (t <= 0) {
                    modsRemove(gle);
                    gone.add(e.getKey());
                } else e.setValue(t);
            } else {
                // Dead or unreachable entities are dropped without touching their modifiers, since
                // no instance is at hand to remove them from.
                gone.add(e.getKey());
            }
        }
        // Removed after the loop; removing from cd while iterating its entry set would throw.
        for (UUID u : gone) {
            cd.remove(u);
            linger.remove(u);
        }
    }

    private void healPass() {
        for (LivingEntity le : this.m_9236_().m_45976_(LivingEntity.class,
                this.m_20191_().m_82400_(EONM254_RADIUS))) {
            if (le == null || !le.m_6084_()) continue;
            if (!VoidCreature.isVoid(le)) continue;
            if (le.m_20270_(this) > EONM254_RADIUS) continue;
            le.m_5634_(1.0f);
        }
    }

    private boolean exposed(BlockPos bp) {
        for (Direction f : Direction.values()) {
            if (this.m_9236_().m_8055_(bp.m_121945_(f)).m_60795_()) return true;
        }
        return false;
    }

    private void corrodePass() {
        // sc is 5, so the scan covers 11 x 5 x 11 = 605 positions, then keeps only block centres
        // inside the horizontal circle.
        int sc = (int) Math.ceil(EONM254_RADIUS);
        BlockPos ctr = this.m_20183_();
        List<BlockPos> cand = new ArrayList<>();
        for (BlockPos q : BlockPos.m_121940_(
                ctr.m_7918_(-sc, -2, -sc), ctr.m_7918_(sc, 2, sc))) {
            double dx = q.m_123341_() + 0.5 - this.m_20185_();
            double dz = q.m_123343_() + 0.5 - this.m_20189_();
            if (dx * dx + dz * dz > EONM254_RADIUS * EONM254_RADIUS) continue;
            BlockState bs = this.m_9236_().m_8055_(q);
            if (bs.m_60795_() || bs.m_204336_(ModBlockTags.VOID)) continue;
            float hard = bs.m_60800_(this.m_9236_(), q);
            // Negative hardness marks unbreakable blocks; those and anything at 4.0 or harder are
            // left alone.
            if (hard < 0 || hard >= 4.0f) continue;
            if (!exposed(q)) continue;
            cand.add(q.m_7949_());
        }
        if (cand.isEmpty()) return;
        // Shuffle so the dissolved blocks are spread randomly over the area.
        for (int i = cand.size() - 1; i > 0; i--) {
            int j = this.f_19796_.m_188503_(i + 1);
            BlockPos tmp = cand.get(i);
            cand.set(i, cand.get(j));
            cand.set(j, tmp);
        }
        int done = 0;
        boolean snd = false;
        for (int i = 0; i < cand.size() && done < 3; i++) {
            // Each shuffled candidate is taken with 20% chance and at most 3 are converted per
            // pass. With 10 candidates about 2 are expected, and some passes convert none.
            if (this.f_19796_.m_188501_() >= 0.2f) continue;
            BlockPos bp = cand.get(i);
            // The state is read before breaking so placeAfterBreak receives the block that was
            // there.
            BlockState prev = this.m_9236_().m_8055_(bp);
            if (prev.m_60795_()) continue;
            this.m_9236_().m_46953_(bp, false, this);
            JiranVeinBlock.placeAfterBreak(
                    this.m_9236_(), bp, prev);
            done++;
            if (!snd) {
                snd = true;
                this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_12031_,
                        SoundSource.BLOCKS, 0.9f, 1.0f);
            }
        }
    }

    // --- Cooldown modifier helpers -----------------------------------------

    private void modsAdd(LivingEntity le) {
        // MULTIPLY_TOTAL with -0.6 leaves 40% of the final value; the -0.5 modifier halves its
        // attribute, e.g. 20 becomes 10.
        modOne(le, Attributes.f_22279_,           U_SPD, "eon_acid_slow", -0.6);
        modOne(le, Attributes.f_22281_,           U_ATK, "eon_acid_weak", -0.6);
        modOne(le, Attributes.f_22284_,           U_ARM, "eon_acid_armor", -0.5);
    }

    private static void modOne(LivingEntity le, Attribute attr,
                                       UUID id, String name, double amt) {
        AttributeInstance inst = le.m_21051_(attr);
        if (inst == null) return;
        if (inst.m_22111_(id) != null) return;
        inst.m_22118_(new AttributeModifier(id, name, amt,
                AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    private void modsRemove(LivingEntity le) {
        AttributeInstance s = le.m_21051_(Attributes.f_22279_);
        if (s != null) s.m_22120_(U_SPD);
        AttributeInstance a = le.m_21051_(Attributes.f_22281_);
        if (a != null) a.m_22120_(U_ATK);
        AttributeInstance ar = le.m_21051_(Attributes.f_22284_);
        if (ar != null) ar.m_22120_(U_ARM);
    }

    private void releaseAll() {
        for (UUID id : new ArrayList<>(cd.keySet())) {
            Entity ge = ent(id);
            if (ge instanceof LivingEntity le) modsRemove(le);
        }
        cd.clear(); linger.clear();
    }
}
