// Stand-in for Minecraft's net.minecraft.world.BossEvent.
package net.minecraft.world;

import java.util.UUID;
import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    private final UUID id;
    protected Component name;
    protected float progress = 1;
    protected BossBarColor color;
    protected BossBarOverlay overlay;

    public BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        this.id = id; this.name = name; this.color = color; this.overlay = overlay;
    }

    public void m_6456_(Component name) { this.name = name; }

    public void m_142711_(float progress) { this.progress = progress; }

    /**
     * Minecraft's boss bars offer more colors and notched overlays than these.
     */
    public enum BossBarColor { PURPLE, RED }

    public enum BossBarOverlay { PROGRESS, NOTCHED_10 }
}
