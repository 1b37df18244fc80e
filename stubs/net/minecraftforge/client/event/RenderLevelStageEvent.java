// Stand-in for Forge's net.minecraftforge.client.event.RenderLevelStageEvent.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraftforge.eventbus.api.Event;

public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final PoseStack poseStack;
    private final float partialTick;
    private final Camera camera;

    public RenderLevelStageEvent(Stage stage, PoseStack poseStack, float partialTick, Camera camera) { this.stage = stage; this.poseStack = poseStack; this.partialTick = partialTick; this.camera = camera; }
    public Stage getStage() { return stage; }
    public PoseStack getPoseStack() { return poseStack; }
    public float getPartialTick() { return partialTick; }
    public Camera getCamera() { return camera; }

    /**
     * Only three stages here; Forge's Stage has others too, such as AFTER_SKY and AFTER_WEATHER.
     */
    public static class Stage {
        public static final Stage AFTER_ENTITIES = new Stage();
        public static final Stage AFTER_PARTICLES = new Stage();
        public static final Stage AFTER_TRANSLUCENT_BLOCKS = new Stage();
    }
}
