/*
 * A damage-scaling hook: implementers turn an incoming amount into a multiplier, optionally per
 * item stack.
 */
package com.weldelio.util.vx;

import net.minecraft.world.item.ItemStack;

public interface TrueDamageReduction {
    float trueDamageMultiplier(float incoming);

    default float trueDamageMultiplier(ItemStack stack, float incoming) {
        return trueDamageMultiplier(incoming);
    }
}
