/*
 * Holds every live phantom in a concurrent map keyed by UUID and runs them from the Forge server
 * tick. In each END phase every phantom is ticked; dead ones are removed, and the rest take at
 * most one player arrow and send throttled sync packets. remove also drops the HealthLedger entry
 * and tells current bar viewers to delete the phantom. onPlayerAttack checks reach, the hitbox
 * intersection and block occlusion before calling the phantom's hurt methods.
 */
package com.weldelio.phantom;

import com.weldelio.item.AnnihilationScepterItem;
import com.weldelio.network.ModNetwork;
import com.weldelio.network.PhantomSyncPacket;
import com.weldelio.util.EonLog;
import com.weldelio.util.vx.HealthLedger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PhantomManager {

    /**
     * ConcurrentHashMap lets onServerTick call remove on this map while iterating its values
     * without a ConcurrentModificationException.
     */
    private static final Map<UUID, PhantomData> PHANTOMS = new ConcurrentHashMap<>();

    private PhantomManager() {
    }

    public static PhantomData spawn(ServerLevel level, Vec3 pos, float yaw) {
        // The random UUID is also the HealthLedger key, registered by the PhantomData constructor.
        PhantomData d = new PhantomData(UUID.randomUUID(), level, pos.f_82479_, pos.f_82480_, pos.f_82481_);
        d.yaw = yaw;
        PHANTOMS.put(d.id, d);
        return d;
    }

    /** 移除单个幻影，清 HealthLedger + 客户端实体。 */
    public static boolean remove(UUID id) {
        PhantomData d = PHANTOMS.remove(id);
        if (d != null) {
            HealthLedger.remove(id);
            d.removed = true;
            // With removed=true, sync sends the removal packet to current viewers, detaches them
            // from the bar and returns before adding anyone.
            sync(d, true);
            return true;
        }
        return false;
    }

    /** 清空该维度内全部幻影并通知客户端。 */
    public static void clear(ServerLevel level) {
        // Values are copied first because remove mutates the map; levels are compared by identity.
        for (PhantomData d : new ArrayList<>(PHANTOMS.values())) {
            if (d.level == level) remove(d.id);
        }
    }

    /** 维度卸载时清除 HealthLedger 残留，防内存泄漏。 */
    @SubscribeEvent
    public static void onUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) clear(level);
    }

    public static List<PhantomData> all() {
        return new ArrayList<>(PHANTOMS.values());
    }

    public static PhantomData get(UUID id) {
        return id == null ? null : PHANTOMS.get(id);
    }

    public static PhantomData nearest(ServerPlayer player, double maxDist) {
        PhantomData best = null;
        // The best distance starts at maxDist squared, so only phantoms strictly closer than
        // maxDist and in the player's level qualify; otherwise null is returned.
        double bd = maxDist * maxDist;
        for (PhantomData d : PHANTOMS.values()) {
            if (d.removed || d.level != player.m_284548_()) continue;
            double dist = d.distSqr(player.m_20185_(), player.m_20186_(), player.m_20189_());
            if (dist < bd) {
                bd = dist;
                best = d;
            }
        }
        return best;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent ev) {
        // Runs once per server tick in the END phase and does nothing while no phantoms exist.
        if (ev.phase != TickEvent.Phase.END || PHANTOMS.isEmpty()) return;
        for (PhantomData d : PHANTOMS.values()) {
            try {
                d.tick();
                // A phantom that died in tick, or from damage since the last pass, is removed
                // before any projectile or sync work.
                if (d.removed) {
                    remove(d.id);
                    continue;
                }
                handleProjectiles(d);
                if (d.shouldSync()) {
                    sync(d, false);
                }
            } catch (Exception ex) {
                EonLog.swallow("PhantomManager#tick", ex);
            }
        }
    }

    /** 处理贯穿其碰撞箱的投射物。 */
    private static void handleProjectiles(PhantomData d) {
        // Arrows are looked up in the hitbox grown by one block on every side, so an arrow near
        // but outside the phantom still counts.
        List<AbstractArrow> arrows = d.level.m_45976_(AbstractArrow.class, d.box().m_82400_(1.0));
        for (AbstractArrow arrow : arrows) {
            try {
                Entity owner = arrow.m_19749_();
                if (!(owner instanceof Player p)) continue;
                // 玩家射出的箭命中：移除箭并造成伤害，每 tick 只处理一支
                arrow.m_146870_();
                // Each arrow deals a flat 10, whatever the arrow's own damage.
                d.hurtByProjectile(p, (float) 10);
            } catch (Exception ex) {
                EonLog.swallow("PhantomManager#arrow", ex);
                continue;
            }
            // The break is reached only after a player arrow is handled; non-player arrows and
            // failures continue the search instead.
            break;
        }
    }

    /** 同步状态与血条给 64 格内的玩家；超出范围或已移除时撤下血条并通知客户端移除。 */
    private static void sync(PhantomData d, boolean removed) {
        PhantomSyncPacket packet = new PhantomSyncPacket(d.id, d.x, d.y, d.z, d.yaw, d.hp, d.maxHp, removed);
        // 离开范围的玩家：撤下血条并发送移除包
        for (ServerPlayer p : List.copyOf(d.bar.m_8324_())) {
            // A viewer is detached when the phantom is removed, the player is gone, or the player
            // is in another level or beyond 64 blocks (squared 4096). That viewer gets the removal
            // packet, or a removed=true copy of the state, when the connection check passes.
            if (removed || p.m_213877_() || p.m_284548_() != d.level || p.m_20275_(d.x, d.y, d.z) > 64 * 64) {
                d.bar.m_6539_(p);
                if (p.f_8906_ != null && !p.m_9232_()) ModNetwork.sendTo(p, removed ? packet : new PhantomSyncPacket(d.id, d.x, d.y, d.z, d.yaw, d.hp, d.maxHp, true));
            }
        }
        if (removed) return;
        // Every player in the level within 64 blocks is added to the bar on each sync and sent the
        // current state.
        for (ServerPlayer p : d.level.m_6907_()) {
            if (p.m_20275_(d.x, d.y, d.z) > 64 * 64) continue;
            d.bar.m_6543_(p);
            ModNetwork.sendTo(p, packet);
        }
    }

    /**
     * 玩家近战攻击幻影：检查攻击条件、射线命中与方块遮挡后结算伤害。
     * @param trueHit 湮灭神杖攻击：直接扣除全部 HP（10 tick 冷却）
     */
    public static void onPlayerAttack(ServerPlayer player, UUID id, boolean trueHit) {
        PhantomData d = PHANTOMS.get(id);
        // Ignores unknown ids, removed phantoms, other levels, dead players, and players for whom
        // m_5833_ returns true.
        if (d == null || d.removed || d.level != player.m_284548_() || !player.m_6084_() || player.m_5833_()) return;
        Item item = player.m_21205_().m_41720_();
        // The true hit requires the main-hand item to be an AnnihilationScepterItem that is not on
        // cooldown.
        if (trueHit && (!(item instanceof AnnihilationScepterItem) || player.m_36335_().m_41519_(item))) return;
        // 普通：要求攻击蓄力达到 0.9
        if (!trueHit && player.m_36403_(0.5f) < 0.9f) return;
        Vec3 eye = player.m_146892_();
        // Reach along the look direction from the eye is 5.5 for the scepter and 4.5 otherwise.
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(trueHit ? 5.5 : 4.5));
        AABB bounds = d.box().m_82400_(0.15);
        // If the eye is already inside the slightly inflated box, the hit point is the eye.
        // Otherwise it is the first intersection of the eye-to-reach segment with the box, and no
        // intersection means a miss.
        Vec3 opt = bounds.m_82390_(eye) ? eye : bounds.m_82371_(eye, end).orElse(null);
        if (opt == null) return;
        // A block-collider ray from the eye to the hit point must miss, so any solid block in
        // between cancels the attack; fluids are ignored.
        HitResult block = d.level.m_45547_(new ClipContext(eye, opt, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (block.m_6662_() != HitResult.Type.MISS) return;
        if (trueHit) {
            // The scepter gets a 10-tick cooldown, then the phantom takes damage equal to maxHp
            // through the forced path.
            player.m_36335_().m_41524_(item, 10);
            d.hurtTrue(d.maxHp);
        } else {
            // Normal hits call m_36334_ on the player, then deal a flat 10 through the ledger.
            player.m_36334_();
            d.hurt(player, 10f);
        }
    }
}
