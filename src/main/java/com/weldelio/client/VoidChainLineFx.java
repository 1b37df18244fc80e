/*
 * Keeps short-lived line segments and draws each at the AFTER_ENTITIES stage as a thin
 * camera-facing quad tinted (0.72, 0.30, 1.0) whose alpha fades over 8 ticks. add stamps each
 * segment with the value of m_46467_ on the client level; the render handler compares that with
 * the current value, removing expired entries from the shared LINES list while drawing the rest
 * into one buffer that it flushes only when a quad was written.
 */
package com.weldelio.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VoidChainLineFx {
    /**
     * Lifetime in level ticks; WIDTH is the half-width of each quad in blocks.
     */
    private static final int LIFE_TICKS = 8;
    private static final double WIDTH = 0.035D;
    private static final List<Line> LINES = new ArrayList<>();

    private VoidChainLineFx() {
    }

    /**
     * Records nothing when no client level is loaded; endpoints are kept as given, in world
     * coordinates.
     */
    public static void add(double x1, double y1, double z1, double x2, double y2, double z2) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }
        LINES.add(new Line(x1, y1, z1, x2, y2, z2, minecraft.f_91073_.m_46467_()));
    }

    /** Draws the active lines; lines are dropped once they are {@link #LIFE_TICKS} old. */
    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || LINES.isEmpty()) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }
        long now = minecraft.f_91073_.m_46467_();
        Vec3 camera = event.getCamera().m_90583_();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110502_());
        boolean drew = false;

        poseStack.m_85836_();
        // Translating by -camera lets drawLine write world-space positions; m_85836_ and m_85849_
        // bracket this translation.
        poseStack.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Iterator<Line> iterator = LINES.iterator();
        while (iterator.hasNext()) {
            Line line = iterator.next();
            float age = (float) (now - line.tick);
            // Age counts whole level ticks, so the fade steps once per tick rather than per frame;
            // lines aged 8 or more are removed before they are drawn.
            if (age >= LIFE_TICKS) {
                iterator.remove();
                continue;
            }
            if (drawLine(consumer, matrix, camera, line, age)) {
                drew = true;
            }
        }
        poseStack.m_85849_();
        if (drew) {
            buffers.m_109912_(RenderType.m_110502_());
        }
    }

    /**
     * Offsets both endpoints along the unit cross product of the line direction and the
     * camera-to-midpoint vector, which is perpendicular to both, so the quad faces the viewer.
     * Returns false without writing when the segment is shorter than 0.0001 or the camera lies on
     * the line's axis, where the cross product vanishes.
     */
    private static boolean drawLine(VertexConsumer consumer, Matrix4f matrix, Vec3 camera, Line line, float age) {
        double dx = line.x2 - line.x1;
        double dy = line.y2 - line.y1;
        double dz = line.z2 - line.z1;
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (length < 0.0001D) {
            return false;
        }
        dx /= length;
        dy /= length;
        dz /= length;
        double mx = (line.x1 + line.x2) * 0.5D - camera.f_82479_;
        double my = (line.y1 + line.y2) * 0.5D - camera.f_82480_;
        double mz = (line.z1 + line.z2) * 0.5D - camera.f_82481_;
        double sx = dy * mz - dz * my;
        double sy = dz * mx - dx * mz;
        double sz = dx * my - dy * mx;
        double sideLength = Math.sqrt(sx * sx + sy * sy + sz * sz);
        if (sideLength < 0.000001D) {
            return false;
        }
        sx /= sideLength;
        sy /= sideLength;
        sz /= sideLength;
        sx *= WIDTH;
        sy *= WIDTH;
        sz *= WIDTH;

        // Alpha falls linearly from 0.9: age 2 gives fade 0.75 and alpha 0.675.
        float fade = 1.0F - Math.min(1.0F, age / (float) LIFE_TICKS);
        float alpha = 0.9F * fade;
        float r = 0.72F;
        float g = 0.30F;
        float b = 1.00F;

        float p1x = (float) (line.x1 + sx);
        float p1y = (float) (line.y1 + sy);
        float p1z = (float) (line.z1 + sz);
        float p2x = (float) (line.x1 - sx);
        float p2y = (float) (line.y1 - sy);
        float p2z = (float) (line.z1 - sz);
        float p3x = (float) (line.x2 - sx);
        float p3y = (float) (line.y2 - sy);
        float p3z = (float) (line.z2 - sz);
        float p4x = (float) (line.x2 + sx);
        float p4y = (float) (line.y2 + sy);
        float p4z = (float) (line.z2 + sz);

        // The quad is written twice, the second time in reverse vertex order, so both windings are
        // present and it shows from either side.
        consumer.m_252986_(matrix, p1x, p1y, p1z).m_85950_(r, g, b, alpha).m_5752_();
        consumer.m_252986_(matrix, p2x, p2y, p2z).m_85950_(r, g, b, alpha).m_5752_();
        consumer.m_252986_(matrix, p3x, p3y, p3z).m_85950_(r, g, b, alpha).m_5752_();
        consumer.m_252986_(matrix, p4x, p4y, p4z).m_85950_(r, g, b, alpha).m_5752_();
        consumer.m_252986_(matrix, p4x, p4y, p4z).m_85950_(r, g, b, alpha).m_5752_();
        consumer.m_252986_(matrix, p3x, p3y, p3z).m_85950_(r, g, b, alpha).m_5752_();
        consumer.m_252986_(matrix, p2x, p2y, p2z).m_85950_(r, g, b, alpha).m_5752_();
        consumer.m_252986_(matrix, p1x, p1y, p1z).m_85950_(r, g, b, alpha).m_5752_();
        return true;
    }

    /**
     * Immutable segment endpoints plus the level tick value at which add stored it.
     */
    private static final class Line {
        final double x1;
        final double y1;
        final double z1;
        final double x2;
        final double y2;
        final double z2;
        final long tick;
        Line(double x1, double y1, double z1, double x2, double y2, double z2, long tick) {
            this.x1 = x1;
            this.y1 = y1;
            this.z1 = z1;
            this.x2 = x2;
            this.y2 = y2;
            this.z2 = z2;
            this.tick = tick;
        }
    }
}
