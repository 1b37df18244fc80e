// Stand-in for Minecraft's net.minecraft.world.damagesource.CombatTracker.
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public class CombatTracker {
    private final LivingEntity f_19277_;

    public CombatTracker(LivingEntity mob) { this.f_19277_ = mob; }

    /**
     * Always generic; Minecraft's reads the recorded combat.
     */
    public Component getDeathMessage() { return Component.m_237110_("death.attack.generic", f_19277_.m_5446_()); }
}
