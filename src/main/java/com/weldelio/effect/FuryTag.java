/*
 * Keeps a level and an expiry game time under two keys in the persistent data of Void creatures,
 * and ties them to the FURY effect on the server. onAttemptedAdd and the tick handler both write
 * the tag from an effect instance through mount. Once the stored expiry is reached, the tick
 * handler clears the tag and removes the effect together. has and levelOf report nothing on a
 * level where m_5776_ holds, and they turn any exception into false or 0.
 */
package com.weldelio.effect;

import com.weldelio.combat.VoidCreature;
import com.weldelio.registry.EonFuryEffectContent;
import com.weldelio.util.EonLog;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side fury tag stored in persistent data of Void creatures, kept in sync with the fury effect.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FuryTag {

    public static final String EONM682 = "EONM682FURYTAG";

    public static final String K_LEVEL = "EonFuryTagLv";
    public static final String K_EXPIRE = "EonFuryTagEnd";

    private FuryTag() {
    }

    public static boolean has(LivingEntity e) {
        try {
            return e != null && !e.m_9236_().m_5776_() && e.getPersistentData().m_128441_(K_LEVEL);
        } catch (Exception t) {
            EonLog.swallow("FuryTag#2", t);
            return false;
        }
    }

    public static int levelOf(LivingEntity e) {
        try {
            if (!has(e)) {
                return 0;
            }
            // A stored level of 0 or below still reads as 1 while the key exists.
            return Math.max(1, e.getPersistentData().m_128451_(K_LEVEL));
        } catch (Exception t) {
            EonLog.swallow("FuryTag#1", t);
            return 0;
        }
    }

    /**
     * Sets the tag level (at least 1) and its expiry game time (at least 20 ticks ahead).
     */
    public static void mount(LivingEntity e, int level, int durationTicks) {
        if (e == null || e.m_9236_().m_5776_()) {
            return;
        }
        if (!VoidCreature.isVoid(e)) {
            return; // only Void creatures carry the tag
        }
        CompoundTag tag = e.getPersistentData();
        tag.m_128405_(K_LEVEL, Math.max(1, level));
        // Both keys are overwritten, so mounting again can shorten the expiry; at game time 1000
        // with 5 ticks asked, the end becomes 1020.
        tag.m_128356_(K_EXPIRE, e.m_9236_().m_46467_() + Math.max(20, durationTicks));
    }

    public static void clear(LivingEntity e) {
        if (e == null) {
            return;
        }
        CompoundTag tag = e.getPersistentData();
        // Unlike mount, clearing runs on either side and on any entity.
        tag.m_128473_(K_LEVEL);
        tag.m_128473_(K_EXPIRE);
    }

    public static void onAttemptedAdd(LivingEntity e, MobEffectInstance inst) {
        if (e == null || inst == null || e.m_9236_().m_5776_()) {
            return;
        }
        if (inst.m_19544_() != EonFuryEffectContent.FURY) {
            return;
        }
        if (!VoidCreature.isVoid(e)) {
            return;
        }
        // The effect's m_19564_ value is offset by one, so 0 gives level 1.
        mount(e, inst.m_19564_() + 1, Math.max(20, inst.m_19557_()));
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent ev) {
        LivingEntity e = ev.getEntity();
        // Entities failing m_6084_ and non-Void entities are skipped, so their tags are neither
        // mounted nor expired here.
        if (e == null || e.m_9236_().m_5776_() || !e.m_6084_()) {
            return;
        }
        if (!VoidCreature.isVoid(e)) {
            return;
        }
        CompoundTag tag = e.getPersistentData();
        if (!tag.m_128441_(K_LEVEL)) {
            MobEffectInstance inst = e.m_21124_(EonFuryEffectContent.FURY);
            // effect present without tag: mount the tag from it
            if (inst != null) {
                mount(e, inst.m_19564_() + 1, Math.max(20, inst.m_19557_()));
            }
            // Returning here means a freshly mounted tag is first checked for expiry on a later
            // tick.
            return;
        }
        if (e.m_9236_().m_46467_() >= tag.m_128454_(K_EXPIRE)) {
            clear(e);
            // game time vs expire tick: also removeEffect so effect and tag do not get out of sync
            e.m_21195_(EonFuryEffectContent.FURY);
        }
    }
}
