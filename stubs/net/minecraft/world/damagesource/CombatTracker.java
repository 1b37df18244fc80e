// Stand-in for Minecraft's net.minecraft.world.damagesource.CombatTracker.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;

public class CombatTracker {
    private final LivingEntity f_19277_;

    public CombatTracker(LivingEntity mob) { this.f_19277_ = mob; }
}
