/*
 * Drives an item-model property for the tome that is 0 most of the time and briefly rises and
 * falls in a short flash at irregular intervals. On client setup, one instance is registered under
 * PROPERTY_ID. Each evaluation fetches or creates per-stack BlinkData in a weak-keyed cache and
 * shifts the current time by that data's offset. It then checks the current and previous cycle for
 * a flash whose start is moved by a jitter. The jitter is computed from the seed and the cycle, so
 * repeated evaluations in the same tick agree without storing any flash state.
 */
package com.weldelio.client;

import com.weldelio.registry.ModItems;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ClampedItemPropertyFunction;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/** Свойство моргания для Тома Нигилити: редкие короткие вспышки со случайным сдвигом. */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class TomeBlinkProperty implements ClampedItemPropertyFunction {
    public static final ResourceLocation PROPERTY_ID = new ResourceLocation("echo_of_nothingness", "blink");

    private static final int MIN_PERIOD_TICKS = 80;   // 4 c
    private static final int MAX_PERIOD_TICKS = 160;  // 8 c
    private static final int BLINK_TICKS      = 10;   // ~0.5 c анимация

    // Слабые ключи: данные стека пропадают вместе с самим стеком.
    private static final Map<ItemStack, BlinkData> CACHE = Collections.synchronizedMap(new WeakHashMap<>());

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(() ->
                ItemProperties.register(ModItems.TOME_OF_NIHILITY.get(), PROPERTY_ID, new TomeBlinkProperty()));
    }

    @Override
    public float m_142187_(ItemStack stack, @Nullable ClientLevel level,
                           @Nullable LivingEntity entity, int seed) {
        // Without a level, wall-clock milliseconds divided by 50 give 20 units per second, the
        // same pace as game ticks.
        long time = level != null ? level.m_46467_() : (System.currentTimeMillis() / 50L);
        BlinkData data = CACHE.computeIfAbsent(stack, s -> BlinkData.random());

        long shifted = time + data.offset;
        // Example: with period 100, jitter 3 and shifted 1005, cycle is 10, start is 1003 and
        // local is 2, so frame returns 0.55.
        long cycle = Math.floorDiv(shifted, data.period);
        for (long c = cycle - 1; c <= cycle; c++) {
            long start = c * data.period + jitter(data.seed, c, data.jitterRange);
            long local = shifted - start;
            if (local >= 0 && local < BLINK_TICKS) return frame(local);
        }
        return 0.0F;
    }

    private static float frame(long tick) {
        if (tick <= 1) return 0.3F;
        if (tick <= 3) return 0.55F;
        if (tick <= 5) return 0.8F;
        if (tick <= 7) return 0.55F;
        return 0.3F;
    }

    private static long jitter(long seed, long cycle, int range) {
        if (range <= 0) return 0L;
        long z = mix64(seed + cycle * 0x9E3779B97F4A7C15L);
        // floorMod keeps the result between 0 and range - 1 even when the mixed value is negative.
        return Math.floorMod(z, range);
    }

    private static long mix64(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    private static final class BlinkData {
        final long seed;
        final int period;
        final int offset;
        final int jitterRange;

        private BlinkData(long seed, int period, int offset, int jitterRange) {
            this.seed = seed; this.period = period; this.offset = offset; this.jitterRange = jitterRange;
        }

        static BlinkData random() {
            RandomSource rnd = RandomSource.m_216327_();
            long seed = rnd.m_188505_();
            int period = MIN_PERIOD_TICKS + rnd.m_188503_(MAX_PERIOD_TICKS - MIN_PERIOD_TICKS + 1);
            // A per-stack offset keeps stacks created at the same moment from flashing together.
            int offset = rnd.m_188503_(1_000_000);
            // Jitter can be up to a fifth of the period, with a minimum range of 1. A period of
            // 120 gives a range of 24, so a flash can start up to 23 ticks late.
            int jitterRange = Math.max(1, period / 5);
            return new BlinkData(seed, period, offset, jitterRange);
        }
    }
}
