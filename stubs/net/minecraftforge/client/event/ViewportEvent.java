// Stand-in for Forge's net.minecraftforge.client.event.ViewportEvent.
package net.minecraftforge.client.event;

import net.minecraft.client.Camera;
import net.minecraftforge.eventbus.api.Event;

public abstract class ViewportEvent extends Event {
    private final Camera camera;
    private final double partialTick;

    /**
     * No GameRenderer is held, unlike Forge's ViewportEvent, which also exposes getRenderer.
     */
    protected ViewportEvent(Camera camera, double partialTick) { this.camera = camera; this.partialTick = partialTick; }
    public Camera getCamera() { return camera; }
    public double getPartialTick() { return partialTick; }

    public static class ComputeFogColor extends ViewportEvent {
        private float red, green, blue;

        public ComputeFogColor(Camera camera, double partialTick, float red, float green, float blue) { super(camera, partialTick); this.red = red; this.green = green; this.blue = blue; }
        public float getRed() { return red; }
        public float getGreen() { return green; }
        public float getBlue() { return blue; }
        public void setRed(float v) { red = v; }
        public void setGreen(float v) { green = v; }
        public void setBlue(float v) { blue = v; }
    }
}
