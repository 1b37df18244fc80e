/*
 * Mirrors the Unstable effect onto void creatures as a stack level and an expiry game time in
 * persistent data. onAttemptedAdd and the Forge living-tick handler both mount the tag from an
 * effect instance, using amplifier + 1 as the level and at least 20 ticks as the duration. has and
 * levelOf read the tag. Once the game time reaches the expiry, the tick clears the tag and removes
 * the effect. Only entities accepted by VoidCreature.isVoid are ever tagged.
 */
package com.weldelio.combat;

import com.weldelio.registry.ModEffects;
import com.weldelio.util.EonLog;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class UnstableTag {

    public static final String EONM685 = "EONM685UNSTABLETAG";
    private UnstableTag() {}

    public static final String K_LEVEL = "EonUnstableStacks";
    public static final String K_EXPIRE = "EonUnstableTagEnd";

    public static boolean has(LivingEntity e) {
        try {
            // The client side always reads false, even if the tag is present.
            return e != null && !e.m_9236_().m_5776_() && e.getPersistentData().m_128451_(K_LEVEL) > 0;
        } catch (Exception t) {

            EonLog.swallow("UnstableTag#2",t);

            return false;
        }
    }

    public static int levelOf(LivingEntity e) {
        try { if (e == null) return 0;
            int raw = e.getPersistentData().m_128451_(K_LEVEL);
            // A stored 15 reads as 10 and −2 reads as 0.
            return Math.min(10, Math.max(0, raw));
        } catch (Exception t) {

            EonLog.swallow("UnstableTag#1",t);

            return 0; }
    }

    public static void mount(LivingEntity e, int level, int durationTicks) {
        if (e == null || e.m_9236_().m_5776_()) return;
        if (!VoidCreature.isVoid(e))
            return;
        CompoundTag tag = e.getPersistentData();
        // The level is clamped to 1..10 and the duration to at least 20 ticks: mount(e, 0, 5)
        // stores level 1, expiring 20 ticks later. Each mount overwrites the previous tag rather
        // than stacking.
        tag.m_128405_(K_LEVEL, Math.min(10, Math.max(1, level)));
        tag.m_128356_(K_EXPIRE, e.m_9236_().m_46467_() + Math.max(20, durationTicks));
    }

    public static void clear(LivingEntity e) {
        if (e == null) return;
        CompoundTag tag = e.getPersistentData();
        tag.m_128473_(K_LEVEL);
        tag.m_128473_(K_EXPIRE);
    }

    public static void onAttemptedAdd(LivingEntity e, MobEffectInstance inst) {
        if (e == null || inst == null) return;
        if (e.m_9236_().m_5776_()) return;
        if (inst.m_19544_() != ModEffects.UNSTABLE.get()) return;
        // noteHot runs for any entity receiving Unstable, before the void check filters it.
        VoidUnstableHandler.noteHot(e);
        if (!VoidCreature.isVoid(e))
            return;
        mount(e, inst.m_19564_() + 1, Math.max(20, inst.m_19557_()));
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent ev) {
        LivingEntity e = ev.getEntity();
        if (e == null || e.m_9236_().m_5776_() || !e.m_6084_()) return;
        if (!VoidCreature.isVoid(e))
            return;
        CompoundTag tag = e.getPersistentData();
        // An untagged void entity that already carries the effect is tagged from it, and its
        // expiry is first checked on the next tick.
        if (tag.m_128451_(K_LEVEL) <= 0) {
            MobEffectInstance inst =
                    e.m_21124_(ModEffects.UNSTABLE.get());
            if (inst != null) mount(e, inst.m_19564_() + 1, Math.max(20, inst.m_19557_()));
            return;
        }
        long end = tag.m_128454_(K_EXPIRE);
        // Requiring end > 0 means a tag without an expiry key never expires here.
        if (end > 0 && e.m_9236_().m_46467_() >= end) {
            clear(e);

            e.m_21195_(ModEffects.UNSTABLE.get());
        }
    }
}
