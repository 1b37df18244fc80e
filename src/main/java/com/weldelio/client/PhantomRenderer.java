/*
 * Draws every phantom tracked in PhantomClientState as a full-bright zombie model once per frame
 * after translucent blocks, and wipes that state on level unload. A single Zombie dummy and
 * ZombieModel are built lazily on the first frame that has phantoms and dropped on unload, since
 * the dummy is created against the current level. Each entry is placed relative to the camera and
 * posed from its yaw and from an animation tick taken from wall-clock time. All entries are drawn
 * into one buffer that is ended once after the loop.
 */
package com.weldelio.client;

import com.weldelio.util.EonLog;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ZombieModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PhantomRenderer {

    private static final ResourceLocation TEX =
            new ResourceLocation("textures/entity/zombie/zombie.png");
    private static final RenderType TYPE = RenderType.m_110458_(TEX);

    private static ZombieModel<Zombie> model;
    private static Zombie dummy;
    /**
     * Fixed at class load; the milliseconds elapsed since then drive the model's animation tick.
     */
    private static final long START_MS = System.currentTimeMillis();

    private PhantomRenderer() {}

    @SubscribeEvent
    public static void onUnload(LevelEvent.Unload event) {
        // Only levels for which m_5776_ is true reset state; the next frame with phantoms rebuilds
        // the model and dummy against the new level.
        if (event.getLevel().m_5776_()) {
            PhantomClientState.clear();
            dummy = null;
            model = null;
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent ev) {
        // The event fires for several stages per frame, and drawing at this one only keeps each
        // phantom from being rendered more than once per frame.
        if (ev.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || PhantomClientState.all().isEmpty()) return;

        // Built on first use and kept until unload, so the model is not rebuilt every frame.
        if (model == null)
            model = new ZombieModel<>(mc.m_167973_().m_171103_(ModelLayers.f_171223_));
        if (dummy == null) {
            dummy = new Zombie(EntityType.f_20501_, mc.f_91073_);
            dummy.m_21557_(true);
        }

        Vec3 cam = ev.getCamera().m_90583_();
        PoseStack ps = ev.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        // Packed light 0x00F000F0 puts both block and sky light at the maximum of 15 (0xF0 is 15
        // shifted left by 4), so phantoms ignore world lighting.
        int light = 0x00F000F0;

        for (Map.Entry<UUID, PhantomClientState.Entry> en : PhantomClientState.all().entrySet()) {
            PhantomClientState.Entry e = en.getValue();
            // Each phantom gets its own pushed pose, and the pop in finally keeps the stack
            // balanced even when drawing throws.
            ps.m_85836_();
            try {
                dummy.m_6034_(e.x, e.y, e.z);
                dummy.m_146922_(e.yaw);
                // These four fields all take the same yaw, overwriting whatever the previous entry
                // left on the shared dummy.
                dummy.f_20883_ = e.yaw;
                dummy.f_20884_ = e.yaw;
                dummy.f_20885_ = e.yaw;
                dummy.f_20886_ = e.yaw;
                // One tick is 50 ms: 1234 ms since START_MS gives tick 24.
                dummy.f_19797_ = (int) ((System.currentTimeMillis() - START_MS) / 50L);
                // Subtracting the camera position places the model at its world spot within the
                // camera-relative pose stack.
                double rx = e.x - cam.f_82479_;
                double ry = e.y - cam.f_82480_;
                double rz = e.z - cam.f_82481_;
                ps.m_85837_(rx, ry, rz);
                // The rotation of 180 - yaw, the -1, -1, 1 scaling and the 1.5 shift together
                // orient the model to the stored yaw and stand it on e.y; yaw 0 gives a 180-degree
                // turn.
                ps.m_252781_(Axis.f_252436_.m_252977_(180.0F - e.yaw));
                ps.m_85841_(-1.0F, -1.0F, 1.0F);
                ps.m_85837_(0.0D, -1.5D, 0.0D);
                // Only the age argument carries the tick; limb swing and head angles are passed as
                // zero, so the pose depends on time alone.
                model.m_6973_(dummy, 0.0F, 0.0F, dummy.f_19797_, 0.0F, 0.0F);
                // Colour and alpha multipliers are all 1.0, so the texture is drawn unchanged.
                model.m_7695_(ps, buffers.m_6299_(TYPE), light, OverlayTexture.f_118083_,
                        1.0F, 1.0F, 1.0F, 1.0F);
            } catch (Exception ex) {
                // A failure on one entry is handed to EonLog.swallow, and the loop goes on to the
                // next phantom.
                EonLog.swallow("PhantomRenderer#render", ex);
            } finally {
                ps.m_85849_();
            }
        }
        // Called once with TYPE after every entry has been queued, so all phantoms share one batch
        // per frame.
        buffers.m_109912_(TYPE);
    }
}
