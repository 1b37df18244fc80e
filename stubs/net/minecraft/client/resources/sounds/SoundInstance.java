// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SoundInstance.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
    double m_7772_();
    double m_7780_();
    double m_7778_();
}
