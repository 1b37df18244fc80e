/*
 * Gives eligible void creatures a one-time chance to explode instead of dying. A lethal hit or a
 * death event on a BASIC or LOW tier mob rolls once, and a successful roll cancels the event and
 * starts a 40-tick frozen countdown. The server tick handler advances every countdown held in
 * EON_ACTIVE and keeps the mob pinned near its anchor. When the count reaches zero it calls
 * explode, which damages nearby non-void entities, leaves an infection cloud, scatters ichor and
 * finally kills the mob. EON_FINAL marks mobs killed by explode so the damage and death handlers
 * let that last death through.
 */
package com.weldelio.combat;

import com.weldelio.entity.EonIchorEntity;
import com.weldelio.registry.EonIchorContent;
import com.weldelio.registry.ModEffects;
import com.weldelio.util.EonDiagLog;
import com.weldelio.util.EonLog;
import com.weldelio.util.vx.TrueDamageEntry;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.LocalTime;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EonDeathBurst {

    public static final String EON_C169_BURST = "EONC177BURST";
    public static final String EON_C170_NFF = "EONC177NFF";
    /**
     * Persistent-data flag set before any roll, so each mob rolls at most once across both
     * handlers and a failed roll is never retried.
     */
    private static final String EON_MARK = "EonBurstRolled169";
    private static final boolean EON_HIT_VOID = false;
    /**
     * Active bursts keyed weakly by mob; the array holds ticks left, anchor x, y, z, anchor yaw
     * and the kind (0 for BASIC, 1 otherwise) that explode uses.
     */
    private static final WeakHashMap<LivingEntity, double[]> EON_ACTIVE = new WeakHashMap<>();
    /**
     * Mobs that explode is about to kill; onDeath removes the entry and lets that death proceed,
     * and onDamage ignores them so the killing blow is not canceled.
     */
    private static final Set<LivingEntity> EON_FINAL = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Caps the roll entries written to the diagnostic log at 200 per run; start and explode lines
     * are not counted.
     */
    private static int eonLogs = 0;

    private EonDeathBurst() {
    }

    // Diagnostic file log, only written when diagnostic logging is enabled.
    private static void log(String m) {
        try {
            if (!EonDiagLog.enabled()) return;
            File f = new File("logs/eon_burst169.log");
            File p = f.getParentFile();
            if (p != null && !p.exists())
                p.mkdirs();
            String l = "[" + LocalTime.now() + "] " + m + System.lineSeparator();
            Files.write(f.toPath(), l.getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (Exception t) {
            EonLog.swallow("EonDeathBurst#2", t);
        }
    }

    /**
     * Burst probability per tier; a negative result marks the tier as ineligible, so only BASIC
     * (10%) and LOW (20%) can ever roll.
     */
    public static float chance(VoidTier t) {
        if (t == VoidTier.BASIC)
            return 0.10f;
        if (t == VoidTier.LOW)
            return 0.20f;
        return -1f; // other tiers: no burst (skip before roll)
    }

    /**
     * Eligible means a VoidCreature on the server side whose class name does not contain Cystoid
     * and whose tier has a chance; any exception counts as not eligible.
     */
    private static boolean eligible(LivingEntity le) {
        try {
            if (!(le instanceof VoidCreature))
                return false;
            if (le.m_9236_().m_5776_())
                return false;
            if (le.getClass().getSimpleName().contains("Cystoid"))
                return false; // not burst-eligible
            return chance(((VoidCreature) le).getVoidTier()) >= 0f;
        } catch (Exception t) {
            EonLog.swallow("EonDeathBurst#1", t);
            return false;
        }
    }

    // Forces a burst on an eligible mob that is not already bursting or
    // finishing; routes through the normal start() + EON_ACTIVE machinery.
    public static void forceBurst(LivingEntity le) {
        if (!eligible(le))
            return; // only eligible void creatures
        // A mob already counting down or being finished is left alone so no second burst starts.
        if (EON_ACTIVE.containsKey(le) || EON_FINAL.contains(le))
            return;
        le.getPersistentData().m_128379_(EON_MARK, true); // stop normal rolls from double-firing
        start(le, "cmd");
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onDamage(LivingDamageEvent ev) {
        if (ev.isCanceled())
            return;
        LivingEntity le = ev.getEntity();
        if (!eligible(le))
            return;
        if (EON_FINAL.contains(le))
            return;
        // While a burst runs the mob takes no damage at all, which keeps it alive until explode.
        if (EON_ACTIVE.containsKey(le)) {
            ev.setCanceled(true);
            return;
        }
        if (le.getPersistentData().m_128471_(EON_MARK))
            return;
        // Only a hit that would take the mob to zero health or below triggers a roll; e.g. 8
        // damage against 8 health rolls, 7.9 does not.
        if (ev.getAmount() < le.m_21223_())
            return;

        le.getPersistentData().m_128379_(EON_MARK, true);
        float p = chance(((VoidCreature) le).getVoidTier());
        // A random float in [0,1) is compared with the tier chance: a LOW mob hits when the draw
        // is below 0.20.
        boolean hit = le.m_217043_().m_188501_() < p;
        if (eonLogs < 200) {
            eonLogs++;
            log("roll(damage) mob=" + le.m_6095_() + " tier=" + ((VoidCreature) le).getVoidTier()
                + " hp=" + le.m_21223_() + " dmg=" + ev.getAmount() + " hit=" + hit);
        }
        if (!hit)
            return;
        // Canceling the lethal damage leaves the mob alive for the countdown.
        ev.setCanceled(true);
        start(le, "damage");
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onDeath(LivingDeathEvent ev) {
        if (ev.isCanceled())
            return;
        LivingEntity le = ev.getEntity();
        // The death caused by explode's final blow is let through here, and the EON_FINAL entry is
        // cleared at the same time.
        if (EON_FINAL.remove(le))
            return;
        if (!eligible(le))
            return;
        // A death event during a countdown is canceled so the burst can finish.
        if (EON_ACTIVE.containsKey(le)) {
            ev.setCanceled(true);
            return;
        }
        // A mob that already rolled in onDamage does not roll again when it dies, whether that
        // roll hit or missed.
        if (le.getPersistentData().m_128471_(EON_MARK))
            return;

        le.getPersistentData().m_128379_(EON_MARK, true);
        float p = chance(((VoidCreature) le).getVoidTier());
        boolean hit = le.m_217043_().m_188501_() < p;
        if (eonLogs < 200) {
            eonLogs++;
            log("roll(death) mob=" + le.m_6095_() + " hit=" + hit);
        }
        if (!hit)
            return;
        ev.setCanceled(true);
        start(le, "death");
    }

    /**
     * Sets up the countdown; the 40.0 in the state array is 40 server ticks at one decrement per
     * END phase.
     */
    private static void start(LivingEntity le, String src) {
        // Freeze the mob for the burst: invulnerable, zero velocity, no AI and
        // navigation stopped.
        le.m_20331_(true);
        le.m_20256_(Vec3.f_82478_);
        if (le instanceof Mob mm) {
            mm.m_21557_(true);
            mm.m_21573_().m_26573_();
        }
        // Only BASIC and LOW mobs are eligible, so kind ends up 0 for BASIC and 1 for LOW.
        double kind = ((VoidCreature) le).getVoidTier() == VoidTier.BASIC ? 0.0 : 1.0;
        EON_ACTIVE.put(le, new double[] { 40.0, le.m_20185_(), le.m_20186_(), le.m_20189_(), le.m_146908_(), kind });
        log("start(" + src + ") mob=" + le.m_6095_());
        EonLog.debug("EonDeathBurst",
            "[EoN-C170] burst-start(" + src + ") mob=" + le.m_6095_());
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent ev) {
        if (ev.phase != TickEvent.Phase.END)
            return;
        if (EON_ACTIVE.isEmpty())
            return;
        // An explicit iterator lets finished or broken entries be removed during the walk.
        Iterator<Map.Entry<LivingEntity, double[]>> it = EON_ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<LivingEntity, double[]> en = it.next();
            LivingEntity le = en.getKey();
            double[] st = en.getValue();
            try {
                // Entries whose mob is gone or no longer on a server level are dropped without
                // exploding.
                if (le == null || le.m_213877_() || !(le.m_9236_() instanceof ServerLevel)) {
                    it.remove();
                    continue;
                }
                // Keep health above zero until the burst goes off
                if (le.m_21223_() < 1.0f)
                    le.m_21153_(Math.max(1.0f, le.m_21233_() * 0.1f));
                ServerLevel sl = (ServerLevel) le.m_9236_();
                st[0] -= 1.0;
                // Tight jitter around the locked anchor + body-rotation lock.
                double jx = (le.m_217043_().m_188500_() - 0.5) * 0.10;
                double jy = (le.m_217043_().m_188500_() - 0.5) * 0.12;
                double jz = (le.m_217043_().m_188500_() - 0.5) * 0.10;
                le.m_6034_(st[1] + jx, st[2] + jy, st[3] + jz);
                // Yaw swings up to 12 degrees either side of the anchor yaw and is applied to the
                // body and head as well.
                float yaw = (float) st[4] + (float) ((le.m_217043_().m_188500_() - 0.5) * 24.0);
                le.m_146922_(yaw);
                le.m_5616_(yaw);
                if (le instanceof Mob mm) {
                    mm.f_20883_ = yaw;
                    mm.m_21573_().m_26573_();
                }
                le.m_20256_(Vec3.f_82478_);
                le.f_19812_ = true;
                le.f_19864_ = true;
                // periodic entity event every 4 ticks + ambient particles
                if (((int) st[0] & 3) == 0)
                    sl.m_7605_(le, (byte) 2);
                sl.m_8767_(ParticleTypes.f_235898_, le.m_20185_(), le.m_20186_() + le.m_20206_() * 0.6,
                    le.m_20189_(), 3, 0.25, 0.35, 0.25, 0.02);
                // The tick that brings the count to zero removes the entry before explode, so the
                // killing damage in explode is not canceled by onDamage as an active burst.
                if (st[0] <= 0.0) {
                    it.remove();
                    explode(le, sl, (int) st[5]);
                }
            } catch (Throwable t) {
                // Any failure drops that burst without exploding.
                it.remove();
            }
        }
    }

    /**
     * Public entry point that performs the full burst effect and the kill in one call; kind picks
     * the ichor counts.
     */
    public static void explode(LivingEntity le, ServerLevel sl, int kind) {
        AABB box = le.m_20191_().m_82400_(4.0D);
        for (LivingEntity v : sl.m_45976_(LivingEntity.class, box)) {
            // Victims are other living entities inside the mob's box grown by 4 blocks; void
            // creatures are skipped while EON_HIT_VOID is false.
            if (v != le && v.m_6084_()) {
                boolean isVoid = false;
                isVoid = VoidCreature.isVoid(v);
                if (isVoid && !(EON_HIT_VOID))
                    continue;
                // The grown box reaches corners farther than 4 blocks away; this squared-distance
                // test trims the hit area to a 4-block radius (16 is 4 squared).
                if (v.m_20280_(le) > 16.0D)
                    continue;
                // Clearing the hurt-cooldown field lets the 5 damage land even on an entity that
                // was just hit, and TrueDamageEntry then adds 1 more.
                v.f_19802_ = 0;
                v.m_6469_(le.m_269291_().m_269333_(le), (float) 5);
                TrueDamageEntry.apply(v, 1.0f);
            }
        }
        AreaEffectCloud cloud = new AreaEffectCloud(sl, le.m_20185_(), le.m_20186_() + 0.3, le.m_20189_());
        cloud.m_19712_(3.0F);
        cloud.m_19734_(200); // 10s cloud
        cloud.m_19740_(0);
        cloud.m_19738_(0.0F);
        cloud.m_19716_(new MobEffectInstance(ModEffects.VOID_INFECTION.get(), 200, 0));
        sl.m_7967_(cloud);

        sl.m_8767_(ParticleTypes.f_123799_, le.m_20185_(), le.m_20186_() + 0.4, le.m_20189_(), 40, 0.7, 0.4, 0.7, 0.06);
        sl.m_8767_(ParticleTypes.f_123759_, le.m_20185_(), le.m_20186_() + 0.3, le.m_20189_(), 18, 0.5, 0.25, 0.5,
            0.04);
        EonBurstSound.playEntity(le);
        sl.m_6263_(null, le.m_20185_(), le.m_20186_(), le.m_20189_(), SoundEvents.f_12389_, SoundSource.HOSTILE, 1.1f,
            0.7f);

        // Ichor is spawned only when its entity type is registered.
        if (EonIchorContent.TYPE != null) {
            // nextInt(2) adds 0 or 1, so kind 0 gives 3 to 4 drips and 1 to 2 shards, while kind 1
            // gives 5 to 6 drips and 2 to 3 shards.
            int drips = kind == 0 ? 3 + sl.f_46441_.m_188503_(2) : 5 + sl.f_46441_.m_188503_(2);
            int shards = kind == 0 ? 1 + sl.f_46441_.m_188503_(2) : 2 + sl.f_46441_.m_188503_(2);
            for (int i = 0; i < drips; i++)
                spawnIchor(sl, le, 0);
            for (int i = 0; i < shards; i++)
                spawnIchor(sl, le, 1);
        }
        // This has to happen before the kill below so that onDamage and onDeath recognise this
        // death as the end of the burst.
        EON_FINAL.add(le);
        // Lift invulnerability and kill the mob; discard it if it survives.
        le.m_20331_(false);
        le.f_19802_ = 0;
        le.m_6469_(le.m_269291_().m_269425_(), 100000.0F);
        if (le.m_6084_())
            le.m_146870_();
        log("explode kind=" + kind + " pos=" + le.m_20183_());
    }

    /**
     * Launches one ichor piece from the mob's mid-height in a random horizontal direction.
     */
    private static void spawnIchor(ServerLevel sl, LivingEntity le, int kind) {
        EonIchorEntity e = new EonIchorEntity(EonIchorContent.TYPE, sl);
        e.eonSetKind(kind);
        e.m_6034_(le.m_20185_(), le.m_20186_() + le.m_20206_() * 0.5, le.m_20189_());
        double ang = sl.f_46441_.m_188500_() * Math.PI * 2.0;
        double h = 0.3 + sl.f_46441_.m_188500_() * 0.3;
        double v = 0.25 + sl.f_46441_.m_188500_() * 0.25;
        // Horizontal speed of 0.3 to 0.6 is split by the angle's cosine and sine, and the upward
        // speed is 0.25 to 0.5.
        e.m_20334_(Math.cos(ang) * h, v, Math.sin(ang) * h);
        e.f_19812_ = true;
        sl.m_7967_(e);
    }
}
