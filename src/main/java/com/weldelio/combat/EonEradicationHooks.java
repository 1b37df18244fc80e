/*
 * Connects the eradication system to three Forge server events, each acting only while
 * Eradication.on() holds. Deaths of guarded entities are cancelled and followed by a full restore.
 * Each server tick end advances EonGuardStamp and pending true-damage work, and every twentieth
 * tick also runs health clamping, snapshot capture and restore, and freeze stepping for each
 * level. Living entities joining a level are checked for sanctions, passed to the freeze system
 * and, for void creatures, the ledger.
 */
package com.weldelio.combat;

import com.weldelio.util.vx.TrueDamageEntry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/** 服务端抹除钩：致死拦截、每 20 tick 的各维虚无维护、进世界拦截。 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EonEradicationHooks {

    public static final String EONM545 = "EONM545HOOK";

    private EonEradicationHooks() {}

    /** 首个服务器 tick 时置位的标记。 */
    private static boolean said = false;

    /** 致死拦截：受守护的实体死亡被取消并全量恢复。 */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent ev) {
        if (!Eradication.on()) return;
        LivingEntity e = ev.getEntity();
        if (e == null || e.m_9236_().m_5776_()) return;
        // Order sets precedence: true death, peaceful difficulty and unguarded entities all let
        // the death proceed before cancellation is considered.
        if (EonGuardStamp.isTrueDead(e)) return;            // 真死放行
        if (e.m_9236_().m_46791_() == Difficulty.PEACEFUL) return; // 和平难度放行
        if (!EonGuardStamp.guarded(e)) return;              // 未受守护不拦
        ev.setCanceled(true);                                // 取消死亡
        Eradication.fullRestore(e, "guard");                // 全量恢复
    }

    /** 服务器 tick 末：守护戳步进 → 每 20 tick 各维血量钳 / 快照 / 冻结 → 各维待办推进。 */
    @SubscribeEvent
    public static void onTick(TickEvent.ServerTickEvent ev) {
        if (ev.phase != TickEvent.Phase.END) return;
        if (!said) {
            said = true;
        }
        if (!Eradication.on()) return;
        com.weldelio.combat.EonGuardStamp.tick();
        MinecraftServer srv = ServerLifecycleHooks.getCurrentServer();
        if (srv == null) return;
        // 每 20 tick 一轮。
        if (srv.m_129921_() % 20 == 0) {
            // 驱动强度 ≥ NORMAL 时按账本钳虚无生物血量。
            boolean drive = com.weldelio.combat.EonCodeStrength.atLeastNormal();
            // drive is read once per round and applies to every level in it.
            for (net.minecraft.server.level.ServerLevel lv0 : srv.m_129785_()) {
                // 先拷出本维实体清单，后续各步共用。
                List<Entity> ents0 = new ArrayList<>();
                for (Entity et0 : lv0.m_142646_().m_142273_()) {
                    ents0.add(et0);
                }
                if (drive) {
                    for (Entity et0 : ents0) {
                        if (et0 instanceof LivingEntity le0
                                && le0 instanceof com.weldelio.combat.VoidCreature) {
                            com.weldelio.combat.EonLedger.clampHealth(le0);
                        }
                    }
                }
                // 位态快照。
                com.weldelio.combat.EonVoidSnapshot.capture(lv0, ents0);
                // 按快照回滚。
                com.weldelio.combat.EonVoidSnapshot.restore(lv0);
                // 虚无冻结步进。
                com.weldelio.combat.EonVoidFreeze.tickLevel(lv0, ents0);
            }
        }
        // Pending true-damage work advances on every tick for every level, not only on the
        // twentieth, as long as eradication is on and a current server exists.
        for (ServerLevel lvl : srv.m_129785_()) {
            TrueDamageEntry.tickPending(lvl);
        }
    }

    /**
     * 实体进世界：受制裁者被拒绝进入；交给虚无冻结处理；虚无生物补登账本。
     */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent ev) {
        if (!Eradication.on()) return;
        // Only living entities are handled; all others join untouched.
        if (!(ev.getEntity() instanceof LivingEntity le)) return;
        if (Eradication.isSanctioned(le)) {
            // Cancelling does not return, so a refused entity still reaches onSpawn and, if it is
            // a VoidCreature, the ledger.
            ev.setCanceled(true);
        }
        EonVoidFreeze.onSpawn(le);
        if (le instanceof com.weldelio.combat.VoidCreature) {
            com.weldelio.combat.EonLedger.ensure(le);
        }
    }
}
