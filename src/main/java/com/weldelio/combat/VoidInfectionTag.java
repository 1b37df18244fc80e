/*
 * Tracks a void infection on server-side, non-player living entities as four keys in their
 * persistent data, kept in step with the VOID_INFECTION effect. Effect events and a per-tick scan
 * turn the effect into a tag through mount. onLivingTick then counts the tag down, spawning
 * particles and dealing true damage on countdowns until expiry, assimilation or a void-creature
 * check clears it. The event handlers, onAttemptedAdd and mount all return early unless
 * forceEnabled, where a runtime override set by setForce takes precedence over the config.
 */
package com.weldelio.combat;

import com.weldelio.EchoConfig;
import com.weldelio.registry.ModEffects;
import com.weldelio.registry.ModParticles;
import com.weldelio.util.EonLog;
import com.weldelio.util.vx.TrueDamageEntry;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VoidInfectionTag {

    private VoidInfectionTag() {}

    public static final String EONM660 = "EONM660TAG";
    public static final String K_LEVEL = "EonVoidTagLv";
    public static final String K_EXPIRE = "EonVoidTagEnd";
    public static final String K_CD = "EonVoidTagCd";
    public static final String K_FX = "EonVoidTagFx";

    public static final int TICK_INTERVAL = 20;
    public static final int FX_INTERVAL = 20;

    /**
     * Only onAttemptedAdd reads and sets this flag, and it resets it in a finally block, so an
     * exception from mount cannot leave it stuck true.
     */
    private static final ThreadLocal<Boolean> BUSY = ThreadLocal.withInitial(() -> false);

    private static volatile MobEffect cachedEffect;

    /**
     * Lazily filled from the registry. A null result is stored but fails the check again, so the
     * lookup simply repeats on the next call.
     */
    private static MobEffect effect() {
        MobEffect e = cachedEffect;
        if (e == null) {
            e = ModEffects.VOID_INFECTION.get();
            cachedEffect = e;
        }
        return e;
    }

    /**
     * A config read that throws is logged and counts as disabled.
     */
    public static boolean forceEnabled() {
        Boolean override = runtimeOverride;
        if (override != null) return override;
        try {
            return EchoConfig.VOID_INFECTION_FORCE.get();
        } catch (Exception ex) {
            EonLog.swallow("VoidInfectionTag#5", ex);
            return false;
        }
    }

    private static volatile Boolean runtimeOverride = null;

    /**
     * The in-memory override is set before the config is written, so forceEnabled already reflects
     * the change even if setting or saving the config throws.
     */
    public static boolean setForce(boolean enabled) {
        runtimeOverride = enabled;
        EchoConfig.VOID_INFECTION_FORCE.set(enabled);
        EchoConfig.SPEC.save();
        return enabled;
    }

    /**
     * Tests only that the level key is present, not expiry, so an expired tag still counts until
     * tickTagged clears it.
     */
    public static boolean has(LivingEntity entity) {
        try {
            if (entity == null || entity.m_9236_().m_5776_()) return false;
            return entity.getPersistentData().m_128441_(K_LEVEL);
        } catch (Exception ex) {
            EonLog.swallow("VoidInfectionTag#4", ex);
            return false;
        }
    }

    /**
     * Out-of-range stored levels are clamped, e.g. a stored 0 gives 1 and a stored 14 gives 9.
     */
    public static int levelOf(LivingEntity entity) {
        try {
            if (!has(entity)) return 0;
            int lv = entity.getPersistentData().m_128451_(K_LEVEL);
            return Math.max(1, Math.min(lv, 9));
        } catch (Exception ex) {
            EonLog.swallow("VoidInfectionTag#3", ex);
            return 0;
        }
    }

    /**
     * Stored expiry minus the current game time, floored at 0. For example, expiry 1000 at time
     * 940 gives 60, and at time 1010 gives 0.
     */
    public static int remainingTicks(LivingEntity entity) {
        try {
            if (!has(entity)) return 0;
            long now = entity.m_9236_().m_46467_();
            long end = entity.getPersistentData().m_128454_(K_EXPIRE);
            long rem = end - now;
            return (int) Math.max(0, Math.min(Integer.MAX_VALUE, rem));
        } catch (Exception ex) {
            EonLog.swallow("VoidInfectionTag#2", ex);
            return 0;
        }
    }

    /**
     * Level is clamped to 1..9 and duration is raised to at least 20, so (12, 5) stores level 9
     * and an expiry of now+20. Re-mounting an existing tag overwrites level and expiry but keeps
     * its particle and damage countdowns, so repeated applications do not restart the damage
     * rhythm.
     */
    public static boolean mount(LivingEntity entity, int level, int durationTicks) {
        try {
            if (!forceEnabled()) return false;
            if (entity == null || entity.m_9236_().m_5776_()) return false;
            if (entity instanceof Player) return false;
            if (!entity.m_6084_()) return false;
            if (VoidCreature.isVoid(entity)) return false;
            CompoundTag tag = entity.getPersistentData();
            if (tag.m_128471_("EonAssimilated")) return false;
            int lv = Math.max(1, Math.min(level, 9));
            int dur = Math.max(20, durationTicks);
            long now = entity.m_9236_().m_46467_();
            boolean fresh = !tag.m_128441_(K_LEVEL);
            tag.m_128405_(K_LEVEL, lv);
            tag.m_128356_(K_EXPIRE, now + dur);
            if (fresh) {
                tag.m_128405_(K_CD, TICK_INTERVAL);
                tag.m_128405_(K_FX, FX_INTERVAL);
            }
            return true;
        } catch (Exception ex) {
            EonLog.swallow("VoidInfectionTag#1", ex);
            return false;
        }
    }

    /**
     * Removes the keys without any side or forceEnabled check and leaves the potion effect in
     * place. Callers that want the effect gone remove it themselves.
     */
    public static void clear(LivingEntity entity) {
        if (entity == null) return;
        CompoundTag t = entity.getPersistentData();
        t.m_128473_(K_LEVEL);
        t.m_128473_(K_EXPIRE);
        t.m_128473_(K_CD);
        t.m_128473_(K_FX);
    }

    /**
     * Amplifier is level minus 1, and duration is the largest of the request, the tag's remaining
     * ticks and 20. For example, level 3 for 40 ticks with 100 ticks left applies amplifier 2 for
     * 100 ticks.
     */
    public static void mirror(LivingEntity entity, int level, int durationTicks) {
        if (entity == null || entity.m_9236_().m_5776_()) return;
        if (entity instanceof Player) return;
        MobEffect eff = effect();
        if (eff == null) return;
        int lv = Math.max(1, Math.min(level, 9));
        int dur = Math.max(20, Math.max(durationTicks, remainingTicks(entity)));
        entity.m_7292_(new MobEffectInstance(eff, dur, lv - 1, false, true, true));
    }

    public static void onAttemptedAdd(LivingEntity entity, MobEffectInstance inst) {
        if (!forceEnabled()) return;
        if (entity == null || inst == null) return;
        MobEffect eff = effect();
        if (eff == null || inst.m_19544_() != eff) return;
        if (entity instanceof Player) return;
        if (entity.m_9236_().m_5776_()) return;
        // Guards against re-entry while mounting the tag
        if (BUSY.get()) return;
        BUSY.set(true);
        try {
            mount(entity, inst.m_19564_() + 1, Math.max(20, inst.m_19557_()));
        } finally {
            BUSY.set(false);
        }
    }

    /**
     * Lowest priority, so it runs after the other Applicable handlers. It forces the effect to
     * apply and mounts the tag at once, with amplifier + 1 as the level.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onApplicable(MobEffectEvent.Applicable ev) {
        if (!forceEnabled()) return;
        MobEffect eff = effect();
        MobEffectInstance inst = ev.getEffectInstance();
        if (eff == null || inst == null || inst.m_19544_() != eff) return;
        LivingEntity target = ev.getEntity();
        if (target == null || target instanceof Player || target.m_9236_().m_5776_()) return;
        if (VoidCreature.isVoid(target)) return;
        ev.setResult(Event.Result.ALLOW);
        mount(target, inst.m_19564_() + 1, Math.max(20, inst.m_19557_()));
    }

    /**
     * Re-mounting here after onApplicable only refreshes level and expiry, because the countdowns
     * survive.
     */
    @SubscribeEvent
    public static void onAdded(MobEffectEvent.Added ev) {
        if (!forceEnabled()) return;
        MobEffect eff = effect();
        MobEffectInstance inst = ev.getEffectInstance();
        if (eff == null || inst == null || inst.m_19544_() != eff) return;
        LivingEntity target = ev.getEntity();
        if (target == null || target instanceof Player || target.m_9236_().m_5776_()) return;
        if (VoidCreature.isVoid(target)) return;
        mount(target, inst.m_19564_() + 1, Math.max(20, inst.m_19557_()));
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent ev) {
        if (!forceEnabled()) return;
        LivingEntity entity = ev.getEntity();
        if (entity == null || entity instanceof Player) return;
        if (entity.m_9236_().m_5776_()) return;
        if (!entity.m_6084_()) return;
        CompoundTag tag = entity.getPersistentData();
        // Untagged entities go to adopt, which mounts from an effect they already carry.
        if (!tag.m_128441_(K_LEVEL)) { adopt(entity); return; }
        tickTagged(entity, tag);
    }

    private static void adopt(LivingEntity entity) {
        MobEffect eff = effect();
        if (eff == null) return;
        MobEffectInstance inst = entity.m_21124_(eff);
        if (inst == null) return;
        if (VoidCreature.isVoid(entity)) {
            entity.m_21195_(eff);
            return;
        }
        if (entity.getPersistentData().m_128471_("EonAssimilated")) return;
        mount(entity, inst.m_19564_() + 1, Math.max(20, inst.m_19557_()));
    }

    /**
     * The void, assimilated and expired checks each clear the tag and return before any countdown,
     * so a cleared entity takes no damage that tick. The void and expired checks also remove the
     * effect.
     */
    private static void tickTagged(LivingEntity entity, CompoundTag tag) {
        MobEffect eff = effect();
        if (VoidCreature.isVoid(entity)) {
            clear(entity);
            if (eff != null) entity.m_21195_(eff);
            return;
        }
        if (tag.m_128471_("EonAssimilated")) {
            clear(entity);
            VoidAssimilation.hardClear(entity);
            return;
        }
        long now = entity.m_9236_().m_46467_();
        long end = tag.m_128454_(K_EXPIRE);
        if (now >= end) {
            clear(entity);
            if (eff != null) entity.m_21195_(eff);
            return;
        }
        // The countdown fires on the tick it is already 0, so with FX_INTERVAL 20 a particle
        // spawns every 21 ticks.
        int fx = tag.m_128451_(K_FX);
        if (fx <= 0) {
            tag.m_128405_(K_FX, FX_INTERVAL);
            spawnParticle(entity);
        } else {
            tag.m_128405_(K_FX, fx - 1);
        }
        int cd = tag.m_128451_(K_CD);
        // A fresh tag starts at 20, so the first damage pulse lands on the 21st tick and then
        // every 21 ticks.
        if (cd > 0) {
            tag.m_128405_(K_CD, cd - 1);
            return;
        }
        // Reset before acting, so if execute or the damage call throws, the next attempt still
        // waits a full interval.
        tag.m_128405_(K_CD, TICK_INTERVAL);
        int lv = Math.max(1, Math.min(tag.m_128451_(K_LEVEL), 9));
        // Below the instant threshold, a successful execute drops the tag and skips damage.
        // Otherwise the per-second damage is applied as true damage.
        if (VoidAssimilation.isBelowInstantThreshold(entity, lv)
                && VoidAssimilation.execute(entity)) {
            clear(entity);
            return;
        }
        TrueDamageEntry.apply(entity, VoidInfectionDamage.perSecondDamage(entity, lv));
    }

    private static void spawnParticle(LivingEntity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) return;
        // Nothing spawns unless ParticleBudget grants the "infection" claim. One particle is sent
        // at 60% of the entity's height with a 0.15 spread.
        if (!ParticleBudget.claim("infection", entity, level.m_46467_(), 20)) return;
        level.m_8767_(ModParticles.VOID_INFECTION.get(),
                entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.6, entity.m_20189_(),
                1, 0.15, 0.15, 0.15, 0.004);
    }

}
