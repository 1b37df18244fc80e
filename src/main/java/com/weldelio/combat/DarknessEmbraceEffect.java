/*
 * Defines a status effect that periodically applies darkness to entities that are not void
 * creatures once their net darkness stacks reach five; the duration check limits the work to every
 * twentieth tick.
 */
package com.weldelio.combat;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

/**
 * 黑暗拥抱效果：对非虚空实体，按 {@link VoidBuffs#netDarkness(LivingEntity)} 的净层数，
 * 达到 {@link #TRIGGER_STACKS} 时每 {@link #APPLY_INTERVAL} tick 施加一次 {@link #REFRESH_TICKS} tick 的黑暗效果。
 */
public class DarknessEmbraceEffect extends MobEffect {
    /** 刷新周期（tick）。 */
    private static final int APPLY_INTERVAL = 20;
    /** 施加的黑暗效果持续时间（tick），覆盖刷新周期。 */
    private static final int REFRESH_TICKS = 60;

    /** 净黑暗层数达到此值才施加黑暗效果。 */
    private static final int TRIGGER_STACKS = 5;

    public DarknessEmbraceEffect() {
        super(MobEffectCategory.NEUTRAL, 0x2A0845);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Fires once every 20 ticks: with 100 ticks left it returns true, from 99 down to 81
        // false, then true again at 80.
        return duration % APPLY_INTERVAL == 0;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (entity.m_9236_().m_5776_()) return;

        // 虚空实体不受影响
        if (VoidCreature.isVoid(entity)) {
            return;
        }

        // 净黑暗层数达到阈值时施加黑暗效果
        if (VoidBuffs.netDarkness(entity) >= TRIGGER_STACKS) {
            // The 60-tick effect is renewed every 20 ticks, so it never lapses while stacks stay
            // at five or more and ends at most 60 ticks after they drop.
            entity.m_7292_(new MobEffectInstance(
                    MobEffects.f_216964_, REFRESH_TICKS, 0, false, true, true));
        }
    }
}
