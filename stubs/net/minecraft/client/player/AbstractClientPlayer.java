// Stand-in for Minecraft's net.minecraft.client.player.AbstractClientPlayer.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    /**
     * Takes a name where Minecraft takes a GameProfile.
     */
    public AbstractClientPlayer(ClientLevel level, String name) { super(level, name); }
}
