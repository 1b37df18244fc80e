// Stand-in for Forge's net.minecraftforge.eventbus.api.IEventBus.
package net.minecraftforge.eventbus.api;

import java.io.Serializable;
import java.util.function.Consumer;

public interface IEventBus {
    /** A Class subscribes its static @SubscribeEvent methods, any other object its instance ones. */
    void register(Object target);

    /** The event type is read from the listener's parameter (the listener compiles as a serializable lambda). */
    <T extends Event> void addListener(Listener<T> listener);

    /** Listens for the given event type; the consumer itself is the target that unregister takes. */
    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer);

    /** Removes every listener of a target given to register or addListener. */
    void unregister(Object target);

    /** Calls the listeners of the event's class and superclasses by priority; true when the event ends canceled. */
    boolean post(Event event);

    /** Consumer whose lambdas are serializable, so the bus can read the parameter type of a lambda or method reference. */
    interface Listener<T> extends Consumer<T>, Serializable {}
}
