/*
 * Holds a save-data snapshot of a living entity for a set number of ticks. While the hold lasts,
 * it recreates the entity with its original UUID whenever the level no longer has a live copy.
 * guard() records the snapshot and tick count, tick() counts down and respawns, and release()
 * drops both. guarded() reports a hold only in eradication mode. TRUE_DEAD is a separate set
 * filled by markTrueDeath().
 */
package com.weldelio.combat;

import com.weldelio.util.EonLog;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public final class EonGuardStamp {
    public static final String EONM543 = "EONM543GUARD";
    private static final class Snap {
        final CompoundTag tag;
        final ServerLevel level;
        final long stamp;
        Snap(CompoundTag tag, ServerLevel level, long stamp) {
            this.tag = tag; this.level = level; this.stamp = stamp;
        }
    }
    private static final Map<UUID, Snap> SNAPS = new HashMap<>();
    private static final Map<UUID, Integer> HOLD = new HashMap<>();
    private static final Map<UUID, Boolean> TRUE_DEAD = new HashMap<>();

    public static void markTrueDeath(LivingEntity e) {
        TRUE_DEAD.put(e.m_20148_(), Boolean.TRUE);
    }

    public static boolean isTrueDead(LivingEntity e) {
        try { return TRUE_DEAD.containsKey(e.m_20148_()); }
        catch (Exception ex) { EonLog.swallow("EonGuardStamp#1", ex); return false; }
    }

    private EonGuardStamp() {}

    /**
     * Only server levels are snapshotted. Guarding the same UUID again replaces both the snapshot
     * and the remaining ticks.
     */
    public static void guard(LivingEntity e, int ticks) {
        if (!(e.m_9236_() instanceof ServerLevel sl)) return;
        CompoundTag tag = new CompoundTag();
        e.m_20240_(tag);
        SNAPS.put(e.m_20148_(), new Snap(tag, sl, e.m_9236_().m_46467_()));
        HOLD.put(e.m_20148_(), ticks);
    }

    public static boolean guarded(LivingEntity e) {
        // 只在根除模式下守护。
        if (!EonCodeStrength.isEradication()) return false;
        Integer v = HOLD.get(e.m_20148_());
        return v != null && v > 0;
    }

    public static void release(LivingEntity e) {
        SNAPS.remove(e.m_20148_());
        HOLD.remove(e.m_20148_());
    }

    /**
     * The countdown runs before respawning. With guard(e, 3), respawn checks run on the next two
     * ticks and the snapshot is removed on the third. With guard(e, 1), the hold expires before
     * any check.
     */
    public static void tick() {
        java.util.Iterator<Map.Entry<UUID, Integer>> it = HOLD.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> en = it.next();
            int left = en.getValue() - 1;
            if (left <= 0) {
                SNAPS.remove(en.getKey());
                it.remove();
            } else {
                en.setValue(left);
            }
        }
        // 守护期内实体消失：按快照以原 UUID 重新生成。
        for (Map.Entry<UUID, Snap> en : SNAPS.entrySet()) {
            Snap sn = en.getValue();
            if (sn == null) continue;
            Entity live = sn.level.m_8791_(en.getKey());
            // A non-removed entity found under this UUID means there is nothing to restore.
            // Peaceful difficulty also skips restoring.
            if (live != null && !live.m_213877_()) continue;
            if (sn.level.m_46791_() == net.minecraft.world.Difficulty.PEACEFUL) continue;
            CompoundTag copy = sn.tag.m_6426_();
            // Writing the key into the copy keeps the reborn entity on the same UUID, so SNAPS and
            // HOLD still match it.
            copy.m_128362_("UUID", en.getKey());
            Entity born = EntityType.m_20645_(copy, sn.level, en0 -> en0);
            if (born != null) sn.level.m_7967_(born);
        }
    }
}
