/*
 * Generates a getter and a setter for LivingEntity's attackStrengthTicker field, so that code
 * elsewhere can read and overwrite the ticker.
 */
package com.weldelio.mixin;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LivingEntity.class)
public interface LivingEntityAttackTickerAccessor {
    @Accessor("attackStrengthTicker")
    int eon$getAttackStrengthTicker();

    @Accessor("attackStrengthTicker")
    void eon$setAttackStrengthTicker(int value);
}
