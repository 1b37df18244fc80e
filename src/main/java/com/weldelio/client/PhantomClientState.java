/*
 * Holds the client's copy of server-synced phantoms in a concurrent map keyed by UUID.
 * PhantomSyncPacket updates fill the map, level unload clears it, and the attack and render
 * handlers read it. pick casts the eye ray against each phantom's inflated box to choose the
 * nearest hit within reach.
 */
package com.weldelio.client;

import com.weldelio.network.PhantomSyncPacket;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class PhantomClientState {

    /**
     * Mutable snapshot of one phantom; its fields are overwritten in place on each sync.
     */
    public static final class Entry {
        public double x, y, z;
        public float yaw;
        public int hp, maxHp;
        public boolean removed;

        AABB box() {
            // The box is 0.7 wide on x and z, centred on the stored position, and 1.95 tall with
            // its base at y.
            return new AABB(x - 0.35D, y, z - 0.35D, x + 0.35D, y + 1.95D, z + 0.35D);
        }
    }

    /**
     * all() returns this live map itself, so callers iterate the current entries, not a snapshot.
     */
    private static final Map<UUID, Entry> MAP = new ConcurrentHashMap<>();

    private PhantomClientState() {}

    public static Map<UUID, Entry> all() {
        return MAP;
    }

    public static void update(PhantomSyncPacket p) {
        // A removal packet drops the entry, and the other fields of that packet are ignored.
        if (p.removed()) {
            MAP.remove(p.id());
            return;
        }
        // An existing entry is reused and updated in place; an unseen id gets a fresh one.
        Entry e = MAP.computeIfAbsent(p.id(), k -> new Entry());
        e.x = p.x();
        e.y = p.y();
        e.z = p.z();
        e.yaw = p.yaw();
        e.hp = p.hp();
        e.maxHp = p.maxHp();
        e.removed = false;
    }

    public static void clear() {
        MAP.clear();
    }

    /** 朝视线方向在 reach 内找最近的 phantom（命中盒略放大；视点在盒内时直接命中）。 */
    public static UUID pick(Vec3 eye, Vec3 look, double reach) {
        UUID best = null;
        // Distances are compared squared: reach 4.5 accepts hits up to 20.25.
        double bd = reach * reach;
        for (Map.Entry<UUID, Entry> en : MAP.entrySet()) {
            Entry e = en.getValue();
            // Inflating by 0.15 on every side widens the 0.7 box to 1.0 and its height to 2.25.
            AABB box = e.box().m_82400_(0.15D);
            if (box.m_82390_(eye)) return en.getKey();
            // The ray segment ends at eye plus look scaled by reach, and the box intersection
            // point is measured back to the eye.
            Optional<Vec3> hit = box.m_82371_(eye, eye.m_82549_(look.m_82490_(reach)));
            if (hit.isPresent()) {
                double d = eye.m_82557_(hit.get());
                if (d <= bd) {
                    bd = d;
                    best = en.getKey();
                }
            }
        }
        return best;
    }
}
