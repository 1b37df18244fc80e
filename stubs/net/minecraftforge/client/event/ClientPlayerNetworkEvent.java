// Stand-in for Forge's net.minecraftforge.client.event.ClientPlayerNetworkEvent.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/**
 * Forge's LoggingOut carries the player and connection; this one carries nothing.
 */
public abstract class ClientPlayerNetworkEvent extends Event {
    public static class LoggingOut extends ClientPlayerNetworkEvent {}
}
