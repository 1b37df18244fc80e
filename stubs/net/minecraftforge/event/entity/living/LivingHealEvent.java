// Stand-in for Forge's net.minecraftforge.event.entity.living.LivingHealEvent.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class LivingHealEvent extends LivingEvent {
    /**
     * Forge's event also carries a settable heal amount.
     */
    public LivingHealEvent(LivingEntity entity) { super(entity); }
}
