/*
 * Runs the kill sequence for a living entity at most once per UUID, using the DYING set to
 * deduplicate. killOnce() first clears the entity's snapshot, guard and ledger state and marks it
 * truly dead. It then removes the entity with KILLED in eradication mode, or otherwise drives
 * health to zero through the death path, falling back to kill(). release() allows a UUID to be
 * killed again.
 */
package com.weldelio.combat;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/** Eon 击杀——同一实体只执行一次。 */
public final class EonKill {

    public static final String EONM581 = "EONM581ONCE";
    private static final Set<UUID> DYING = new HashSet<>();

    private EonKill() {}

    /**
     * @return true 若本次执行了击杀流程；false 若被去重跳过、已移除、已死或出错。
     */
    public static boolean killOnce(LivingEntity target, DamageSource src) {
        if (target == null) return false;
        try {
            if (target.m_9236_().m_5776_()) return false;
            UUID id = target.m_20148_();
            // A UUID added below stays in DYING even after an exception, so later calls return
            // false until release().
            if (DYING.contains(id) || target.m_213877_()) return false;
            // 已死未移除：记入去重表后放行。
            if (target.m_21224_()) {
                DYING.add(id);
                return false;
            }
            DYING.add(id);
            EonVoidSnapshot.forget(id);
            // Marking true death and then releasing the guard drops the snapshot, so
            // EonGuardStamp.tick() can no longer respawn this entity.
            EonGuardStamp.markTrueDeath(target);
            EonGuardStamp.release(target);
            EonLedger.clear(target);
            boolean erad = false;
            erad = EonCodeStrength.isEradication();
            if (erad) {
                // 根除模式：直接以 KILLED 移除。
                EonForce.trueRemove(target, net.minecraft.world.entity.Entity.RemovalReason.KILLED);
                return true;
            }
            // setHealth(0) 后走死亡流程
            try {
                target.m_21153_(0.0F);
                net.minecraft.world.damagesource.DamageSource s = src == null
                        ? target.m_269291_().m_287172_() : src;
                target.m_6667_(s);
                if (!target.m_21224_()) {
                    // 未死：再 setHealth(0) 并走一次死亡流程
                    target.m_21153_(0.0F);
                    target.m_6667_(s);
                }
                if (!target.m_21224_()) {
                    // 仍未死：kill()
                    target.m_6074_();
                }
                // 已判定死亡却没进入死亡姿态：把血量抬回 1，并从去重表放出，允许再次击杀。
                if (!target.m_213877_() && target.m_21224_()) {
                    if (!hasDeathPose(target)) {
                        try { ForceHealth.write(target, 1.0f); }
                        catch (Exception ex) { com.weldelio.util.EonLog.swallow("EonKill#2", ex); }
                        if (target.m_21224_()) target.m_21153_(1.0f);
                        release(id);
                    }
                }
                return true;
            } catch (Exception ex) {
                com.weldelio.util.EonLog.swallow("EonKill#3", ex);
                return false;
            }
        } catch (Exception ex) {
            com.weldelio.util.EonLog.swallow("EonKill#4", ex);
            return false;
        }
    }

    public static void release(UUID id) { DYING.remove(id); }

    /** 是否处于死亡姿态；出错时按“是”处理。 */
    private static boolean hasDeathPose(LivingEntity e) {
        // A failure counts as having the pose, so an error never triggers the reset to 1 health.
        try { return e.m_20089_() == net.minecraft.world.entity.Pose.DYING; }
        catch (Exception ex) { com.weldelio.util.EonLog.swallow("EonKill#1", ex); return true; }
    }
}
