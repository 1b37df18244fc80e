/*
 * Plays the burst sound at an entity's position, at most once per 500 milliseconds across all
 * callers, because the last play time is a single static field.
 */
package com.weldelio.combat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

/**
 * 突袭音效触发 helper，自带 500ms 全局去抖。
 */
public final class EonBurstSound {

    /** 代码定位标识 */
    public static final String EONM230_SND = "EONM230BURSTSND";

    private static final SoundEvent SND =
            SoundEvent.m_262824_(new ResourceLocation("echo_of_nothingness", "eon_burst230"));
    private static long last = 0L;

    private EonBurstSound() {}

    /** 在实体位置播放突袭音效（500ms 去抖）。 */
    public static void playEntity(Entity e230) {
        if (e230 == null) return;
        long now230 = System.currentTimeMillis();
        // This is a wall-clock debounce: a call at 1200 ms after a play at 1000 ms is dropped. A
        // dropped call does not update last, so the window still ends at 1500 ms.
        if (now230 - last < 500L) return;
        last = now230;
        e230.m_9236_().m_6263_(null, e230.m_20185_(), e230.m_20186_(), e230.m_20189_(),
                SND, SoundSource.HOSTILE, 1.6F, 1.0F);
    }
}
