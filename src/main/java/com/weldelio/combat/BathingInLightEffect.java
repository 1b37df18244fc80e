package com.weldelio.combat;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

/**
 * 광휘 이끼 (Bathing in Light).
 *
 * 순 광휘({@link VoidBuffs#netRadiance})가 양수인 동안 일정 간격으로 해로운 효과 일부를 해제하고
 * 짧은 지속 효과를 다시 부여한다. 순 광휘가 5 를 넘으면 더 많은 효과를 해제한다.
 */
public class BathingInLightEffect extends MobEffect {

    /** 처리 간격 (20틱 = 1초). */
    private static final int APPLY_INTERVAL = 20;

    /** 매 처리마다 다시 부여하는 효과의 지속시간 (60틱 = 3초). */
    private static final int REFRESH_TICKS = 60;

    public BathingInLightEffect() {
        super(MobEffectCategory.NEUTRAL, 0xFFE9A0);
    }

    /**
     * True only when duration is a multiple of APPLY_INTERVAL. For example, 100, 80 and 60 pass
     * but 99 does not, so the body runs about once every 20 ticks.
     */
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return duration % APPLY_INTERVAL == 0;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (entity.m_9236_().m_5776_()) return;  // 서버에서만 처리

        int net = VoidBuffs.netRadiance(entity);
        if (net <= 0) return;  // 빛 없음 → 효과 무작용

        // ─── 해로운 효과 해제, 광휘가 강하면 추가 해제 ───
        entity.m_21195_(MobEffects.f_19610_);
        // The check is strictly above 5, so a net of exactly 5 removes only the first effect.
        if (net > 5) {
            entity.m_21195_(MobEffects.f_216964_);
            entity.m_21195_(MobEffects.f_19615_);
            entity.m_21195_(MobEffects.f_19597_);
        }
        // REFRESH_TICKS (60) outlasts the 20-tick interval, so a new instance is given before the
        // previous one runs out while net stays positive.
        entity.m_7292_(new MobEffectInstance(
                MobEffects.f_19619_,
                REFRESH_TICKS, 0, false, true, true));
    }
}
