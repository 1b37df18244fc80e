// Stand-in for Forge's net.minecraftforge.event.entity.living.LivingKnockBackEvent.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class LivingKnockBackEvent extends LivingEvent {
    /**
     * Write-only here; Forge also has getStrength and ratio accessors.
     */
    private float strength;

    public LivingKnockBackEvent(LivingEntity entity, float strength) { super(entity); this.strength = strength; }

    public void setStrength(float strength) { this.strength = strength; }
}
