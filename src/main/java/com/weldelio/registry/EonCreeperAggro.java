/*
 * Makes a creeper hurt by a VoidCreature fight back instead of fleeing. onHurt records the lock,
 * sets targets, strips flee-like goals, and installs or refreshes a single EonRetaliateGoal at
 * priority 0. onTargetChange then forces every new target back to the locked one until the lock is
 * dead, elsewhere or too far. The goal chases and strips flee goals again when it stops, and the
 * WeakHashMap is the state shared between both handlers.
 */
package com.weldelio.registry;

import com.weldelio.combat.VoidCreature;
import com.weldelio.util.EonDiagLog;
import com.weldelio.util.EonLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 苦力怕被本模组生物（VoidCreature）攻击后锁定攻击者并反击，而不是逃跑。
 *
 * 1. 苦力怕受击且攻击者是 VoidCreature → 设为目标并记录锁定。
 * 2. 移除类名含 panic/flee/escape/runaway 的 Goal。
 * 3. 目标被改走时改回锁定目标；锁定目标死亡、换维度或超出 64 格时解除锁定。
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EonCreeperAggro {
    public static final String EON_C168_CREEP = "EONC177CREEP";

    private EonCreeperAggro() {
    }

    /** 已知 creeper -> 本模组目标(WeakHash 防泄漏)。 */
    private static final WeakHashMap<Creeper, LivingEntity> EON_LOCK = new WeakHashMap<>();
    /**
     * Caps onHurt's diagnostic messages at 20 per run, counted across all creepers.
     */
    private static int eonLogs = 0;

    /**
     * Appends a timestamped line to logs/eon_creeper168.log only when EonDiagLog is enabled,
     * creating the folder if needed. Failures are swallowed, and the debug call after the try
     * always runs.
     */
    private static void log168(String m) {
        try {
            if (!EonDiagLog.enabled()) return;
            File f = new File("logs/eon_creeper168.log");
            File eonP = f.getParentFile();
            if (eonP != null && !eonP.exists()) eonP.mkdirs();
            String l = "[" + LocalTime.now() + "] " + m + System.lineSeparator();
            Files.write(f.toPath(), l.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND);
        } catch (Exception t) {
            EonLog.swallow("EonCreeperAggro#1", t);
        }
        EonLog.debug("EonCreeperAggro", "[EoN-C168] creeper " + m);
    }

    /**
     * At LOWEST priority this runs after the other hurt listeners.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onHurt(LivingHurtEvent ev) {
        if (ev.getEntity().m_9236_().m_5776_()) return;
        if (!(ev.getEntity() instanceof Creeper c)) return;
        // 攻击者，或直接来源实体
        Entity src = ev.getSource().m_7639_();
        // Falls back to the direct source entity when no attacker is attributed.
        if (src == null) src = ev.getSource().m_7640_();
        if (!(src instanceof LivingEntity att)) return;
        // 仅处理本模组生物的攻击
        boolean ours = (src instanceof VoidCreature);
        if (!ours) return;
        // A creeper never locks onto itself.
        if (att == c) return;

        // 1. 记录锁定
        EON_LOCK.put(c, att);
        // 2. 立即复仇 + 强制目标
        c.m_6703_(att);
        c.m_6710_(att);
        // 3. 移除逃跑Goal
        strip168(c);
        // 4. 安装或刷新复仇 Goal
        EonRetaliateGoal g = find(c);
        // At most one EonRetaliateGoal per creeper: a later hit from any VoidCreature retargets
        // the existing goal and resets its life to 1200.
        if (g == null) {
            c.f_21345_.m_25352_(0, new EonRetaliateGoal(c, att));
        } else {
            g.set168(att);
        }
        if (eonLogs < 20) {
            eonLogs++;
            log168("aggro vs " + att.m_6095_() + " dist=" + (int) c.m_20270_(att));
        }
    }

    /** 目标被改走时,立刻改回(防回跑)。 */
    @SubscribeEvent
    public static void onTargetChange(LivingChangeTargetEvent ev) {
        if (!(ev.getEntity() instanceof Creeper c)) return;
        LivingEntity lock = EON_LOCK.get(c);
        if (lock == null) return;
        // The lock ends when the locked entity is dead, is in another level or is more than 64
        // blocks away (squared 4096). The event then keeps whatever new target it had.
        if (!lock.m_6084_() || lock.m_9236_() != c.m_9236_() || c.m_20280_(lock) > 64 * 64) {
            EON_LOCK.remove(c);
            return;
        }
        // Identity comparison: any other new target, including null, is replaced with the lock.
        if (ev.getNewTarget() != lock) ev.setNewTarget(lock);
    }

    private static EonRetaliateGoal find(Mob m) {
        for (WrappedGoal w : m.f_21345_.m_148105_()) {
            if (w.m_26015_() instanceof EonRetaliateGoal g) return g;
        }
        return null;
    }

    /** 移除所有「逃跑/恐慌」类Goal(按类名匹配)。 */
    static void strip168(Mob m) {
        ArrayList<Goal> rm = new ArrayList<>();
        for (WrappedGoal w : m.f_21345_.m_148105_()) {
            // Matching uses the lower-cased fully qualified class name, so a package name
            // containing one of these words also matches.
            String n = w.m_26015_().getClass().getName().toLowerCase();
            if (n.contains("panic") || n.contains("flee") || n.contains("escape") || n.contains("runaway")) {
                rm.add(w.m_26015_());
            }
        }
        // Removal happens after the scan, so the goal collection is not changed while it is
        // iterated.
        for (Goal g : rm) {
            m.f_21345_.m_25363_(g);
            log168("flee-goal removed: " + g.getClass().getName());
        }
    }

    /** 复仇Goal:在 32 格内持续追击目标,最长 1200 tick。 */
    public static final class EonRetaliateGoal extends Goal {
        private final Mob mob;
        private LivingEntity target;
        private int life = 20 * 60; // 1 分钟后放手

        public EonRetaliateGoal(Mob m, LivingEntity t) {
            this.mob = m;
            this.target = t;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        public void set168(LivingEntity t) {
            this.target = t;
            this.life = 20 * 60;
        }

        @Override
        public boolean m_8036_() {
            // Can start only with time left, both mobs alive and the target within 32 blocks
            // (squared 1024).
            return life > 0 && target != null && target.m_6084_() && mob.m_6084_()
                    && mob.m_20280_(target) <= 32 * 32;
        }

        @Override
        public boolean m_8045_() {
            // life drops only while the goal keeps running, so idle time before it starts is not
            // counted; set168 restores it to 1200.
            life--;
            if (life <= 0) return false;
            if (!m_8036_()) return false;
            // 追到 2 格内就停
            return mob.m_20280_(target) > 2 * 2;
        }

        @Override
        public void m_8037_() {
            // The target and revenge target are reasserted every tick before look and navigation
            // are aimed at the target, with 30, 30 and speed 1.25.
            mob.m_6710_(target);
            mob.m_6703_(target);
            mob.m_21563_().m_24960_(target, 30.0F, 30.0F);
            mob.m_21573_().m_5624_(target, 1.25D);
        }

        @Override
        public void m_8041_() {
            mob.m_21573_().m_26573_();
            // 释放时再次移除逃跑Goal
            strip168(mob);
        }
    }
}
