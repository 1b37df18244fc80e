/*
 * Applies per-slot passives and a four-piece set bonus for one armor set, driven entirely by Forge
 * event handlers on the FORGE bus. onPlayerTick runs at the END phase, when the m_5776_ level
 * check is false, and calls its steps in a fixed order: broken-piece penalties, then helmet,
 * chest, repair, legs, boots and set logic. Most state lives in persistent NBT under the K_ keys.
 * Cooldowns, the flight meter and the cap window sit on the wearer, while claw stacks and
 * vulnerability sit on whoever was hit. The static STUNNED map holds stun expiry times that
 * onStunTick reads on every living tick, and every attribute modifier uses a fixed UUID so a later
 * tick or handler can find, replace or remove it.
 */
package com.weldelio.combat;

import com.weldelio.entity.ShadowSkimPhantom;
import com.weldelio.entity.SkycleaverPhantom;
import com.weldelio.item.ZhanlongArmorItem;
import com.weldelio.network.ModNetwork;
import com.weldelio.network.ZhanlongFlightPacket;
import com.weldelio.registry.TearRegistry;
import com.weldelio.registry.ZhanlongContent;
import com.weldelio.util.vx.TrueDamageEntry;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

// Per-piece Zhanlong passives. Intactness reuses ZhanlongArmorItem.passiveOn().
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ZhanlongPassives {

    public static final String EONM744 = "EONM744ZL";

    // ===== Tunables =====
    public static final double SIGHT_RADIUS     = 24.0;
    /**
     * With 40 max health, wrath can fire once health is at or below 40 * 0.5 = 20.
     */
    public static final float  WRATH_TRIGGER    = 0.5f;     // helmet: at <=50% HP
    /**
     * Counts down by one only on ticks where the helmet passive is on and sight is not disabled,
     * so the cooldown stops counting while the helmet is off.
     */
    public static final int    WRATH_CD_TICKS   = 1200;     // 60s
    public static final double WRATH_RADIUS     = 6.0;
    public static final float  WRATH_PHYS = 20.0f;          // helmet explosion
    public static final float  WRATH_TRUE = 15.0f;          // True instance
    public static final double WRATH_PUSH = 2.0;
    public static final double WRATH_PUSH_Y     = 0.85;     // strong knock-up so they separate
    /**
     * Added to the current game time to get the absolute expiry stored in STUNNED.
     */
    public static final int    WRATH_STUN_TICKS = 60;       // ~3s fully stunned
    public static final int    WRATH_FURY_TICKS = 160;      // ~8s Eon's Fury
    public static final int    WRATH_FURY_AMP   = 1;
    public static final float  WRATH_HEAL       = 10.0f;
    public static final int    WRATH_BUFF_TICKS = 120;      // 6s
    public static final int    WRATH_RESIST_AMP = 5;        // Resistance 6
    public static final int    WRATH_REGEN_AMP  = 2;        // Regen 3
    public static final int    WRATH_ABSORB_AMP = 2;        // Absorption 3

    /**
     * The cap budget is spent over a window of this many ticks, measured from the window's first
     * hit rather than sliding.
     */
    public static final int  CAP_WINDOW_TICKS = 20;
    /**
     * Budget per window as a share of max health: with 20 max health, 6 damage may land in each
     * window.
     */
    public static final float CAP_FRACTION      = 0.3f;
    public static final float CAP_TRUE_PASS     = 0.5f;

    public static final double REFLECT_RADIUS   = 3.0;
    public static final float  REFLECT_MAGIC = 15.0f;       // chest shockwave
    public static final float  REFLECT_TRUE  = 5.0f;        // True sliver
    public static final int    REFLECT_DEBUFF_TICKS = 60;
    public static final int    REFLECT_DEBUFF_AMP   = 1;
    /**
     * Stored as an absolute ready time under K_REFLECT_READY, not as a countdown.
     */
    public static final int    REFLECT_CD_TICKS     = 40;   // ~2s ICD

    /**
     * Every 20 ticks each intact piece loses REPAIR_AMOUNT of damage value, clamped at zero.
     */
    public static final int REPAIR_INTERVAL = 20;
    public static final int REPAIR_AMOUNT   = 1;

    // Legs: Claw of the Dragon King (per-stack armor shred).
    public static final int   CLAW_PER_HIT_ARMOR  = 1;
    /**
     * After 10 claw hits inside the reset window, the victim carries -10 armor and a 0.20 damage
     * vulnerability, since 10 * 0.02 = 0.20.
     */
    public static final int   CLAW_MAX_ARMOR      = 10;
    public static final float CLAW_PER_HIT_VULN   = 0.02f;
    public static final float CLAW_MAX_VULN       = 0.20f; // cap flat +% dmg
    /**
     * A claw hit more than 200 ticks after the previous one starts the stacks again from zero.
     */
    public static final int   CLAW_RESET_TICKS    = 200;

    // Boots: Dragon's Loom.
    public static final float  BOOTS_FALL_REDUCE = 0.9f;
    /**
     * Applied through syncMod to the Forge step-height attribute only while the boots passive is
     * on.
     */
    public static final double BOOTS_STEP        = 1.0;     // one full block
    /**
     * Minimum upward velocity forced each tick while the climbing flag is set; faster upward
     * motion is left alone.
     */
    public static final double BOOTS_CLIMB       = 0.14;    // climb walls in this set
    public static final float  SPRINT_MELEE_BONUS = 0.2f;
    public static final double SPRINT_ARMOR_BONUS = 10.0;
    public static final double SPRINT_AURA_RADIUS = 2.0;
    public static final float  SPRINT_AURA_DAMAGE = 4.0f;
    public static final int    SPRINT_AURA_PERIOD = 10;
    public static final float  SPRINT_AURA_TRUE   = 1.0f;

    // Chest.
    public static final float CHEST_MELEE_RANGED = 0.1f;    // melee/ranged bonus

    // Set bonus.
    public static final int FLIGHT_MAX = 300;
    /**
     * Flying drains 1 per tick, so a full meter of 300 gives 300 ticks of flight, and grounded
     * recharge at 3 per tick refills it from empty in 100 ticks.
     */
    public static final int FLIGHT_REGEN_PER_TICK = 3;
    /**
     * Bounds of the set regeneration cooldown: 10 ticks between heals at zero health, 60 at full
     * health, linear in between.
     */
    public static final int REGEN_CD_FULL  = 60;
    public static final int REGEN_CD_EMPTY = 10;
    public static final float SET_TRUE_PERCENT = 0.10f;      // per-instance True = 10% of dealt

    // ===== NBT keys =====
    private static final String K_WRATH_CD   = "EonZlWrathCd";
    private static final String K_CAP_WIN    = "EonZlCapWin";
    private static final String K_CAP_USED   = "EonZlCapUsed";
    private static final String K_FLIGHT     = "EonZlFlight";
    private static final String K_FLY_START  = "EonZlFlyStart";
    private static final String K_FLYING     = "EonZlFlying";
    private static final String K_REG_D      = "EonZlRegenCd";
    private static final String K_BROKEN     = "EonZlBrokenMask";
    private static final String K_TEAR_STACK = "EonZlTearStack";
    private static final String K_TEAR_TICK  = "EonZlTearTick";
    private static final String K_VULN      = "EonZlVuln";
    private static final String K_REFLECT_READY = "EonZlReflectReady";

    /** True if the player wears the Zhanlong boots (regardless of their state). */
    public static boolean eonBootsWorn(LivingEntity e) {
        // Only players count; other living entities always get false.
        if (!(e instanceof Player p)) return false;
        try {
            // Any Throwable raised during the slot or registry lookup gives false instead of
            // escaping into the caller's damage logic.
            ItemStack feet = p.m_6844_(EquipmentSlot.FEET);
            return !feet.m_41619_() && feet.m_41720_() == ZhanlongContent.BOOTS.get();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Boots wearers are immune to hits coming from the phantom entities. */
    public static boolean eonBootsImmune(LivingEntity target, Entity source) {
        // Only SkycleaverPhantom or ShadowSkimPhantom sources qualify; the boots only need to be
        // worn, not intact, for the immunity to apply.
        if (source == null) return false;
        boolean fromPhantom = source instanceof SkycleaverPhantom || source instanceof ShadowSkimPhantom;
        if (!fromPhantom) return false;
        return eonBootsWorn(target);
    }

    private ZhanlongPassives() {}

    // ===== Helpers =====
    public static ItemStack[] pieces(Player p) {
        // Order head, chest, legs, feet is fixed: its index is the bit position in the broken mask
        // and the first index of PENALTY.
        return new ItemStack[]{ p.m_6844_(EquipmentSlot.HEAD), p.m_6844_(EquipmentSlot.CHEST),
                p.m_6844_(EquipmentSlot.LEGS), p.m_6844_(EquipmentSlot.FEET) };
    }

    /**
     * Counts by item type alone, so broken pieces are included, unlike intactCount which uses
     * passiveOn.
     */
    public static int wornCount(Player p) {
        int n = 0;
        for (ItemStack s : pieces(p)) if (s.m_41720_() instanceof ZhanlongArmorItem) n++;
        return n;
    }

    public static int intactCount(Player p) {
        int n = 0;
        for (ItemStack s : pieces(p)) if (ZhanlongArmorItem.passiveOn(s)) n++;
        return n;
    }

    /**
     * All four slots must pass passiveOn; wearing four pieces with one broken is not a full set.
     */
    public static boolean fullSet(Player p) { return intactCount(p) == 4; }

    private static boolean partOn(Player p, EquipmentSlot slot) {
        return ZhanlongArmorItem.passiveOn(p.m_6844_(slot));
    }

    /** True if the player's Zhanlong legs passive is active. */
    public static boolean legsActive(Player p) {
        return p != null && partOn(p, EquipmentSlot.LEGS);
    }

    // ===== Player tick =====
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent ev) {
        // Handling only the END phase makes every step run once per tick instead of twice.
        if (ev.phase != TickEvent.Phase.END) return;
        Player p = ev.player;
        if (p == null) return;
        if (p.m_9236_().m_5776_()) return;

        // Penalties are settled first so later steps in the same tick see the attributes already
        // adjusted for the current broken state.
        applyBrokenPenalties(p);
        tickHelmet(p);
        tickChest(p);
        tickRepair(p);
        tickLegs(p);
        tickBoots(p);
        tickSet(p);
    }

    // ---------- Broken penalties (all 4 slots) ----------
    // Per-slot negative modifiers applied while a piece is broken.
    // Magnitudes scale with the item's own tunable attributes.
    // One fixed UUID per slot (first index) and attribute (second index).
    private static final UUID[][] PENALTY = new UUID[4][5];
    static {
        // nameUUIDFromBytes is deterministic, so every slot/attribute pair gets the same UUID on
        // every run and modifiers saved on the player can be found and removed later.
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 5; j++)
                PENALTY[i][j] = UUID.nameUUIDFromBytes(("zhanlong.penalty." + i + "." + j).getBytes());
    }

    /**
     * Slot i sets bit i when it holds a broken piece of this armor: with chest and boots broken
     * the mask is 0b1010 = 10.
     */
    private static void applyBrokenPenalties(Player p) {
        int mask = 0;
        ItemStack[] st = pieces(p);
        for (int i = 0; i < 4; i++)
            if (st[i].m_41720_() instanceof ZhanlongArmorItem && ZhanlongArmorItem.isBroken(st[i])) mask |= (1 << i);
        // The stored mask is compared with the new one, so the modifiers are rewritten only on
        // ticks where some slot's broken state changed.
        int old = p.getPersistentData().m_128451_(K_BROKEN);
        if (old == mask) return;
        p.getPersistentData().m_128405_(K_BROKEN, mask);

        // Same slot order as pieces(), so cfgs[ap] matches bit ap.
        ZhanlongArmorItem.SlotType[] cfgs = {
                ZhanlongArmorItem.SlotType.HELMET, ZhanlongArmorItem.SlotType.CHEST,
                ZhanlongArmorItem.SlotType.LEGS, ZhanlongArmorItem.SlotType.BOOTS };
        for (int ap = 0; ap < 4; ap++) {
            boolean broken = (mask & (1 << ap)) != 0;
            ZhanlongArmorItem.SlotType cfg = cfgs[ap];
            // A broken slot subtracts half of that slot type's own stats, for example armor 8
            // gives a -4 modifier; an intact or empty slot gets 0, which setMod turns into a
            // removal.
            double k = broken ? -0.5 : 0.0;
            setMod(p, Attributes.f_22284_, PENALTY[ap][0], "zhanlong.pt.armor"+ap, cfg.armor * k, AttributeModifier.Operation.ADDITION);
            setMod(p, Attributes.f_22285_, PENALTY[ap][1], "zhanlong.pt.tough"+ap, cfg.toughness * k, AttributeModifier.Operation.ADDITION);
            setMod(p, Attributes.f_22278_, PENALTY[ap][2], "zhanlong.pt.kb"+ap, cfg.knockback * k, AttributeModifier.Operation.ADDITION);
            setMod(p, Attributes.f_22276_, PENALTY[ap][3], "zhanlong.pt.hp"+ap, cfg.maxHealth * k, AttributeModifier.Operation.ADDITION);
            // Stateful: half the per-slot speed when broken; clear when repaired.
            setMod(p, Attributes.f_22279_, PENALTY[ap][4], "zhanlong.pt.speed"+ap,
                    broken ? -cfg.moveSpeed * 0.5 : 0.0, AttributeModifier.Operation.MULTIPLY_TOTAL);
        }
    }

    /** Idempotently set/clear an attribute modifier with a fixed UUID. */
    private static void syncMod(Player p, Attribute attr,
                                UUID id, String name, double value, AttributeModifier.Operation op) {
        // Used for modifiers re-applied every tick: a zero value only removes, and an existing
        // modifier within 1e-6 of the wanted value is left alone, so unchanged ticks make no
        // attribute changes.
        var inst = p.m_21051_(attr);
        if (inst == null) return;
        var cur = inst.m_22111_(id);
        if (value == 0.0) { if (cur != null) inst.m_22120_(id); return; }
        if (cur != null && Math.abs(cur.m_22218_() - value) < 1.0e-6) return;
        // An attribute cannot hold two modifiers with the same UUID, so the old one is removed
        // before the replacement is added.
        if (cur != null) inst.m_22120_(id);
        inst.m_22118_(new AttributeModifier(id, name, value, op));
    }

    /** Set or clear an attribute modifier unconditionally (value==0 clears). */
    private static void setMod(Player p, Attribute attr,
                               UUID id, String name, double value, AttributeModifier.Operation op) {
        // Unlike syncMod it always removes and re-adds; it is cheap enough only because
        // applyBrokenPenalties calls it just on mask changes.
        var inst = p.m_21051_(attr);
        if (inst == null) return;
        if (inst.m_22111_(id) != null) inst.m_22120_(id);
        if (value != 0.0) inst.m_22118_(new AttributeModifier(id, name, value, op));
    }

    // ---------- Helmet: Sight of Ending + Wrath of the Burning Jade ----------
    private static void tickHelmet(Player p) {
        // Without an intact helmet none of the helmet logic runs, including the wrath cooldown
        // countdown.
        ItemStack helm = p.m_6844_(EquipmentSlot.HEAD);
        if (!ZhanlongArmorItem.passiveOn(helm)) return;

        // These removals happen every tick even when sight is disabled.
        p.m_21195_(MobEffects.f_19610_); // blindness
        p.m_21195_(MobEffects.f_216964_); // darkness

        // Sight disabled: no sight, no wrath burst.
        if (ZhanlongArmorItem.sightDisabled(helm)) return;

        // A 600-tick effect renewed every 200 ticks never runs out while the helmet stays on.
        if ((p.f_19797_ % 200) == 0)
            p.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 600, 0, false, false, false));

        // Every 20 ticks each living Enemy within 24 blocks, other than players, gets a 40-tick
        // effect; the duration is twice the period, so it stays on without gaps.
        if ((p.f_19797_ % 20) == 0) {
            List<LivingEntity> list = p.m_9236_().m_6443_(LivingEntity.class,
                    p.m_20191_().m_82400_(SIGHT_RADIUS),
                    e1 -> e1 != p && e1.m_6084_() && !(e1 instanceof Player) && e1 instanceof Enemy);
            for (LivingEntity e : list)
                e.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 40, 0, false, false, false));
        }

        int cd = p.getPersistentData().m_128451_(K_WRATH_CD);
        // The tick that brings the cooldown to zero returns here, so the health check can first
        // pass on the following tick.
        if (cd > 0) { p.getPersistentData().m_128405_(K_WRATH_CD, cd - 1); return; }
        if (p.m_21223_() > p.m_21233_() * WRATH_TRIGGER) return;

        // Triggered. Set 60s cooldown.
        p.getPersistentData().m_128405_(K_WRATH_CD, WRATH_CD_TICKS);
        wrath(p);
    }

    /** Wrath stun: mobs drop their target and stop pathing; everyone (incl. players)
     *  is frozen via a −1.0 SPEED modifier for a few seconds. onStunTick clears it on expiry. */
    private static final Map<LivingEntity, Long> STUNNED = new WeakHashMap<>();
    private static final UUID UUID_STUN = UUID.fromString("3f0f2b41-9c11-4a3e-9a51-1a3a6b7c0d0b");
    /**
     * Calling this again on a stunned entity replaces the modifier and overwrites the expiry, so
     * the stun restarts from the full duration.
     */
    private static void wrathStun(Player source, LivingEntity e) {
        if (e instanceof Mob m) {
            m.m_6710_(null);
            m.m_6703_(null);
            m.m_21573_().m_26573_();                                            // halt pathing
        }
        var sp = e.m_21051_(Attributes.f_22279_);
        if (sp != null) {                                                       // applies to ALL, players too
            if (sp.m_22111_(UUID_STUN) != null) sp.m_22120_(UUID_STUN);
            // MULTIPLY_TOTAL with -1.0 multiplies the final speed by (1 - 1) = 0.
            sp.m_22118_(new AttributeModifier(UUID_STUN, "zhanlong.wrath_stun",
                    -1.0, AttributeModifier.Operation.MULTIPLY_TOTAL));         // → 0 movement = frozen
        }
        STUNNED.put(e, e.m_9236_().m_46467_() + WRATH_STUN_TICKS);
    }

    @SubscribeEvent
    public static void onStunTick(LivingEvent.LivingTickEvent ev) {
        // Checking for an empty map first keeps this handler cheap, since it runs for every living
        // entity on every tick.
        if (STUNNED.isEmpty()) return;
        LivingEntity e = ev.getEntity();
        if (e == null || e.m_9236_().m_5776_()) return;
        Long until = STUNNED.get(e);
        if (until == null) return;
        // Stunned at game time 1000, the entity keeps the modifier until the first tick at time
        // 1060 or later.
        if (e.m_9236_().m_46467_() < until) return;
        STUNNED.remove(e);
        var sp = e.m_21051_(Attributes.f_22279_);
        if (sp != null && sp.m_22111_(UUID_STUN) != null) sp.m_22120_(UUID_STUN);
    }

    // ---------- Chest: Abyss Ward (cleanses poison, wither and fire) ----------
    private static void tickChest(Player p) {
        // Runs every tick while the chest passive is on, so these effects are removed again as
        // soon as they are reapplied.
        if (!partOn(p, EquipmentSlot.CHEST)) return;
        if (p.m_21023_(MobEffects.f_19614_)) p.m_21195_(MobEffects.f_19614_); // poison
        if (p.m_21023_(MobEffects.f_19615_)) p.m_21195_(MobEffects.f_19615_); // wither
        if (p.m_6060_()) p.m_20095_(); // fire
        if (p.m_20094_() > 0) p.m_7311_(0);
    }

    private static void wrath(Player p) {
        // Only runs in a ServerLevel, where particles and sounds are broadcast to nearby clients.
        if (!(p.m_9236_() instanceof ServerLevel sl)) return;
        // Detonation: sound plus two particle bursts around the wearer.
        sl.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                SoundEvents.f_11894_, SoundSource.PLAYERS, 2.0f, 1.0f);
        sl.m_8767_(ParticleTypes.f_123799_, p.m_20185_(), p.m_20186_() + p.m_20206_() * 0.55, p.m_20189_(),
                80, 2.5, 1.2, 2.5, 0.12);
        sl.m_8767_(ParticleTypes.f_123789_, p.m_20185_(), p.m_20186_() + p.m_20206_() * 0.55, p.m_20189_(),
                60, 2.0, 1.0, 2.0, 0.25);
        List<LivingEntity> hit = sl.m_6443_(LivingEntity.class, p.m_20191_().m_82400_(WRATH_RADIUS),
                e1 -> e1 != p && e1.m_6084_() && !VoidCreature.isVoid(e1));
        for (LivingEntity e : hit) {
            // HARD knockback (mostly horizontal, strong lift) so mobs separate instead of clumping.
            Vec3 dir = e.m_20182_().m_82546_(p.m_20182_());
            // A target standing exactly on the wearer has no usable direction, so it is pushed
            // straight up instead of normalizing a near-zero vector.
            if (dir.m_82556_() < 1e-4) dir = new Vec3(0, 1, 0);
            // A target 3 blocks east gets velocity (2.0, 0.85, 0): the unit direction times
            // WRATH_PUSH, plus a fixed lift.
            Vec3 push = dir.m_82541_().m_82490_(WRATH_PUSH)
                    .m_82520_(0, WRATH_PUSH_Y, 0);
            e.m_20256_(push);
            e.f_19864_ = true;
            e.m_6469_(p.m_269291_().m_269075_(p), WRATH_PHYS);   // physical blast
            TrueDamageEntry.applyFrom(p, e, WRATH_TRUE);                     // True instance
            // The stun comes after the damage calls, so any target or pathing the mob picks up
            // from being hit is cleared again.
            wrathStun(p, e);                                     // drop target + frozen ~3s
        }
        // Healing and buffs are applied once per trigger, however many entities were hit,
        // including none.
        p.m_5634_(WRATH_HEAL);
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, WRATH_BUFF_TICKS, WRATH_RESIST_AMP, false, true, true));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19605_, WRATH_BUFF_TICKS, WRATH_REGEN_AMP, false, true, true));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19617_, WRATH_BUFF_TICKS, WRATH_ABSORB_AMP, false, true, true));
        // Eon's Fury on the wearer; skipped when the effect is unavailable.
        MobEffect fury = EonSpireLink.fury234();
        if (fury != null)
            p.m_7292_(new MobEffectInstance(fury, WRATH_FURY_TICKS, WRATH_FURY_AMP, false, true, true));
    }

    // ---------- Self-repair ----------
    private static void tickRepair(Player p) {
        // Runs on a 20-tick cadence taken from the player's tick counter; pieces for which
        // passiveOn is false are skipped.
        if ((p.f_19797_ % REPAIR_INTERVAL) != 0) return;
        for (EquipmentSlot s : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack st = p.m_6844_(s);
            if (!ZhanlongArmorItem.passiveOn(st)) continue;
            if (st.m_41773_() > 0) st.m_41721_(Math.max(0, st.m_41773_() - REPAIR_AMOUNT));
        }
    }

    // ---------- Legs: slowness immunity ----------
    private static void tickLegs(Player p) {
        if (!partOn(p, EquipmentSlot.LEGS)) return;
        // Removed every tick, so a slowness from any source, including the chest reflect, lasts at
        // most one tick on the wearer.
        p.m_21195_(MobEffects.f_19597_); // slowness
    }

    // ---------- Boots: Dragon's Loom ----------
    private static void tickBoots(Player p) {
        // Step height is synced whether or not the boots are on, so taking them off removes the
        // modifier on the next tick.
        boolean on = partOn(p, EquipmentSlot.FEET);

        // Step-up: 1 block (armor-only modifier, removed when boots off).
        syncMod(p, ForgeMod.STEP_HEIGHT_ADDITION.get(), UUID_STEP,
                "zhanlong.step", on ? BOOTS_STEP : 0.0, AttributeModifier.Operation.ADDITION);

        if (!on) {
            // Clears the sprint armor bonus so it cannot stay behind after the boots come off
            // mid-sprint.
            syncMod(p, Attributes.f_22284_, UUID_SPRINT_ARMOR, "zhanlong.sprint_armor", 0.0, AttributeModifier.Operation.ADDITION);
            return;
        }

        // Climb walls while wearing the boots.
        if (p.f_19862_) {
            Vec3 v = p.m_20184_();
            if (v.f_82480_ < BOOTS_CLIMB) p.m_20334_(v.f_82479_, BOOTS_CLIMB, v.f_82481_);
            // f_19789_ is set to zero on every tick the climb boost applies.
            p.f_19789_ = 0.0F;
        }

        boolean sprint = p.m_20142_();
        // Re-synced every tick, so the +10 armor follows the sprint state without touching the
        // attribute on unchanged ticks.
        syncMod(p, Attributes.f_22284_, UUID_SPRINT_ARMOR, "zhanlong.sprint_armor", sprint ? SPRINT_ARMOR_BONUS : 0.0, AttributeModifier.Operation.ADDITION);

        // While sprinting: damage aura every 0.5s.
        if (sprint && (p.f_19797_ % SPRINT_AURA_PERIOD) == 0 && p.m_9236_() instanceof ServerLevel sl) {
            // Every 10 ticks while sprinting, each living entity within 2 blocks, players
            // included, takes 4 damage plus TrueDamageEntry.applyFrom with 1. It is then pushed 0.6 outward
            // and 0.25 upward.
            List<LivingEntity> list = sl.m_6443_(LivingEntity.class, p.m_20191_().m_82400_(SPRINT_AURA_RADIUS),
                    e1 -> e1 != p && e1.m_6084_());
            // There is no per-target cooldown beyond the 10-tick period, and the filter does not
            // exclude passive creatures.
            for (LivingEntity e : list) {
                e.m_6469_(p.m_269291_().m_269075_(p), SPRINT_AURA_DAMAGE);
                TrueDamageEntry.applyFrom(p, e, SPRINT_AURA_TRUE);
                // Outward push away from the wearer.
                Vec3 d = e.m_20182_().m_82546_(p.m_20182_());
                if (d.m_82556_() < 1e-4) d = new Vec3(0, 1, 0);
                e.m_20256_(d.m_82541_().m_82490_(0.6).m_82520_(0, 0.25, 0));
                e.f_19864_ = true;
            }
        }
    }
    /**
     * Fixed UUIDs let syncMod and the claw code find and replace their own modifiers;
     * UUID_TEAR_ARMOR is applied to victims, not to the wearer.
     */
    private static final UUID UUID_STEP         = java.util.UUID.fromString("3f0f2b41-9c11-4a3e-9a51-1a3a6b7c0d08");
    private static final UUID UUID_SPRINT_ARMOR = java.util.UUID.fromString("3f0f2b41-9c11-4a3e-9a51-1a3a6b7c0d09");
    private static final UUID UUID_TEAR_ARMOR   = java.util.UUID.fromString("3f0f2b41-9c11-4a3e-9a51-1a3a6b7c0d0a");

    // ---------- Set: flight gauge + regen ----------
    private static void tickSet(Player p) {
        boolean set = fullSet(p);
        // Losing the full set mid-flight ends the flight at once; without the set the meter
        // neither drains nor recharges.
        if (!set) { if (p.getPersistentData().m_128471_(K_FLYING)) stopFlight(p); return; }

        // TearRegistry.TEAR is stripped every tick while the full set is worn.
        p.m_21195_(TearRegistry.TEAR);

        // Ambient particles around the wearer.
        if ((p.f_19797_ % 8) == 0 && p.m_9236_() instanceof ServerLevel fx) {
            fx.m_8767_(ParticleTypes.f_123760_, p.m_20185_(), p.m_20186_() + p.m_20206_() * 0.55, p.m_20189_(), 4, 0.35, 0.55, 0.35, 0.02);
        }

        int meter = p.getPersistentData().m_128451_(K_FLIGHT);
        boolean flying = p.getPersistentData().m_128471_(K_FLYING);
        if (flying) {
            long since = p.m_9236_().m_46467_() - p.getPersistentData().m_128454_(K_FLY_START);
            // Landing ends flight, after a short grace window past takeoff.
            if (p.m_20096_() && since > 10) {
                stopFlight(p);
            } else {
                // Flight trail under the wearer.
                if (p.f_19797_ % 2 == 0 && p.m_9236_() instanceof ServerLevel fxTrail) {
                    fxTrail.m_8767_(ParticleTypes.f_123760_, p.m_20185_(), p.m_20186_() + p.m_20206_() * 0.5, p.m_20189_(), 3, 0.18, 0.18, 0.18, 0.01);
                    fxTrail.m_8767_(ParticleTypes.f_123799_, p.m_20185_(), p.m_20186_() + p.m_20206_() * 0.40, p.m_20189_(), 1, 0.10, 0.10, 0.10, 0.0);
                }
                // Drain 1 per tick; stop when empty or when the flight ability was lost.
                if (--meter <= 0 || !p.m_150110_().f_35936_) { stopFlight(p); meter = 0; }
                p.getPersistentData().m_128405_(K_FLIGHT, meter);
                // Sync the drain to the client.
                if (!p.m_9236_().f_46443_ && (p.f_19797_ % 10) == 0
                        && p instanceof ServerPlayer spf)
                    ModNetwork.CHANNEL.send(
                            PacketDistributor.PLAYER.with(() -> spf),
                            new ZhanlongFlightPacket(meter, true));
            }
        }
        // Recharge on ground (at 3/tick so a full bar fills in ~5s).
        if (!p.getPersistentData().m_128471_(K_FLYING) && p.m_20096_() && meter < FLIGHT_MAX) {
            meter = Math.min(FLIGHT_MAX, meter + FLIGHT_REGEN_PER_TICK);
            p.getPersistentData().m_128405_(K_FLIGHT, meter);
            // Idle recharge: sync the new fill to the client.
            if ((p.f_19797_ % 10) == 0 && p instanceof ServerPlayer sp)
                ModNetwork.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> sp),
                        new ZhanlongFlightPacket(meter, false));
        }

        // Set regeneration: 1 HP, cooldown 10..60 ticks growing with the HP fraction.
        float frac = p.m_21233_() <= 0 ? 1f : Math.max(0f, Math.min(1f, p.m_21223_() / p.m_21233_()));
        // With 20 max health and 5 health, frac is 0.25 and the cooldown is round(10 + 50 * 0.25)
        // = round(22.5) = 23 ticks.
        int cdNeed = Math.round(REGEN_CD_EMPTY + (REGEN_CD_FULL - REGEN_CD_EMPTY) * frac);
        int cd = p.getPersistentData().m_128451_(K_REG_D);
        // At full health the cooldown stays at zero, so the first heal lands on the first tick
        // after taking damage.
        if (cd > 0) { p.getPersistentData().m_128405_(K_REG_D, cd - 1); }
        else if (p.m_21223_() < p.m_21233_()) {
            p.m_5634_(1.0f);
            // Math.max keeps the cooldown at least 1 tick.
            p.getPersistentData().m_128405_(K_REG_D, Math.max(1, cdNeed));
        }
    }

    /** Toggle for combat flight. Server-side gate. */
    public static void requestStartFlight(Player p) {
        // Calling it while flying stops the flight, so one request path turns flight both on and
        // off.
        if (p == null || p.m_9236_().m_5776_()) return;
        if (!fullSet(p)) return;
        if (p.getPersistentData().m_128471_(K_FLYING)) { stopFlight(p); return; }
        int meterV = p.getPersistentData().m_128451_(K_FLIGHT);
        // The meter counts ticks of flight, so at least 21 is needed to start; a single request
        // never takes flight with 20 or less.
        if (meterV <= 20) return;                 // needs > 1 second to engage
        startFlight(p, meterV);
    }

    /**
     * The start time recorded here is what tickSet uses for the landing grace period.
     */
    private static void startFlight(Player p, int meter) {
        p.getPersistentData().m_128379_(K_FLYING, true);
        p.getPersistentData().m_128356_(K_FLY_START, p.m_9236_().m_46467_());
        p.m_150110_().f_35936_ = true;
        p.m_150110_().f_35935_ = true;
        p.m_6885_();
        // Only a grounded wearer is launched, to 0.55 upward velocity with horizontal motion kept,
        // so takeoff clears the ground.
        if (p.m_20096_()) { Vec3 v = p.m_20184_(); p.m_20334_(v.f_82479_, 0.55, v.f_82481_); p.f_19864_ = true; }
        if (!p.m_9236_().f_46443_) {
            p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                    SoundEvents.f_11893_, SoundSource.PLAYERS, 1.0f, 1.4f);
            // Tell the client that flight started.
            if (p instanceof ServerPlayer spf)
                ModNetwork.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> spf),
                        new ZhanlongFlightPacket(meter, true));
        }
    }

    private static void stopFlight(Player p) {
        // K_FLYING is always cleared, but the two ability flags are only reset when m_7500_ is
        // false, so players for whom it is true keep them.
        p.getPersistentData().m_128379_(K_FLYING, false);
        if (!p.m_7500_()) { p.m_150110_().f_35936_ = false; p.m_150110_().f_35935_ = false; p.m_6885_(); }
    }

    /** Current flight gauge value. */
    public static int flightMeter(Player p) { return p.getPersistentData().m_128451_(K_FLIGHT); }

    // ===== Combat events =====

    /** Chest: on an incoming attack, release a shockwave at nearby non-friendly mobs (with cooldown). */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onAttack(LivingAttackEvent ev) {
        // Runs at HIGHEST priority, before other handlers can change or cancel the attack, so any
        // positive attack on a chest wearer can start a shockwave.
        if (!(ev.getEntity() instanceof Player p)) return;
        if (!partOn(p, EquipmentSlot.CHEST)) return;

        if (ev.getAmount() <= 0) return;

        // Abyss Reflect: magic shockwave, ~2s cooldown.
        if (p.m_9236_() instanceof ServerLevel sl) {
            long now = p.m_9236_().m_46467_();
            // A missing ready time makes the first attack eligible at once; later ones must wait
            // 40 ticks from the previous shockwave.
            if (now < p.getPersistentData().m_128454_(K_REFLECT_READY)) return;
            p.getPersistentData().m_128356_(K_REFLECT_READY, now + REFLECT_CD_TICKS);

            sl.m_8767_(ParticleTypes.f_123799_, p.m_20185_(), p.m_20186_() + p.m_20206_() * 0.5, p.m_20189_(),
                    60, 2.0999999999999996, 0.6, 2.0999999999999996, 0.22);
            sl.m_8767_(ParticleTypes.f_123760_, p.m_20185_(), p.m_20186_() + p.m_20206_() * 0.5, p.m_20189_(),
                    24, 1.5, 0.4, 1.5, 0.10);
            sl.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11893_, SoundSource.PLAYERS, 1.0f, 1.3f);
            List<LivingEntity> hit = sl.m_6443_(LivingEntity.class, p.m_20191_().m_82400_(REFLECT_RADIUS),
                    e -> e != p && e.m_6084_() && !(e instanceof Player) && !eonIsFriendly(e));
            for (LivingEntity e : hit) {
                // Each hit also gets Slowness and Weakness at amplifier 1, level II, for 60 ticks.
                e.m_6469_(p.m_269291_().m_269425_(), REFLECT_MAGIC);
                TrueDamageEntry.applyFrom(p, e, REFLECT_TRUE);
                // REFLECT inflicts damage AND slowness II (+ brief Weakness II).
                e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, REFLECT_DEBUFF_TICKS, REFLECT_DEBUFF_AMP, false, true, true));
                e.m_7292_(new MobEffectInstance(MobEffects.f_19613_, REFLECT_DEBUFF_TICKS, REFLECT_DEBUFF_AMP, false, true, true));
            }
        }
    }

    /** REFLECT never strikes passive creatures (animals, villagers, golems, allays, ambient mobs). */
    private static boolean eonIsFriendly(LivingEntity e) {
        // Enemy is checked first, so an entity that is both an Enemy and one of the listed types
        // counts as hostile.
        if (e instanceof Enemy) return false;
        return e instanceof Animal
                || e instanceof WaterAnimal
                || e instanceof AbstractVillager
                || e instanceof Allay
                || e instanceof IronGolem
                || e instanceof SnowGolem
                || e instanceof AmbientCreature;
    }

    /** Outgoing damage bonuses, Claw vulnerability on the victim, and the chest damage cap. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onHurt(LivingHurtEvent ev) {
        // Runs at HIGH priority, so the bonuses and the cap see the amount before lower-priority
        // handlers change it.
        LivingEntity victim = ev.getEntity();
        if (victim.m_9236_().m_5776_() || ev.getAmount() <= 0) return;

        // Outgoing: chest melee/ranged bonus.
        if (ev.getSource().m_7639_() instanceof Player p && p != victim) {
            // Projectile hits count as melee here too, so the chest bonus covers ranged attacks as
            // well, while the sprint bonus and the claw require a direct entity that is not a
            // Projectile.
            boolean melee = ev.getSource().m_7640_() == p || ev.getSource().m_7640_() instanceof Projectile;
            boolean ranged = ev.getSource().m_7640_() instanceof Projectile;
            float mul = 1.0f;
            if (partOn(p, EquipmentSlot.CHEST) && melee) mul += CHEST_MELEE_RANGED;
            // Boots sprint-attack +20%.
            if (partOn(p, EquipmentSlot.FEET) && p.m_20142_() && !ranged) mul += SPRINT_MELEE_BONUS;
            // Bonuses add up: a sprinting melee hit with intact chest and boots deals 10 * (1 +
            // 0.1 + 0.2) = 13.
            if (mul != 1.0f) ev.setAmount(ev.getAmount() * mul);
            // Legs claw: stacking armor shred and vulnerability on non-ranged hits.
            if (partOn(p, EquipmentSlot.LEGS) && !ranged) applyClaw(p, victim);
        }

        // Claw vulnerability on the victim.
        float vuln = activeVuln(victim);
        if (vuln > 0f) ev.setAmount(ev.getAmount() * (1.0f + vuln));

        // Cap on the shielded wearer.
        if (victim instanceof Player pl && partOn(pl, EquipmentSlot.CHEST)) capIncoming(pl, ev);
    }

    /** Full set: extra True damage equal to 10% of each hit dealt. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamage(LivingDamageEvent ev) {
        LivingEntity victim = ev.getEntity();
        if (victim.m_9236_().m_5776_() || ev.getAmount() <= 0) return;
        if (!(ev.getSource().m_7639_() instanceof Player p) || p == victim) return;
        if (!fullSet(p)) return;
        TrueDamageEntry.applyFrom(p, victim, ev.getAmount() * SET_TRUE_PERCENT); // per-instance True = 10%
    }

    /** Is the chest damage-cap window active on this player right now? */
    public static boolean isCapWindowActive(Player p) {
        // Reports whether a window is still open, not whether its budget is used up.
        if (p == null || !partOn(p, EquipmentSlot.CHEST)) return false;
        long win = p.getPersistentData().m_128454_(K_CAP_WIN);
        if (win == 0) return false;
        return (p.m_9236_().m_46467_() - win) < CAP_WINDOW_TICKS;
    }

    private static void capIncoming(Player p, LivingHurtEvent ev) {
        long now = p.m_9236_().m_46467_();
        long win = p.getPersistentData().m_128454_(K_CAP_WIN);
        float used = p.getPersistentData().m_128457_(K_CAP_USED);
        // A window opens on the first hit after the previous one expired, and its used total
        // starts from zero.
        if (win == 0 || (now - win) >= CAP_WINDOW_TICKS) { win = now; used = 0f; p.getPersistentData().m_128356_(K_CAP_WIN, win); }
        // With 20 max health the budget is 6: a 4 hit passes and leaves 2 of budget, a 5 hit in
        // the same window is trimmed to 2, and any further hit in that window is canceled.
        float allowed = p.m_21233_() * CAP_FRACTION - used;
        if (allowed <= 0) { ev.setCanceled(true); return; }
        if (ev.getAmount() > allowed) ev.setAmount(allowed);
        p.getPersistentData().m_128350_(K_CAP_USED, used + ev.getAmount());
    }

    /**
     * All claw state lives on the victim, so stacks from several wearers add together.
     */
    private static void applyClaw(Player p, LivingEntity victim) {
        long now = p.m_9236_().m_46467_();
        long last = victim.getPersistentData().m_128454_(K_TEAR_TICK);
        int stack = victim.getPersistentData().m_128451_(K_TEAR_STACK);
        float vuln = victim.getPersistentData().m_128457_(K_VULN);

        // A missing last-hit time or a gap over 200 ticks resets both stacks and vulnerability
        // before this hit adds its own.
        if (last == 0 || (now - last) > CLAW_RESET_TICKS) { stack = 0; vuln = 0f; }
        // Every hit refreshes the timer, so stacks last as long as hits keep coming within 200
        // ticks of each other.
        victim.getPersistentData().m_128356_(K_TEAR_TICK, now);

        // Stacks stop growing once capped.
        if (stack < CLAW_MAX_ARMOR) stack = Math.min(CLAW_MAX_ARMOR, stack + CLAW_PER_HIT_ARMOR);
        vuln = Math.min(CLAW_MAX_VULN, vuln + CLAW_PER_HIT_VULN);
        victim.getPersistentData().m_128405_(K_TEAR_STACK, stack);
        victim.getPersistentData().m_128350_(K_VULN, vuln);

        // Tear the armor: reduces the armor attribute only, never toughness.
        var armor = victim.m_21051_(Attributes.f_22284_);
        if (armor != null) {
            if (armor.m_22111_(UUID_TEAR_ARMOR) != null) armor.m_22120_(UUID_TEAR_ARMOR);
            // The modifier is replaced on each hit with -stack, so the third hit in a run leaves
            // -3 armor and 0.06 vulnerability.
            armor.m_22118_(new AttributeModifier(UUID_TEAR_ARMOR, "zhanlong.tear", -stack, AttributeModifier.Operation.ADDITION));
        }
    }

    /**
     * Expiry is handled here lazily: stacks, vulnerability and the armor modifier are only cleared
     * when the victim is next hurt after the timer has run out.
     */
    private static float activeVuln(LivingEntity victim) {
        long last = victim.getPersistentData().m_128454_(K_TEAR_TICK);
        if (last == 0) return 0f;
        long now = victim.m_9236_().m_46467_();
        if ((now - last) > CLAW_RESET_TICKS) {
            victim.getPersistentData().m_128405_(K_TEAR_STACK, 0);
            victim.getPersistentData().m_128350_(K_VULN, 0f);
            var armor = victim.m_21051_(Attributes.f_22284_);
            if (armor != null && armor.m_22111_(UUID_TEAR_ARMOR) != null) armor.m_22120_(UUID_TEAR_ARMOR);
            return 0f;
        }
        // Vulnerability stays while the 10s timer runs; reset by the timer (not by being hit).
        return victim.getPersistentData().m_128457_(K_VULN);
    }

    /** Dragon's Loom: 90% fall reduction. */
    @SubscribeEvent
    public static void onFall(LivingFallEvent ev) {
        if (!(ev.getEntity() instanceof Player p)) return;
        if (!partOn(p, EquipmentSlot.FEET)) return;
        // Multiplies the existing multiplier by 0.1, so a fall that would deal 10 damage deals 1.
        ev.setDamageMultiplier(ev.getDamageMultiplier() * (1.0f - BOOTS_FALL_REDUCE));
    }

    /** Ironclad sprint: knockback-immune while sprinting in boots. */
    @SubscribeEvent
    public static void onKnockback(LivingKnockBackEvent ev) {
        if (!(ev.getEntity() instanceof Player p)) return;
        // Canceling here blocks all knockback while the boots passive is on and the wearer is
        // sprinting, including knockback from wrath-style pushes by others.
        if (partOn(p, EquipmentSlot.FEET) && p.m_20142_()) ev.setCanceled(true);
    }

}
