/*
 * Keeps a level-and-expiry mark in an entity's persistent data that mirrors the darkness embrace
 * effect on void creatures, on the server only. onAttemptedAdd and mount write the level and an
 * absolute expiry game time, and has and levelOf read them back. Each living tick, onLivingTick
 * re-mounts the mark from a still-active effect when the level key is gone. Once game time reaches
 * the stored expiry, it clears both keys and removes the effect. mount always writes the two keys
 * together and clear always removes them together.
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

/**
 * 黑暗拥抱标记（自建，存于实体 PersistentData）。
 *
 * <p>仅虚空居民可挂此标记：等级与到期时刻写入独立 NBT 键，
 * 到期后清除标记并移除对应效果。
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DarknessEmbraceTag {

    /** 代码定位标识 */
    public static final String EONM681 = "EONM681DARKTAG";

    /** 标记等级与到期游戏时刻 */
    public static final String K_LEVEL   = "EonDarkTagLv";
    public static final String K_EXPIRE  = "EonDarkTagEnd";

    private DarknessEmbraceTag() {}

    /** 判断实体是否身上挂着标记（仅服务端）。 */
    public static boolean has(LivingEntity e) {
        try {
            // A null entity or the client side gives false, so levelOf reports 0 there even when
            // the keys exist.
            return e != null && !e.m_9236_().m_5776_()
                    && e.getPersistentData().m_128441_(K_LEVEL);
        } catch (Exception t) { EonLog.swallow("DarknessEmbraceTag#2", t); return false; }
    }

    /** 当前标记等级，无标记返回 0。 */
    public static int levelOf(LivingEntity e) {
        try {
            if (!has(e)) return 0;
            // While the key exists, a stored level of 0 or below still reads as 1, and any
            // exception falls back to 0.
            return Math.max(1, e.getPersistentData().m_128451_(K_LEVEL));
        } catch (Exception t) { EonLog.swallow("DarknessEmbraceTag#1", t); return 0; }
    }

    /**
     * 给实体挂上 / 刷新标记。
     * @param e      目标
     * @param level  标记等级（至少 1）
     * @param durationTicks 持续 tick（至少 20）
     */
    public static void mount(LivingEntity e, int level, int durationTicks) {
        if (e == null || e.m_9236_().m_5776_()) return;
        // 仅虚空居民可被标记
        if (!VoidCreature.isVoid(e)) return;
        CompoundTag tag = e.getPersistentData();
        tag.m_128405_(K_LEVEL,  Math.max(1, level));
        // 至少保证 20 tick
        tag.m_128356_(K_EXPIRE, e.m_9236_().m_46467_() + Math.max(20, durationTicks));
    }

    /** 强制清除标记。 */
    public static void clear(LivingEntity e) {
        if (e == null) return;
        CompoundTag tag = e.getPersistentData();
        tag.m_128473_(K_LEVEL);
        tag.m_128473_(K_EXPIRE);
    }

    /**
     * 黑暗拥抱效果加到实体上时，同步挂上标记
     * （等级=amplifier+1，时长取效果时长）。
     *
     * @param e    目标
     * @param inst 正在加到实体上的效果实例
     */
    public static void onAttemptedAdd(LivingEntity e,
                                      net.minecraft.world.effect.MobEffectInstance inst) {
        if (e == null || inst == null || e.m_9236_().m_5776_()) return;
        // Only the mod's darkness embrace effect is mirrored, and amplifier 0 becomes level 1.
        if (inst.m_19544_()
                != ModEffects.DARKNESS_EMBRACE.get()) return;
        // 仅虚空居民身上的效果会同步为标记
        if (!VoidCreature.isVoid(e)) return;
        // 等级 = 效果 amplifier + 1；时长沿用效果时长
        mount(e, inst.m_19564_() + 1, Math.max(20, inst.m_19557_()));
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent ev) {
        LivingEntity e = ev.getEntity();
        if (e == null || e.m_9236_().m_5776_() || !e.m_6084_()) return;
        // 仅处理虚空居民
        if (!VoidCreature.isVoid(e)) return;
        CompoundTag tag = e.getPersistentData();
        // With no level key, a still-present effect rebuilds the mark from its amplifier and
        // remaining duration. The method then returns, so a freshly rebuilt mark is not checked
        // for expiry until the next tick.
        if (!tag.m_128441_(K_LEVEL)) {
            // 标记缺失但效果仍在时重挂标记
            MobEffectInstance inst =
                    e.m_21124_(ModEffects.DARKNESS_EMBRACE.get());
            if (inst != null) {
                mount(e, inst.m_19564_() + 1, Math.max(20, inst.m_19557_()));
            }
            return;
        }
        // 标记过期即清，并移除效果
        if (e.m_9236_().m_46467_() >= tag.m_128454_(K_EXPIRE)) {
            clear(e);
            e.m_21195_(ModEffects.DARKNESS_EMBRACE.get());
        }
    }
}
