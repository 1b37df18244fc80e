/*
 * A neutral status effect with no tick behaviour of its own, because m_6584_ returns false;
 * UnstableTag reacts to its presence instead.
 */
package com.weldelio.combat;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public class UnstableEffect extends MobEffect {

    public static final String EONM380FX = "EONM380FX";

    public UnstableEffect() {
        super(MobEffectCategory.NEUTRAL, 0x9B4DFF);
    }

    @Override public boolean m_6584_(int duration, int amp) { return false; }
    @Override public void m_6742_(LivingEntity e, int amplifier) {}

}
