/*
 * Implements the Ricochet enchantment for arrows and melee weapons through Forge event handlers.
 * An arrow shot from a Ricochet bow or crossbow is tagged in its persistent data. When a tagged
 * arrow hurts something, a copy is spawned at the nearest eligible creature within twelve blocks,
 * carrying the hit list, bounce count and a decaying damage scale, for up to four re-shots. A
 * Ricochet melee hit repeats the attack on up to `level` nearby entities with a falling
 * multiplier; a thread-local context tells onMeleeChainDamage which damage belongs to the chain.
 * Re-shot arrows are kept in a static set so onServerTick can discard them shortly after they land
 * on a block.
 */
package com.weldelio.combat;

import com.weldelio.entity.VoidFangArrow;
import com.weldelio.mixin.LivingEntityAttackTickerAccessor;
import com.weldelio.network.ModNetwork;
import com.weldelio.network.VoidChainLinePacket;
import com.weldelio.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EonRicochetHandler {
    public static final String TAG_LEVEL = "EonRicochetLevel";
    public static final String TAG_COUNT = "EonRicochetCount";
    public static final String TAG_DONE = "EonRicochetDone";
    public static final String TAG_SCALE = "EonRicochetScale";
    public static final String TAG_HIT_IDS = "EonRicochetHitIds";
    public static final String TAG_CHAIN = "EonVoidChainArrow";
    public static final String TAG_GROUND_AT = "EonVoidChainGroundAt";

    /**
     * Holds only arrows made by spawnNextArrow. onServerTick removes them, so entries do not
     * outlive the arrow or its short time on the ground.
     */
    private static final Set<AbstractArrow> CHAIN_ARROWS = new HashSet<>();
    private static final int CHAIN_GROUND_LINGER_TICKS = 10;

    /**
     * Set only while onMeleeAttack drives its extra attacks. onMeleeChainDamage reads it to scale
     * or filter damage, and onMeleeAttack ignores any AttackEntityEvent raised while it is set, so
     * chained attacks never start chains of their own.
     */
    private static final ThreadLocal<MeleeChainContext> MELEE_CHAIN = new ThreadLocal<>();
    /**
     * Keyed by entity id. It stores the attacking player and the game time of the chain, and
     * onRecentChainHit cancels that player's damage to the id while the level time is at or below
     * that value.
     */
    private static final Map<Integer, RecentChainHit> RECENT_CHAIN_HITS = new HashMap<>();

    /** Max number of re-shots a single chain arrow can bounce. */
    private static final int MAX_BOUNCES = 4;
    /** Each successive bounce can only travel this far to the next target. */
    private static final double RADIUS = 12.0;
    private static final double RADIUS_SQR = RADIUS * RADIUS;

    private EonRicochetHandler() {}

    /** Marks a freshly fired arrow with the Ricochet level. */
    public static void markRicochetArrow(AbstractArrow arrow, int level) {
        // A first shot starts with count 0, full scale 1 and no hits, so it is not a chain arrow.
        markRicochetArrow(arrow, level, 0, 1F, new int[0]);
    }

    public static void markRicochetArrow(AbstractArrow arrow, int level, int count) {
        markRicochetArrow(arrow, level, count, 1F, new int[0]);
    }

    public static void markRicochetArrow(AbstractArrow arrow, int level, int count, float scale) {
        markRicochetArrow(arrow, level, count, scale, new int[0]);
    }

    /** {@code scale} = this instance's damage multiplier; {@code count} = bounces so far;
     *  {@code hitIds} = entities already hit by this chain. */
    public static void markRicochetArrow(AbstractArrow arrow, int level, int count, float scale, int[] hitIds) {
        // A null arrow or a level of zero or less leaves the tag untouched.
        if (arrow == null || level <= 0) return;
        CompoundTag tag = arrow.getPersistentData();
        tag.m_128405_(TAG_LEVEL, level);
        tag.m_128405_(TAG_COUNT, count);
        tag.m_128350_(TAG_SCALE, scale);
        tag.m_128385_(TAG_HIT_IDS, hitIds == null ? new int[0] : hitIds);
        // Only re-shot arrows are chain arrows; drop any stale ground/done markers.
        if (count > 0) tag.m_128379_(TAG_CHAIN, true);
        else tag.m_128473_(TAG_CHAIN);
        // spawnNextArrow builds the next link from the old arrow's saved data, which can carry the
        // old TAG_DONE and ground stamp. Clearing them here lets the new link bounce and keeps
        // onServerTick from discarding it early.
        tag.m_128473_(TAG_GROUND_AT);
        tag.m_128473_(TAG_DONE);
    }

    /** Marks arrows fired from a Ricochet-enchanted bow or crossbow. */
    @SubscribeEvent
    public static void onArrowJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_() || !(event.getEntity() instanceof AbstractArrow arrow)) return;
        CompoundTag tag = arrow.getPersistentData();
        // An arrow that already carries a count or level was marked by markRicochetArrow, for
        // example a re-shot link. Marking it again from the shooter's weapon would reset its count
        // to zero.
        if (tag.m_128441_(TAG_COUNT) || tag.m_128441_(TAG_LEVEL)) return;
        if (!(arrow.m_19749_() instanceof LivingEntity shooter)) return;
        ItemStack weapon = findWeapon(shooter);
        if (weapon.m_41619_()) return;
        // A result of zero means the weapon found has no Ricochet, and the arrow stays unmarked.
        int level = EnchantmentHelper.m_44843_(ModEnchantments.RICOCHET.get(), weapon);
        if (level > 0) markRicochetArrow(arrow, level);
    }

    /** Each shot can re-shoot at most MAX_BOUNCES times. */
    @SubscribeEvent
    public static void onArrowHit(LivingHurtEvent event) {
        if (event.isCanceled() || event.getEntity().m_9236_().m_5776_()) return;
        if (!(event.getSource().m_7640_() instanceof AbstractArrow arrow)) return;
        LivingEntity victim = event.getEntity();

        CompoundTag tag = arrow.getPersistentData();
        int level = tag.m_128451_(TAG_LEVEL);
        int count = tag.m_128451_(TAG_COUNT);
        // Gates each arrow to one bounce. A count 0 arrow spawns count 1, and so on, until a count
        // 4 arrow returns here, which gives four re-shots at most. TAG_DONE is set before the
        // later checks, so a failed attempt is not retried on a later hurt event from the same
        // arrow.
        if (level <= 0 || count >= MAX_BOUNCES || tag.m_128471_(TAG_DONE)) return;
        tag.m_128379_(TAG_DONE, true);
        if (victim.m_21254_()) return;

        if (!(arrow.m_19749_() instanceof LivingEntity shooter)) return;

        Set<Integer> hitIds = new HashSet<>();
        for (int id : tag.m_128465_(TAG_HIT_IDS)) hitIds.add(id);
        // The current victim joins the hit list so findTarget prefers a fresh creature over it.
        hitIds.add(victim.m_19879_());

        LivingEntity target = findTarget(victim, arrow, hitIds);
        if (target == null || target.m_21254_()) return;

        Vec3 from = arrow.m_20182_();
        Vec3 to = target.m_20191_().m_82399_();
        if (blocked(arrow, from, to)) return;      // never fire if a solid block blocks the path

        Vec3 direction = to.m_82546_(from);
        // A target centre almost on the arrow's position gives no usable aim.
        if (direction.m_82556_() < 1.0E-6) return;

        double speed = arrow.m_20184_().m_82553_();
        if (speed < 0.05) return;      // don't reshoot from rest.

        // Each bounce loses 20% of the base damage, down to a floor of 20%.
        float oldScale = tag.m_128441_(TAG_SCALE) ? tag.m_128457_(TAG_SCALE) : 1F;
        // A stored zero or negative scale is treated as full so the division below never uses
        // zero.
        if (oldScale <= 0F) oldScale = 1F;
        float newScale = Math.max(0.2F, 1.0F - 0.2F * (count + 1));
        // Worked values: count 0 gives newScale 0.8 and factor 0.8. Count 1 gives 0.6 and 0.6/0.8
        // = 0.75. Count 2 gives 0.4 and 0.667. Count 3 gives 0.2 and 0.5. The factor only rescales
        // VoidFang true damage, which the copy inherits already scaled.
        float factor = newScale / oldScale;      // damage decays instance-to-instance, not total

        spawnNextArrow(arrow, victim.m_9236_(), shooter, direction.m_82541_(), speed, factor,
                newScale, level, count + 1, hitIds);
    }

    /** Scales this instance's damage by its decayed multiplier (stamped at spawn). */
    @SubscribeEvent
    public static void onChainArrowDamage(LivingHurtEvent event) {
        if (event.isCanceled()) return;
        if (!(event.getSource().m_7640_() instanceof AbstractArrow arrow)) return;
        float scale = arrow.getPersistentData().m_128457_(TAG_SCALE);
        // First shots carry scale 1 and are left alone. A link's inherited base damage is scaled
        // here by its absolute scale, so a count 2 link deals 0.6 of it.
        if (scale > 0F && scale < 1F) event.setAmount(event.getAmount() * scale);
    }

    /**
     * LOWEST priority lets every other listener cancel the attack first.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onMeleeAttack(AttackEntityEvent event) {
        if (event.isCanceled() || event.getEntity().m_9236_().m_5776_()) return;
        if (MELEE_CHAIN.get() != null) return;

        Player player = event.getEntity();
        if (!(event.getTarget() instanceof LivingEntity victim)) return;

        ItemStack weapon = player.m_21205_();
        int level = EnchantmentHelper.m_44843_(ModEnchantments.RICOCHET.get(), weapon);
        if (level <= 0 || !ModEnchantments.isMeleeWeapon(weapon)) return;

        List<LivingEntity> targets = findMeleeTargets(victim, player, level);
        if (targets.isEmpty()) return;

        Set<Integer> selected = new HashSet<>();
        for (LivingEntity target : targets) selected.add(target.m_19879_());
        MeleeChainContext context = new MeleeChainContext(player, selected);

        // The ticker is captured once and written back after each chained attack and in finally.
        // Every chained swing and the player's own hit therefore use the same stored value. A
        // return of -1 leaves it unrestored.
        int ticker = getAttackTicker(player);
        try {
            // Successive targets get 0.8, 0.7, 0.6, 0.5, 0.4, then 0.3 for the rest.
            float multiplier = 0.8F;
            for (LivingEntity target : targets) {
                // A target already damaged by an earlier chained attack in this loop is not
                // attacked twice.
                if (context.damaged.contains(target.m_19879_())) continue;
                context.multiplier = multiplier;
                MELEE_CHAIN.set(context);
                sendChainLine(player, victim, target);
                // This player's hurt events during this call pass through onMeleeChainDamage,
                // which scales selected targets and cancels all others.
                player.m_5706_(target);
                setAttackTicker(player, ticker);
                multiplier = Math.max(0.3F, multiplier - 0.1F);
            }

            victim.f_19802_ = 0;

            // Block further hits by this player on the chained targets for the rest of this tick.
            long now = player.m_9236_().m_46467_();
            for (LivingEntity target : targets) {
                RECENT_CHAIN_HITS.put(target.m_19879_(), new RecentChainHit(player, now));
            }
        } finally {
            // Clearing the context in finally keeps an exception from leaving later, unrelated
            // damage filtered by onMeleeChainDamage.
            MELEE_CHAIN.remove();
            setAttackTicker(player, ticker);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onMeleeChainDamage(LivingHurtEvent event) {
        MeleeChainContext context = MELEE_CHAIN.get();
        if (context == null || event.isCanceled()) return;
        // Damage whose source entity is not the chain's attacker passes through unchanged.
        if (event.getSource().m_7639_() != context.attacker) return;

        int targetId = event.getEntity().m_19879_();
        // Damage to anything outside the chosen targets is cancelled while the chain runs.
        if (!context.selected.contains(targetId)) {
            event.setCanceled(true);
            return;
        }
        // A second hurt event for the same target within one chain is cancelled, because the set
        // rejects the duplicate id.
        if (!context.damaged.add(targetId)) {
            event.setCanceled(true);
            return;
        }
        event.setAmount(event.getAmount() * context.multiplier);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRecentChainHit(LivingHurtEvent event) {
        if (event.isCanceled()) return;
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        RecentChainHit hit = RECENT_CHAIN_HITS.get(event.getEntity().m_19879_());
        // The block applies only to the same player and expires once the level time exceeds
        // `until`.
        if (hit != null && hit.player() == player && player.m_9236_().m_46467_() <= hit.until()) {
            event.setCanceled(true);
        }
    }

    private static void sendChainLine(Player player, LivingEntity from, LivingEntity to) {
        // The line runs between the two entities at half their height above their y position. The
        // packet goes to the player and to clients tracking the player.
        double y1 = from.m_20186_() + from.m_20206_() * 0.5D;
        double y2 = to.m_20186_() + to.m_20206_() * 0.5D;
        ModNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new VoidChainLinePacket(
                        from.m_20185_(), y1, from.m_20189_(), to.m_20185_(), y2, to.m_20189_()));
    }

    /**
     * The box is the victim's bounds grown by RADIUS with no further distance cut. Candidates are
     * sorted nearest-first and cut to `level`: level 2 with five candidates keeps the two closest.
     */
    private static List<LivingEntity> findMeleeTargets(LivingEntity victim, Player player, int level) {
        AABB box = victim.m_20191_().m_82400_(RADIUS);
        List<LivingEntity> hits = new ArrayList<>(victim.m_9236_().m_45976_(LivingEntity.class, box));
        hits.removeIf(e -> e == victim || e == player || e.m_5833_() || !e.m_6084_() || player.m_7307_(e));
        hits.sort(Comparator.comparingDouble(e -> e.m_20280_(victim)));
        if (hits.size() > level) return new ArrayList<>(hits.subList(0, level));
        return hits;
    }

    /**
     * -1 marks a failed read. setAttackTicker ignores negative values, so no bogus value is
     * written back.
     */
    private static int getAttackTicker(Player player) {
        try {
            return ((LivingEntityAttackTickerAccessor) player).eon$getAttackStrengthTicker();
        } catch (Throwable ignored) {
            return -1;
        }
    }

    private static void setAttackTicker(Player player, int value) {
        if (value < 0) return;
        try {
            ((LivingEntityAttackTickerAccessor) player).eon$setAttackStrengthTicker(value);
        } catch (Throwable ignored) {
        }
    }

    /** Closest unvisited target within RADIUS of the CURRENT victim; if none, closest revisit. */
    private static LivingEntity findTarget(LivingEntity victim, AbstractArrow arrow, Set<Integer> hitIds) {
        // Candidates must be within RADIUS_SQR, 144, of the victim and be Enemy or VoidCreature
        // instances, excluding players and the shooter. With only two eligible creatures A and B,
        // the chain falls back to revisits and alternates A, B, A, B.
        AABB box = victim.m_20191_().m_82400_(RADIUS);
        LivingEntity nearest = null, nearestRevisit = null;
        double best = Double.MAX_VALUE, bestRevisit = Double.MAX_VALUE;
        for (LivingEntity e : victim.m_9236_().m_45976_(LivingEntity.class, box)) {
            if (e == victim || e == arrow.m_19749_()) continue;
            if (e instanceof Player) continue;
            if (!e.m_6084_() || e.m_5833_()) continue;
            if (!(e instanceof Enemy) && !VoidCreature.isVoid(e)) continue;
            double d = e.m_20280_(victim);
            if (d > RADIUS_SQR) continue;
            if (hitIds.contains(e.m_19879_())) {
                if (d < bestRevisit) { bestRevisit = d; nearestRevisit = e; }
                continue;
            }
            if (d < best) { best = d; nearest = e; }
        }
        return nearest != null ? nearest : nearestRevisit;
    }

    /** Does a solid block stop the arrow before reaching the target? */
    private static boolean blocked(AbstractArrow arrow, Vec3 from, Vec3 to) {
        // The ray tests block colliders from the arrow's position to the target centre and ignores
        // fluids.
        BlockHitResult hr = arrow.m_9236_().m_45547_(new ClipContext(from, to,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, arrow));
        return hr.m_6662_() == HitResult.Type.BLOCK;
    }

    /** Creates a copy of the old arrow via getType().create() and its saved data, aims it along
     *  {@code direction}, scales VoidFang true damage and marks it as the next chain link. */
    private static void spawnNextArrow(AbstractArrow oldArrow, Level level, LivingEntity shooter,
                                       Vec3 direction, double speed, float factor, float newScale,
                                       int enchantLevel, int count, Set<Integer> hitIds) {
        // Removing UUID makes the copy take its own identity instead of the old arrow's. Removing
        // the ground and life keys makes it start as a fresh arrow in flight.
        CompoundTag full = oldArrow.m_20240_(new CompoundTag());
        full.m_128473_("UUID");
        full.m_128473_("inGround");
        full.m_128473_("TicksInGround");
        full.m_128473_("life");

        EntityType<?> type = oldArrow.m_6095_();
        Entity made = type.m_20615_(level);
        // If the type cannot be created as an arrow, the chain ends here, and the old arrow stays
        // marked done.
        if (!(made instanceof AbstractArrow next)) {
            return;
        }
        next.m_20258_(full);
        next.m_6034_(oldArrow.m_20185_(), oldArrow.m_20186_(), oldArrow.m_20189_());
        next.m_5602_(shooter);
        if (next instanceof VoidFangArrow vf) {
            // The loaded true damage is already the old link's scaled value, so multiplying by
            // factor leaves it at base times newScale.
            vf.eonConfigure(false, vf.eonPull(), vf.eonTrueDamage() * factor);
        }

        // The copy starts half a block toward the target and is shot at the old speed with no
        // inaccuracy.
        next.m_6034_(oldArrow.m_20185_() + direction.f_82479_ * 0.5, oldArrow.m_20186_() + direction.f_82480_ * 0.5, oldArrow.m_20189_() + direction.f_82481_ * 0.5);
        next.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, (float) speed, 0.0F);
        int[] hitArray = new int[hitIds.size()];
        int hidx = 0;
        for (int id : hitIds) hitArray[hidx++] = id;
        // Tags are written before the arrow enters the level so onArrowJoin sees TAG_COUNT and
        // skips it.
        markRicochetArrow(next, enchantLevel, count, newScale, hitArray);
        CHAIN_ARROWS.add(next);
        level.m_7967_(next);
    }

    /**
     * Marks chain arrows that hit a block with {@link #TAG_GROUND_AT}; the server tick discards
     * them after a brief linger.
     */
    @SubscribeEvent
    public static void onChainProjectileImpact(ProjectileImpactEvent event) {
        if (event.isCanceled() || event.getProjectile().m_9236_().m_5776_()) return;
        if (!(event.getProjectile() instanceof AbstractArrow arrow)) return;
        // Only re-shot links, which carry TAG_CHAIN, are stamped. Original shots behave as usual.
        if (!arrow.getPersistentData().m_128471_(TAG_CHAIN)) return;
        if (!(event.getRayTraceResult() instanceof BlockHitResult)) return;
        // Stamp the ground-land time; onServerTick discards the arrow after a short linger.
        arrow.getPersistentData().m_128356_(TAG_GROUND_AT, arrow.m_9236_().m_46467_());
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, in the END phase, and skips all work when no links are
        // tracked.
        if (event.phase != TickEvent.Phase.END || CHAIN_ARROWS.isEmpty()) return;
        Iterator<AbstractArrow> it = CHAIN_ARROWS.iterator();
        while (it.hasNext()) {
            AbstractArrow a = it.next();
            if (a.m_213877_() || a.m_9236_().m_5776_()) {
                it.remove();
                continue;
            }
            long groundAt = a.getPersistentData().m_128454_(TAG_GROUND_AT);
            // A stamp above zero marks a landed link. It is discarded once
            // CHAIN_GROUND_LINGER_TICKS, 10, have passed since the stamp.
            if (groundAt > 0 && a.m_9236_().m_46467_() >= groundAt + CHAIN_GROUND_LINGER_TICKS) {
                a.m_146870_();            // discard ~0.5s after landing on ground
                it.remove();
            }
        }
        // Drops chain blocks whose tick has passed so the map does not grow.
        RECENT_CHAIN_HITS.entrySet().removeIf(entry -> entry.getValue().player().m_9236_().m_46467_() > entry.getValue().until());
    }

    /**
     * For players, three held stacks are tried in order and the first bow or crossbow wins. Other
     * shooters are checked with one stack only. The empty stack means no weapon, and onArrowJoin
     * then leaves the arrow unmarked.
     */
    private static ItemStack findWeapon(LivingEntity shooter) {
        if (shooter instanceof Player p) {
            ItemStack use = p.m_21211_();
            if (isRanged(use)) return use;
            if (isRanged(p.m_21205_())) return p.m_21205_();
            if (isRanged(p.m_21206_())) return p.m_21206_();
        } else if (isRanged(shooter.m_21205_())) {
            return shooter.m_21205_();
        }
        return ItemStack.f_41583_;
    }

    private static boolean isRanged(ItemStack stack) {
        return !stack.m_41619_() && (stack.m_41720_() instanceof BowItem || stack.m_41720_() instanceof CrossbowItem);
    }

    /**
     * Per-chain state. `selected` holds the chosen target ids, `damaged` records ids already hurt,
     * and `multiplier` is set before each attack.
     */
    private static final class MeleeChainContext {
        final Player attacker;
        final Set<Integer> selected;
        final Set<Integer> damaged = new HashSet<>();
        float multiplier;

        MeleeChainContext(Player attacker, Set<Integer> selected) {
            this.attacker = attacker;
            this.selected = selected;
        }
    }

    /**
     * `until` is the game time of the chain's tick, compared inclusively.
     */
    private record RecentChainHit(Player player, long until) {}
}
