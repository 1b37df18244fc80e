/*
 * Ties void creatures to Voidbrood Spires. applyBuff and clearBuff add and remove health and armor
 * modifiers, short effects and a glowing purple team. tagLinked records which spire a creature
 * belongs to, and onDeath234 reads that back to hand the dead creature to its spire. When a
 * creature is not linked, onDeath234 shares part of its biomass with nearby spires instead. miasma
 * queues timed zones per level, which onLevelTick234 pulses every 20 ticks, and accel234 advances
 * evolution progress of nearby LOW-tier creatures. Zone lists and boost cooldowns live in
 * weak-keyed maps keyed by level and entity.
 */
package com.weldelio.combat;

import com.weldelio.entity.VoidSac;
import com.weldelio.entity.VoidbroodSpire;
import com.weldelio.util.EonLog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EonSpireLink {

    public static final String EONM234_LINK = "EONM234LINK";

    /**
     * The UUIDs are fixed so that applyBuff and clearBuff address the same modifiers on
     * every call.
     */
    private static final UUID U_HP = UUID.fromString("e0530000-0001-0001-0001-000000000234");
    private static final UUID U_AR = UUID.fromString("e0530000-0002-0002-0002-000000000234");

    /**
     * onLevelTick234 casts the slots back by index, so their order and boxed types must match what
     * miasma stores. Weak keys let a level's list be dropped once the level is no longer
     * referenced.
     */
    private static final WeakHashMap<ServerLevel, List<Object[]>> ZONES = new WeakHashMap<>(); // [x,y,z,r,special Boolean, until]
    /**
     * Server tick of each creature's last accel234 boost. This enforces the 150-tick cooldown.
     */
    private static final WeakHashMap<LivingEntity, Long> LASTBOOST = new WeakHashMap<>();

    private EonSpireLink() {}

    /**
     * The effect is looked up by registry name on every call. Callers skip the effect when this
     * returns null, including when the lookup throws.
     */
    public static MobEffect fury234() {
        try {
            return ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("echo_of_nothingness", "fury"));
        } catch (Exception t) { EonLog.swallow("EonSpireLink#1", t); return null; }
    }

    public static void applyBuff(LivingEntity mob) {
        AttributeInstance hp = mob.m_21051_(Attributes.f_22276_);
        if (hp != null) {
            // The old modifier is removed before adding, so repeated applyBuff calls refresh the
            // +10 bonus instead of stacking it.
            hp.m_22120_(U_HP);
            hp.m_22118_(new AttributeModifier(U_HP, "eon_spire_link_hp", 10.0, AttributeModifier.Operation.ADDITION));
        }
        AttributeInstance ar = mob.m_21051_(Attributes.f_22284_);
        if (ar != null) {
            ar.m_22120_(U_AR);
            ar.m_22118_(new AttributeModifier(U_AR, "eon_spire_link_ar", 5.0, AttributeModifier.Operation.ADDITION));
        }
        // The effects last 100 ticks and show no particles or icon, so applyBuff must be called
        // again to keep them. Amplifier 2 is level III.
        mob.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 100, 0, false, false, false));
        mob.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 2, false, false, false));
        MobEffect f = fury234();
        if (f != null) mob.m_7292_(new MobEffectInstance(f, 100, 0, false, false, false));
        mob.m_5634_(1.0F);
        glowOn(mob);
    }

    /**
     * Undoes the attribute modifiers, team membership and link keys written by applyBuff,
     * glowOn and tagLinked.
     */
    public static void clearBuff(LivingEntity mob) {
        AttributeInstance hp = mob.m_21051_(Attributes.f_22276_);
        if (hp != null) hp.m_22120_(U_HP);
        AttributeInstance ar = mob.m_21051_(Attributes.f_22284_);
        if (ar != null) ar.m_22120_(U_AR);
        mob.m_146915_(false);
        // Removes the entity from the scoreboard team that glowOn joined it to, looked up by its
        // string UUID.
        if (mob.m_9236_() instanceof ServerLevel sl) sl.m_6188_().m_83495_(mob.m_20149_());
        CompoundTag pd = mob.getPersistentData();
        pd.m_128473_("EonSpireLnkM234");
        pd.m_128473_("EonSpireLnkL234");
        pd.m_128473_("EonSpireLinked234");
    }

    public static void tagLinked(LivingEntity mob, Entity sp) {
        CompoundTag pd = mob.getPersistentData();
        pd.m_128379_("EonSpireLinked234", true);
        // The spire UUID is split into two longs, which onDeath234 rebuilds with new UUID(most,
        // least).
        pd.m_128356_("EonSpireLnkM234", sp.m_20148_().getMostSignificantBits());
        pd.m_128356_("EonSpireLnkL234", sp.m_20148_().getLeastSignificantBits());
    }

    /**
     * The team is created once per scoreboard and shared by all linked mobs. Its light-purple
     * color tints their glow outline.
     */
    public static void glowOn(LivingEntity mob) {
        mob.m_146915_(true);
        if (mob.m_9236_() instanceof ServerLevel sl) {
            Scoreboard sb = sl.m_6188_();
            PlayerTeam t = sb.m_83489_("eonlink234");
            if (t == null) {
                t = sb.m_83492_("eonlink234");
                t.m_83351_(ChatFormatting.LIGHT_PURPLE);
            }
            sb.m_6546_(mob.m_20149_(), t);
        }
    }

    public static void miasma(ServerLevel sl, double x, double y, double z, double r, boolean special) {
        List<Object[]> l = ZONES.get(sl);
        if (l == null) { l = new ArrayList<>(); ZONES.put(sl, l); }
        // A zone expires 200 ticks after the current server tick.
        l.add(new Object[]{x, y, z, r, special, Long.valueOf(sl.m_7654_().m_129921_() + 200)});
    }

    /**
     * Scans a box of 32 blocks around the spire's block for living LOW-tier void creatures,
     * excluding spires and sacs. Each one is boosted at most once per 150 ticks: a boost at tick
     * 1000 blocks another until tick 1150. Each boost adds 20 to EonEvolveProg. A missing key
     * reads 0, so the first boost stores 20, and a negative stored value is raised to 0 first.
     */
    public static void accel234(VoidbroodSpire sp) {
        if (!(sp.m_9236_() instanceof ServerLevel sl)) return;
        long now = sl.m_7654_().m_129921_();
        List<LivingEntity> mobs = sl.m_45976_(LivingEntity.class, new AABB(sp.m_20183_()).m_82400_(32.0));
        for (LivingEntity m : mobs) {
            if (m == null || !m.m_6084_() || m instanceof VoidbroodSpire || m instanceof VoidSac) continue;
            if (!(m instanceof VoidCreature vc) || vc.getVoidTier() != VoidTier.LOW) continue;
            Long last = LASTBOOST.get(m);
            if (last != null && now - last < 150) continue;
            LASTBOOST.put(m, now);
            CompoundTag pd = m.getPersistentData();
            long pr = pd.m_128454_("EonEvolveProg");
            if (pr < 0) pr = 0;
            pd.m_128356_("EonEvolveProg", pr + 20L);
        }
    }

    @SubscribeEvent
    public static void onLevelTick234(TickEvent.LevelTickEvent e) {
        // Zones run once per tick, at the END phase, and only in server levels.
        if (e.phase != TickEvent.Phase.END) return;
        if (!(e.level instanceof ServerLevel sl)) return;
        List<Object[]> l = ZONES.get(sl);
        if (l == null || l.isEmpty()) return;
        long now = sl.m_7654_().m_129921_();
        // The loop goes backwards so that removing an expired entry by index does not skip the
        // next one.
        for (int i = l.size() - 1; i >= 0; i--) {
            Object[] z = l.get(i);
            long until = (Long) z[5];
            // A zone stays active while now is at most until, so it lasts 201 ticks. Expiry is
            // checked every tick, but effects land only on ticks divisible by 20.
            if (now > until) { l.remove(i); continue; }
            if (now % 20 != 0) continue;
            double x = (Double) z[0], y = (Double) z[1], zz = (Double) z[2], r = (Double) z[3];
            boolean sp = (Boolean) z[4];
            List<LivingEntity> vs = sl.m_45976_(LivingEntity.class,
                    new AABB(x - r, y - r, zz - r, x + r, y + r, zz + r));
            for (LivingEntity v : vs) {
                // Void creatures are immune to their own miasma.
                if (v == null || !v.m_6084_() || VoidCreature.isVoid(v)) continue;
                VoidInfection.apply(v, 2, 200);
                // A special zone applies amplifier 2 (level III); a normal zone applies amplifier
                // 1 (level II). Either lasts 200 ticks and is reapplied every 20.
                int amp = sp ? 3 : 2;
                v.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 200, amp - 1, false, true, true));
            }
            // Particles spread over half the radius horizontally.
            sl.m_8767_(ParticleTypes.f_235898_, x, y + 0.3, zz, 8, r * 0.5, 0.3, r * 0.5, 0.01);
        }
    }

    @SubscribeEvent
    public static void onDeath234(LivingDeathEvent e) {
        LivingEntity d = e.getEntity();
        if (d.m_9236_().m_5776_()) return;
        if (!(d.m_9236_() instanceof ServerLevel sl)) return;
        if (!(d instanceof VoidCreature)) return;

        CompoundTag pd = d.getPersistentData();
        // A linked creature is handed whole to its spire when that spire is still found in this
        // level. If the spire is gone, the biomass-sharing path runs instead.
        if (pd.m_128471_("EonSpireLinked234")) {
            Entity s = sl.m_8791_(new UUID(pd.m_128454_("EonSpireLnkM234"), pd.m_128454_("EonSpireLnkL234")));
            if (s instanceof VoidbroodSpire sp) { sp.absorbFull(d); return; }
        }
        float bio = 0.0F;
        bio = VoidBiomass.get(d);

        if (bio <= 0) return;
        // Each spire within 32 blocks gets 20% of the biomass. Dying with 10 biomass gives 2 to
        // every such spire, so several spires together can receive more than 20%.
        List<VoidbroodSpire> sps = sl.m_45976_(VoidbroodSpire.class, new AABB(d.m_20183_()).m_82400_(32.0));
        for (VoidbroodSpire sp : sps) VoidBiomass.add(sp, bio * 0.2F);
    }
}
