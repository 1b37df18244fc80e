// Stand-in for Forge's net.minecraftforge.client.event.RenderLivingEvent.
package net.minecraftforge.client.event;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/**
 * Holds only the entity; Forge's event also carries renderer, pose stack, buffers and partial
 * tick.
 */
public abstract class RenderLivingEvent<T extends LivingEntity, M extends EntityModel<T>> extends Event {
    private final T entity;

    protected RenderLivingEvent(T entity) { this.entity = entity; }
    public T getEntity() { return entity; }

    @Cancelable
    public static class Pre<T extends LivingEntity, M extends EntityModel<T>> extends RenderLivingEvent<T, M> {
        public Pre(T entity) { super(entity); }
    }
}
