// Stand-in for Forge's net.minecraftforge.client.event.sound.PlaySoundEvent.
package net.minecraftforge.client.event.sound;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraftforge.eventbus.api.Event;

/**
 * The sound can't be replaced; Forge's event has setSound and getOriginalSound.
 */
public class PlaySoundEvent extends Event {
    private final String name;
    private final SoundInstance sound;

    public PlaySoundEvent(String name, SoundInstance sound) { this.name = name; this.sound = sound; }
    public String getName() { return name; }
    public SoundInstance getSound() { return sound; }
}
