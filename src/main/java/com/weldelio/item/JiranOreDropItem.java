/*
 * Turns a dropped item entity into a pile of a supplied item once it has stayed in light above 12
 * for a random 60 to 120 ticks. onEntityItemUpdate runs on each server tick. It keeps an elapsed
 * count and a target count in the entity's persistent data and sends smoke-style particles every
 * 10 ticks. When the elapsed count reaches the target, it works out a total and passes it to
 * eonReplaceStack. That method refills the original entity with the first stack and throws new
 * item entities for the rest.
 */
package com.weldelio.item;

import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * 自定义掉落物：烧染疖瘤掉落。
 * - 仅操作自身实体，不影响其他条目。
 * - 使用实体持久数据记录烧染 tick（键：EonOreCookTicks119，目标：EonOreCookTarget119）。
 * - 60–120 随机；每 10 tick 产生粒子；完成后在原地把整堆替换为对应矿物。
 */
public class JiranOreDropItem extends Item {

    public static final String EON_C119_DROP = "EONC177DROP";

    /**
     * Both counters are stored on the item entity rather than on the stack; a target of zero means
     * no target has been rolled yet.
     */
    private static final String KEY_TICKS = "EonOreCookTicks119";   // 已累计烧染 ticks
    private static final String KEY_TARGET = "EonOreCookTarget119"; // 目标 ticks（懒生成：60–120）

    private static final int MIN_TICKS = 60;
    private static final int MAX_TICKS = 120;  // 6s
    private static final int LIGHT_MIN = 12;   // 坐标亮度必须 > 12

    /**
     * Resolved only when cooking finishes; if it yields null, the stack is left as it is, but the
     * counters are still reset.
     */
    private final Supplier<Item> vanilla;

    public JiranOreDropItem(Properties properties, Supplier<Item> vanilla) {
        super(properties);
        this.vanilla = vanilla;
    }

    @Override
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
        // Only the server advances the counters, and every path returns false, so the regular
        // item-entity update still runs afterwards.
        if (entity.m_9236_().m_5776_()) return false; // 仅在服务端推进逻辑
        CompoundTag pd = entity.getPersistentData();

        // 环境亮度判定：仅当亮度 > 12 时推进，否则重置
        int light = 0;
        light = entity.m_9236_().m_46803_(entity.m_20183_());
        // At a light level of 12 or below, both counters are cleared, so progress restarts from
        // zero with a newly rolled target once the light returns; the writes are skipped when
        // ticks are already zero.
        if (light <= LIGHT_MIN) {
            if (pd.m_128451_(KEY_TICKS) != 0) {
                pd.m_128405_(KEY_TICKS, 0);
                pd.m_128405_(KEY_TARGET, 0);
            }
            return false;
        }

        // 懒生成目标时长
        int target = pd.m_128451_(KEY_TARGET);
        if (target <= 0) {
            // The random bound is 61, giving 0..60, so the target falls in 60..120 ticks; ticks is
            // cleared at the same time so that each new target starts from zero.
            target = MIN_TICKS + entity.m_9236_().f_46441_.m_188503_(MAX_TICKS - MIN_TICKS + 1);
            pd.m_128405_(KEY_TARGET, target);
            pd.m_128405_(KEY_TICKS, 0);
        }

        int ticks = pd.m_128451_(KEY_TICKS) + 1;
        pd.m_128405_(KEY_TICKS, ticks);

        // 每 10 tick 生成粒子
        if (entity.m_9236_() instanceof ServerLevel sl && (ticks % 10) == 0) {
            sl.m_8767_(ParticleTypes.f_123762_, entity.m_20185_(), entity.m_20186_() + 0.2, entity.m_20189_(), 3, 0.15, 0.1, 0.15, 0.01);
            sl.m_8767_(ParticleTypes.f_123755_, entity.m_20185_(), entity.m_20186_() + 0.3, entity.m_20189_(), 1, 0.1, 0.05, 0.1, 0.005);
        }

        // 到时：原地把整堆替换为矿物（多掉落 1–3/个）
        if (ticks >= target) {
            Item result = null;
            result = vanilla.get();
            if (result != null) {
                // Each item in the stack yields 1 to 3 results, so a stack of 5 gives a total
                // between 5 and 15; an empty stack is counted as one item.
                int stackSize = Math.max(1, entity.m_32055_().m_41613_());
                int total = 0;
                for (int i = 0; i < stackSize; i++) {
                    total += 1 + entity.m_9236_().f_46441_.m_188503_(3); // 1..3
                }
                eonReplaceStack(entity, result, total);
                if (entity.m_9236_() instanceof ServerLevel sl) {
                    sl.m_8767_(ParticleTypes.f_123746_, entity.m_20185_(), entity.m_20186_() + 0.3, entity.m_20189_(), 12, 0.25, 0.25, 0.25, 0.02);
                    sl.m_8767_(ParticleTypes.f_235898_, entity.m_20185_(), entity.m_20186_() + 0.3, entity.m_20189_(), 6, 0.2, 0.2, 0.2, 0.01);
                }
                entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), SoundEvents.f_11937_, SoundSource.NEUTRAL, 0.7f, 1.0f);
            }
            // 重置计数
            pd.m_128405_(KEY_TICKS, 0);
            pd.m_128405_(KEY_TARGET, 0);
        }

        return false;
    }

    private void eonReplaceStack(ItemEntity entity, Item result, int total) {
        int max = 64;
        // Chunks use the result's max stack size, never below 1; with a max of 64 and a total of
        // 70, the original entity gets 64 and one new entity gets 6.
        max = Math.max(1, new ItemStack(result).m_41741_());
        int remaining = Math.max(0, total);

        // 先把第一份塞回原实体
        int first = Math.min(remaining, max);
        // A total of zero or less returns before the original entity is changed.
        if (first <= 0) return;
        entity.m_32045_(new ItemStack(result, first));
        remaining -= first;

        // 余量再以新物品实体抛出
        while (remaining > 0) {
            int n = Math.min(remaining, max);
            ItemEntity extra = new ItemEntity(entity.m_9236_(), entity.m_20185_(), entity.m_20186_() + 0.2, entity.m_20189_(), new ItemStack(result, n));
            // Each extra entity gets the default pickup delay and a random horizontal push within
            // ±0.1 plus 0.1 upward, so the piles scatter slightly.
            extra.m_32060_();
            double dx = (entity.m_9236_().f_46441_.m_188500_() - 0.5) * 0.2;
            double dz = (entity.m_9236_().f_46441_.m_188500_() - 0.5) * 0.2;
            extra.m_20334_(dx, 0.1, dz);
            entity.m_9236_().m_7967_(extra);
            remaining -= n;
        }
    }
}
