/*
 * Static helpers around the fury effect. levelOf reads a level from FuryTag, or else from the
 * effect's amplifier. dmgMul and cd turn that level into a damage multiplier and a shortened
 * cooldown, and apply adds the effect when it is registered.
 */
package com.weldelio.effect;

import com.weldelio.util.EonLog;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * <h3>狂怒状态的查询与施加</h3>
 *
 * <p>等级优先读 {@link FuryTag} 标记，否则读 fury 效果的 amplifier + 1。</p>
 */
public final class FuryBuff {

    public static final String EON_C177_FURYB = "EONC177FURYB";

    private FuryBuff() {}

    /** echo_of_nothingness:fury，首次查询后缓存（未注册时为 null）。 */
    private static MobEffect EON_ME;
    private static boolean EON_TRIED;

    public static MobEffect get() {
        // The lookup runs only once because EON_TRIED is set first. Whatever it returns, null
        // included, is what every later call gets.
        if (!EON_TRIED) {
            EON_TRIED = true;
            EON_ME = ForgeRegistries.MOB_EFFECTS.getValue(
                    new ResourceLocation("echo_of_nothingness", "fury"));
        }
        return EON_ME;
    }

    /**
     * 该目标当前狂怒等级（≥0）：先看标记，再看效果（amplifier + 1），都没有则 0。
     */
    public static int levelOf(LivingEntity le) {
        try {
            if (le == null) return 0;
            int tag = FuryTag.levelOf(le);
            // A positive tag wins over the effect. For example, with no tag and amplifier 1 the
            // level is 2.
            if (tag > 0) return tag;
            MobEffect me = get();
            if (me == null) return 0;
            MobEffectInstance in = le.m_21124_(me);
            return in == null ? 0 : in.m_19564_() + 1;
        } catch (Exception ignored) { com.weldelio.util.EonLog.swallow("FuryBuff#1", ignored); return 0; }
    }

    /**
     * 施加狂怒效果。
     *
     * @param amp    amplifier（显示等级 = amp+1），小于 0 按 0 处理
     * @param ticks  持续刻数
     */
    public static void apply(LivingEntity le, int amp, int ticks) {
        MobEffect me = get();
        if (me == null || le == null) return;
        le.m_7292_(new MobEffectInstance(me, ticks, Math.max(0, amp), false, true));
    }

    /** 伤害倍率：每级 +25%。 */
    public static float dmgMul(LivingEntity le) {
        int lv = levelOf(le);
        // Example: level 2 gives 1.5, and level 4 gives 2.0.
        return lv <= 0 ? 1f : 1f + 0.25f * lv;
    }

    /** 冷却：每级 −10%，最多 −60%，至少 1 tick；无狂怒时原样返回。 */
    public static int cd(LivingEntity le, int ticks) {
        int lv = levelOf(le);
        if (lv <= 0) return ticks;
        // Example: 100 ticks at level 3 give 70. At level 8 the cut caps at 60% and gives 40. At
        // level 6, 1 tick rounds to 0 and is raised to 1.
        double m = 1.0 - Math.min(0.6, 0.1 * lv);
        return Math.max(1, (int) Math.round(ticks * m));
    }
}
