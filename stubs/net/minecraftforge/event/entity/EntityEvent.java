// Stand-in for Forge's net.minecraftforge.event.entity.EntityEvent.
package net.minecraftforge.event.entity;

import net.minecraftforge.eventbus.api.Event;
import net.minecraft.world.entity.Entity;

public class EntityEvent extends Event {
    private final Entity entity;

    public EntityEvent(Entity entity) { this.entity = entity; }

    public Entity getEntity() { return entity; }
}
