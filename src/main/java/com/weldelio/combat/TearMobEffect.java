/*
 * A harmful status effect that turns a victim's movement into delayed bursts of true damage. On
 * each server tick, consumeDistance measures how far the entity moved since the last tick and
 * stores the new position. The tick then converts that distance, plus a steady dose every 20
 * ticks, into a pending amount. tearHurt flushes that amount and a blood drip particle spawns at a
 * rate that rises with speed. All state lives in the entity's persistent tag under the EonTear
 * keys, so it carries from tick to tick; the removal hook drops the position and pending keys.
 */
package com.weldelio.combat;

import com.weldelio.registry.TearRegistry;
import com.weldelio.util.vx.TrueDamageEntry;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;

public class TearMobEffect extends MobEffect {
    private static final String KEY_LX = "EonTearLX";
    private static final String KEY_LY = "EonTearLY";
    private static final String KEY_LZ = "EonTearLZ";
    private static final String KEY_ACC = "EonTearAcc";
    private static final String KEY_DOT = "EonTearDot";
    private static final String KEY_DRIP = "EonTearDrip";
    private static final String KEY_FLH = "EonTearFlush";
    private static final String KEY_PEND = "EonTearPend";

    public TearMobEffect() { super(MobEffectCategory.HARMFUL, 0x8B0000); }

    /**
     * Returning true for every duration and amplifier lets the tick run each game tick, which the
     * tick counters below rely on.
     */
    @Override public boolean m_6584_(int duration, int amp) { return true; }

    @Override public void m_6386_(LivingEntity entity, AttributeMap attributes, int amplifier) {
        super.m_6386_(entity, attributes, amplifier);
        CompoundTag data = entity.getPersistentData();
        // With the last position gone, a later reapplication starts at zero distance instead of
        // charging for movement made while the effect was absent. Unflushed pending damage is
        // discarded, while the accumulator and the counters stay.
        data.m_128473_(KEY_LX); data.m_128473_(KEY_LY); data.m_128473_(KEY_LZ); data.m_128473_(KEY_PEND);
    }

    @Override public void m_6742_(LivingEntity entity, int amplifier) {
        // All damage and particles come from the server side; dead entities stop accumulating.
        if (entity.m_9236_().m_5776_()) return;
        if (!entity.m_6084_()) return;
        int level = amplifier + 1;
        CompoundTag data = entity.getPersistentData();
        float dist = consumeDistance(entity, data);
        float pending = data.m_128457_(KEY_PEND);
        if (dist > 0.0F) {
            float acc = data.m_128457_(KEY_ACC) + dist;
            // Each 0.1 block of travel adds (0.3 + 0.0005 × current health) × level. At 40 health
            // and amplifier 0 that is 0.32 per step, so moving 0.5 blocks in one tick adds five
            // steps, or 1.6 pending.
            float per = (0.3F + entity.m_21223_() * 0.0005F) * level;
            // The remainder below 0.1 stays in acc, so short moves build up over several ticks.
            // Because distance is capped at 3.0, the loop runs at most about 30 times.
            while (acc >= 0.1F) { acc -= 0.1F; pending += per; }
            data.m_128350_(KEY_ACC, acc);
        }
        int dot = data.m_128451_(KEY_DOT) + 1;
        // Even a motionless victim gains 0.3 × level pending once every 20 ticks.
        if (dot >= 20) { dot = 0; pending += 0.3F * level; }
        data.m_128405_(KEY_DOT, dot);
        int flush = data.m_128451_(KEY_FLH) + 1;
        // Damage lands only when the flush counter reaches 10 or the accumulated total reaches
        // 3.0.
        if (flush >= 10 || pending >= 3.0F) {
            flush = 0;
            // A flush with nothing pending still resets the counter but skips the damage call.
            if (pending > 0.0F) tearHurt(entity, pending);
            pending = 0.0F;
        }
        data.m_128405_(KEY_FLH, flush);
        data.m_128350_(KEY_PEND, pending);
        int dripCd = data.m_128451_(KEY_DRIP) + 1;
        // The drip interval is 1.2 divided by the distance moved, clamped to 2..24 ticks. The 0.02
        // floor avoids dividing by zero: standing still gives 60, clamped to 24, and moving 0.3
        // per tick gives 4.
        int interval = (int) Math.round(1.2D / Math.max(dist, 0.02F));
        if (interval < 2) interval = 2;
        if (interval > 24) interval = 24;
        if (dripCd >= interval) {
            dripCd = 0;
            if (entity.m_9236_() instanceof ServerLevel sl) {
                // The particle lands at a random point within the entity's width horizontally and
                // the lower 90% of its height.
                double px = entity.m_20185_() + (entity.m_217043_().m_188500_() - 0.5D) * entity.m_20205_();
                double py = entity.m_20186_() + entity.m_217043_().m_188500_() * entity.m_20206_() * 0.9D;
                double pz = entity.m_20189_() + (entity.m_217043_().m_188500_() - 0.5D) * entity.m_20205_();
                sl.m_8767_(TearRegistry.BLOOD_DRIP, px, py, pz, 1, 0, 0, 0, 0);
            }
        }
        data.m_128405_(KEY_DRIP, dripCd);
    }

    private static float consumeDistance(LivingEntity entity, CompoundTag data) {
        double x = entity.m_20185_(), y = entity.m_20186_(), z = entity.m_20189_();
        float dist = 0.0F;
        // Tag type 6 is the NBT double type. On the first tick no position is stored, so the
        // distance is 0 and only the position is recorded.
        if (data.m_128425_(KEY_LX, 6) && data.m_128425_(KEY_LY, 6) && data.m_128425_(KEY_LZ, 6)) {
            double dx = x - data.m_128459_(KEY_LX);
            double dy = y - data.m_128459_(KEY_LY);
            double dz = z - data.m_128459_(KEY_LZ);
            dist = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            // A jump larger than 3 blocks, such as a teleport, counts as only 3.
            if (dist > 3.0F) dist = 3.0F;
        }
        data.m_128347_(KEY_LX, x); data.m_128347_(KEY_LY, y); data.m_128347_(KEY_LZ, z);
        return dist;
    }

    /**
     * Called only from the flush branch with a positive amount; f_19802_ is zeroed before each
     * application.
     */
    private static void tearHurt(LivingEntity victim, float amount) { victim.f_19802_ = 0; TrueDamageEntry.apply(victim, amount); }
}
