/*
 * Forge event handlers that stop mobs from targeting or holding anger toward entities that carry
 * concealment. Gaining the effect triggers one sweep over mobs within 64 blocks, and any attempt
 * to pick a concealed entity as a new target is cancelled. On every tenth tick of a concealed
 * entity the sweep repeats, and the holder's own hatred is cleared on a per-entity timer stored in
 * its persistent data under "eonConcealOwnNext". clearHatredTo does the per-mob work and reports
 * whether it changed anything.
 */
package com.weldelio.effect;

import com.weldelio.util.EonLog;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * <h3>隐匿效果的仇恨清除事件</h3>
 *
 * <ul>
 *   <li>{@link MobEffectEvent.Added} 实体获得隐匿时，清除周围生物对它的仇恨；</li>
 *   <li>{@link LivingChangeTargetEvent} 有生物试图以隐匿者为新目标时拦下（cancel + newTarget = null）；</li>
 *   <li>{@link LivingEvent.LivingTickEvent} 每 10 tick 按间隔清除隐匿者自身的仇恨，并清除周围生物对它的仇恨。</li>
 * </ul>
 *
 * <p>仅在服务端执行。</p>
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness")
public final class ConcealmentEvents {

    /** 清除仇恨时搜索周围生物的半径（格）。 */
    private static final double CLEAR_RADIUS = 64.0;

    private ConcealmentEvents() {}

    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Added event) {
        LivingEntity le = event.getEntity();
        // The side check and the effect-type check come before the box scan, so any other effect
        // costs no more than an isConcealment call.
        if (le == null || le.m_9236_().m_5776_()) return;
        MobEffect effect = event.getEffectInstance() == null ? null : event.getEffectInstance().m_19544_();
        if (!ConcealmentEffect.isConcealment(effect)) return;
        if (!(le.m_9236_() instanceof ServerLevel sl)) return;
        // 扫描周围一圈，清除对该实体的仇恨
        AABB box = le.m_20191_().m_82400_(CLEAR_RADIUS);
        // n counts only the mobs where clearHatredTo changed something, and it is the number
        // written to the log line.
        int n = 0;
        for (Mob m : sl.m_45976_(Mob.class, box)) {
            if (clearHatredTo(m, le)) n++;
        }
        // 诊断日志，条数有上限
        if (DIAG < DIAG_CAP) {
            DIAG++;
            com.weldelio.util.EonLog.debug("ConcealmentEvents",
                    "[EoN-C51-Conceal] 服务端：" + le.m_6095_().m_147048_()
                    + " 获得隐匿，清除 " + n + " 个生物的仇恨");
        }
    }

    /** 诊断日志计数，限制输出条数。 */
    private static int DIAG = 0;
    private static final int DIAG_CAP = 60;

    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity nt = event.getNewTarget();
        if (nt == null) return;
        // A new target carrying concealment is rejected by nulling it and cancelling the event. A
        // null target returns early and is left untouched.
        if (ConcealmentEffect.has(nt)) {
            event.setNewTarget(null);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity le = event.getEntity();
        if (le.m_9236_().m_5776_()) return;
        // The modulo check comes before the effect lookup, so on nine ticks out of ten every
        // entity leaves after that single check.
        if ((le.f_19797_ % 10) != 0) return;
        if (!(le.m_9236_() instanceof ServerLevel sl)) return;
        if (!ConcealmentEffect.has(le)) return;

        // 自身仇恨清除间隔为 100/等级 tick，至少 20 tick。
        int amp = 0;
        MobEffectInstance inst = ConcealmentEffect.getInstance(le);
        if (inst != null) amp = inst.m_19564_();
        // lvl is the amplifier + 1, at least 1. It is also 1 when no instance is found.
        int lvl = Math.max(1, amp + 1);
        long now = sl.m_46467_();
        CompoundTag pd = le.getPersistentData();
        long next = pd.m_128454_("eonConcealOwnNext");
        if (now >= next) {
            ConcealmentEffect.clearOwnHatred(le);
            // The interval is 100 / lvl ticks with a floor of 20: level 1 waits 100, level 3 waits
            // 33, and level 5 and above wait 20. The clear actually happens on the first
            // tenth-tick check at or after the stored time.
            pd.m_128356_("eonConcealOwnNext", now + Math.max(20L, 100L / lvl)); // 100tick=5s 基准
            if (DIAG < DIAG_CAP) {
                DIAG++;
                com.weldelio.util.EonLog.debug("ConcealmentEvents",
                        "[EoN-C51-Conceal] 服务端：清空持有者仇恨 "
                        + le.m_6095_().m_147048_() + " lvl=" + lvl);
            }
        }

        // 周围 64 格内生物同样清除对持有者的仇恨。
        AABB box = le.m_20191_().m_82400_(CLEAR_RADIUS);
        // This sweep repeats every 10 ticks, alongside the effect's own 20-tick sweep in
        // ConcealmentEffect.
        for (Mob m : sl.m_45976_(Mob.class, box)) {
            clearHatredTo(m, le);
        }
    }

    /** 把一个生物对隐匿目标的仇恨状态清空。返回是否真的清过任何东西。 */
    public static boolean clearHatredTo(Mob m, LivingEntity concealed) {
        // A mob is never cleared against itself, and null arguments return false without changes.
        if (m == null || concealed == null || m == concealed) return false;
        boolean did = false;

        // 1) 直接当前 target
        if (m.m_5448_() == concealed) {
            m.m_6710_(null);
            did = true;
        }
        // 2) lastHurtByMob
        if (m.m_21188_() == concealed) {
            m.m_6703_(null);
            did = true;
        }
        // 3) lastHurtMob
        if (m.m_21214_() == concealed) {
            m.m_21335_(null);
            did = true;
        }
        // 4) NeutralMob 额外的 persistent anger
        if (m instanceof NeutralMob nm) {
            java.util.UUID u = concealed.m_20148_();
            // equals is called on the concealed entity's UUID, so a null from m_6120_() simply
            // fails the match.
            if (u.equals(nm.m_6120_())) {
                nm.m_6925_(null);
                nm.m_7870_(0);
                did = true;
            }
        }
        return did;
    }
}
