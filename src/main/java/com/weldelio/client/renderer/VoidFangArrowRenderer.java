/*
 * Renders the void fang arrow with a fixed purple tint and draws a fading ribbon trail behind each
 * arrow. Each render call samples the arrow's position, at most once per game tick, into the
 * static TRAILS map keyed by entity UUID. In the AFTER_ENTITIES stage, onRenderLevelStage draws
 * every stored trail as camera-facing quads and removes trails that have no point from the last 20
 * ticks. TRAILS is the only state the render path and the event handler share.
 */
package com.weldelio.client.renderer;

import com.weldelio.entity.VoidFangArrow;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class VoidFangArrowRenderer extends ArrowRenderer<VoidFangArrow> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/entity/projectiles/arrow.png");
    /**
     * Maximum points kept per trail; trails flagged extra keep fewer and are thinner and fainter.
     */
    private static final int TRAIL_MAX_NORMAL = 10;
    private static final int TRAIL_MAX_EXTRA  = 6;
    /**
     * Age in ticks at which a segment has faded out completely and stops being drawn.
     */
    private static final int TRAIL_FADE_TICKS = 20;
    private static final float TRAIL_WIDTH_NORMAL = 0.08F;
    private static final float TRAIL_WIDTH_EXTRA  = 0.048F;
    private static final float TRAIL_ALPHA_NORMAL = 0.45F;
    private static final float TRAIL_ALPHA_EXTRA  = 0.30F;
    /**
     * Entries are added when an arrow renders and removed only by onRenderLevelStage once they are
     * stale.
     */
    private static final Map<UUID, Trail> TRAILS = new HashMap<>();

    public VoidFangArrowRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(VoidFangArrow entity) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(VoidFangArrow entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Any error while sampling is swallowed, so the arrow itself is still drawn.
        try { sample(entity); } catch (Throwable ignored) {}
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    /**
     * Writes each arrow vertex with a fixed colour instead of white, giving the arrow its tint.
     */
    public void m_253099_(Matrix4f matrix, Matrix3f normal, VertexConsumer consumer, int x, int y, int z, float u, float v, int nx, int ny, int nz, int light) {
        consumer.m_252986_(matrix, (float)x, (float)y, (float)z).m_85950_(0.82F, 0.58F, 1.0F, 1.0F).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(normal, (float)nx, (float)ny, (float)nz).m_5752_();
    }

    private static void sample(VoidFangArrow entity) {
        // The extra flag is refreshed on every sample, so the trail follows the arrow's current
        // state.
        Trail trail = TRAILS.computeIfAbsent(entity.m_20148_(), key -> new Trail());
        trail.extra = entity.eonExtra();
        long now = entity.m_9236_().m_46467_();
        TrailPoint last = trail.points.peekLast();
        // Several frames within one game tick add only the first position.
        if (last != null && last.tick == now) return;
        double x = entity.m_20185_(); double y = entity.m_20186_(); double z = entity.m_20189_();
        // Moves under 0.001 blocks (squared 1e-6) add no point, so a stopped arrow's trail ages
        // out.
        if (last != null && last.distanceSqr(x, y, z) < 1.0E-6D) return;
        trail.points.addLast(new TrailPoint(x, y, z, now));
        // Drops the oldest points beyond the cap: an extra arrow keeps its newest 6.
        int max = trail.extra ? TRAIL_MAX_EXTRA : TRAIL_MAX_NORMAL;
        while (trail.points.size() > max) trail.points.removeFirst();
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Only one stage draws trails, and an empty map does no work.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || TRAILS.isEmpty()) return;
        Minecraft minecraft = Minecraft.m_91087_();
        // With no client level there is no game time to age points against.
        if (minecraft.f_91073_ == null) return;
        long now = minecraft.f_91073_.m_46467_();
        Vec3 camera = event.getCamera().m_90583_();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110502_());
        boolean drew = false;
        poseStack.m_85836_();
        // Translating by minus the camera lets the stored world coordinates go straight into the
        // matrix.
        poseStack.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Iterator<Map.Entry<UUID, Trail>> iterator = TRAILS.entrySet().iterator();
        while (iterator.hasNext()) {
            Trail trail = iterator.next().getValue();
            ArrayDeque<TrailPoint> points = trail.points;
            // Points are copied into an array so segments can be indexed by position.
            TrailPoint[] array = points.toArray(new TrailPoint[0]);
            int count = array.length;
            boolean anyVisible = false;
            // Segment i joins points i-1 and i and is aged by its newer end; ages below 0 or above
            // 20 ticks are skipped.
            for (int i = 1; i < count; i++) {
                TrailPoint c = array[i];
                float age = (float)(now - c.tick);
                if (age < 0.0F || age > (float)TRAIL_FADE_TICKS) continue;
                anyVisible = true;
                drew |= drawSegment(consumer, matrix, camera, array[i - 1], c, count, i, age, trail.extra);
            }
            // A trail with at least one drawn segment is kept.
            if (anyVisible && count >= 2) continue;
            boolean allOld = true;
            for (TrailPoint point : points) { if (now - point.tick >= 0L && now - point.tick <= (long)TRAIL_FADE_TICKS) { allOld = false; break; } }
            // Removal happens once no point has an age in 0 to 20 ticks, or when a trail of fewer
            // than two points has only points older than 20 ticks.
            if (allOld || (count < 2 && points.stream().allMatch(p -> now - p.tick > (long)TRAIL_FADE_TICKS))) iterator.remove();
        }
        poseStack.m_85849_();
        // The batch is flushed only if at least one quad was written.
        if (drew) buffers.m_109912_(RenderType.m_110502_());
    }

    private static boolean drawSegment(VertexConsumer consumer, Matrix4f matrix, Vec3 camera, TrailPoint a, TrailPoint c, int count, int index, float age, boolean extra) {
        double dx = c.x - a.x; double dy = c.y - a.y; double dz = c.z - a.z;
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (length < 1.0E-4D) return false;
        dx /= length; dy /= length; dz /= length;
        double mx = (a.x + c.x) * 0.5D - camera.f_82479_;
        double my = (a.y + c.y) * 0.5D - camera.f_82480_;
        double mz = (a.z + c.z) * 0.5D - camera.f_82481_;
        // The side vector is the cross product of the segment direction and the vector from the
        // camera to the midpoint, so the ribbon's face turns toward the camera.
        double sx = dy * mz - dz * my; double sy = dz * mx - dx * mz; double sz = dx * my - dy * mx;
        double sideLength = Math.sqrt(sx * sx + sy * sy + sz * sz);
        // A segment pointing straight at the camera has no usable side vector and is skipped.
        if (sideLength < 1.0E-6D) return false;
        float width = extra ? TRAIL_WIDTH_EXTRA : TRAIL_WIDTH_NORMAL;
        if (count < 2) return false;
        // Each side is offset by width, so a normal trail is 0.16 blocks wide.
        sx = sx / sideLength * width; sy = sy / sideLength * width; sz = sz / sideLength * width;
        // Alpha rises toward the newest point: with 10 points, segment 1 gets along = 1/9 and the
        // last gets 1.
        float along = (float)index / (float)(count - 1);
        // Fade falls linearly with age: at age 5, fade = 1 - 5/20 = 0.75.
        float fade = 1.0F - Math.min(1.0F, age / (float)TRAIL_FADE_TICKS);
        float baseAlpha = extra ? TRAIL_ALPHA_EXTRA : TRAIL_ALPHA_NORMAL;
        float alpha = baseAlpha * along * fade;
        float p1x = (float)(a.x + sx), p1y = (float)(a.y + sy), p1z = (float)(a.z + sz);
        float p2x = (float)(a.x - sx), p2y = (float)(a.y - sy), p2z = (float)(a.z - sz);
        float p3x = (float)(c.x - sx), p3y = (float)(c.y - sy), p3z = (float)(c.z - sz);
        float p4x = (float)(c.x + sx), p4y = (float)(c.y + sy), p4z = (float)(c.z + sz);
        consumer.m_252986_(matrix, p1x, p1y, p1z).m_85950_(0.64F, 0.24F, 1.0F, alpha).m_5752_();
        consumer.m_252986_(matrix, p2x, p2y, p2z).m_85950_(0.64F, 0.24F, 1.0F, alpha).m_5752_();
        consumer.m_252986_(matrix, p3x, p3y, p3z).m_85950_(0.64F, 0.24F, 1.0F, alpha).m_5752_();
        consumer.m_252986_(matrix, p4x, p4y, p4z).m_85950_(0.64F, 0.24F, 1.0F, alpha).m_5752_();
        // The quad is repeated in reverse order, giving it a face in each winding direction.
        consumer.m_252986_(matrix, p4x, p4y, p4z).m_85950_(0.64F, 0.24F, 1.0F, alpha).m_5752_();
        consumer.m_252986_(matrix, p3x, p3y, p3z).m_85950_(0.64F, 0.24F, 1.0F, alpha).m_5752_();
        consumer.m_252986_(matrix, p2x, p2y, p2z).m_85950_(0.64F, 0.24F, 1.0F, alpha).m_5752_();
        consumer.m_252986_(matrix, p1x, p1y, p1z).m_85950_(0.64F, 0.24F, 1.0F, alpha).m_5752_();
        return true;
    }

    /**
     * Points are kept oldest first; extra holds the flag from the most recent sample.
     */
    private static final class Trail { final ArrayDeque<TrailPoint> points = new ArrayDeque<>(); boolean extra; }
    private static final class TrailPoint {
        /**
         * tick is the level's game time when the point was sampled, the same clock
         * onRenderLevelStage ages points against.
         */
        final double x, y, z; final long tick;
        TrailPoint(double x, double y, double z, long tick) { this.x = x; this.y = y; this.z = z; this.tick = tick; }
        double distanceSqr(double px, double py, double pz) { double dx = x - px; double dy = y - py; double dz = z - pz; return dx * dx + dy * dy + dz * dz; }
    }
}
