/*
 * Draws short-lived beam shots and per-owner charging lasers as flat, camera-facing ribbons after
 * entities render. add() queues shot polylines stamped with the level's m_46467_ value.
 * markCharging stores one snapshot per owner UUID, stamped with wall-clock milliseconds. Both
 * collections are static state shared by these entry points, the render handler and clearAll. On
 * each AFTER_ENTITIES stage the handler drops expired entries, turns every remaining segment into
 * a quad through drawSegment, and ends the buffer batch only when something was written.
 */
package com.weldelio.client;

import com.weldelio.entity.SkycleaverPhantom;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Рисует луч Скайклива.
 *
 * Текстура берётся через {@link #TRAIL_TEX} — чёрно-белая лента
 * assets/echo_of_nothingness/textures/entity/eon_trail_white208.png
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SkycleaverBeamFx {
    public static final String EONM790 = "EONM790BEAM";

    // ── поведение ─
    private static final int    LIFE_TICKS           = 12;
    /**
     * Width ramps up over this many ticks, and after this age the shot's alpha also drops by a
     * quarter.
     */
    private static final int    BURST_TICKS          = 4;
    private static final double MAIN_HALF_W          = 0.30;
    /**
     * Segment i gets a half-width of mainW * 0.86^i, floored at 0.012. With mainW at 0.30, segment
     * 3 is about 0.191.
     */
    private static final double HOP_SHRINK           = 0.86;

    // ── зарядка ──
    private static final double CHARGE_HALF_W_START  = 0.22;   // толщина в начале зарядки
    private static final double CHARGE_HALF_W_END    = 0.018;  // тонкая "иголка" в конце
    private static final float  CHARGE_ALPHA_START   = 0.28f;  // полупрозрачно
    private static final float  CHARGE_ALPHA_END     = 0.92f;  // почти непрозрачно
    private static final long   CHARGE_STALE_MS      = 150;    // сколько живёт кадр зарядки после последнего вызова markCharging

    // ── цвет (фиолетовый оттенок) ─────────────
    private static final float R = 0.72f, G = 0.36f, B = 1.0f;

    /** Чёрно-белая лента с прозрачностью; цвет задаётся вершинами. */
    private static final ResourceLocation TRAIL_TEX =
            new ResourceLocation("echo_of_nothingness", "textures/entity/eon_trail_white208.png");

    /**
     * The same RenderType is used to fetch the vertex consumer and to end its batch at the end of
     * the render handler.
     */
    private static RenderType beamType() {
        return RenderType.m_234338_(TRAIL_TEX);
    }

    private static final List<Beam>                      BEAMS   = new ArrayList<>();
    /**
     * Entries are keyed by owner UUID, so each owner has at most one charge, and a later
     * markCharging call replaces the earlier one.
     */
    private static final Map<java.util.UUID, Charge>     CHARGES = new ConcurrentHashMap<>();

    private SkycleaverBeamFx() {}

    /**
     * Holds one shot: its copied point list and the m_46467_ value at the moment add() ran. The
     * render handler measures the shot's age from that value.
     */
    private static final class Beam {
        final List<Vec3> path;
        final long tick;
        Beam(List<Vec3> path, long tick) { this.path = path; this.tick = tick; }
    }

    /** Кадр зарядки одного скайклива (рисуем, пока свежий). */
    private static final class Charge {
        final Vec3 from, to;
        final float progress;
        final long ms;
        Charge(Vec3 from, Vec3 to, float progress, long ms) { this.from = from; this.to = to; this.progress = progress; this.ms = ms; }
    }

    /** Добавляет выстрел по пути из двух и более точек. */
    public static void add(List<Vec3> path) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || path == null || path.size() < 2) return;
        // Calls with no level or fewer than two points are dropped. The list is copied, so later
        // changes by the caller do not alter the queued shot.
        BEAMS.add(new Beam(new ArrayList<>(path), mc.f_91073_.m_46467_()));
    }

    /**
     * Зарядка — отметка прицеливания {@code owner} по {@code target}, progress 0..1.
     * В AFTER_ENTITIES рисуется тонкий лазер, пока отметка свежее {@link #CHARGE_STALE_MS}.
     */
    public static void markCharging(SkycleaverPhantom owner, Entity target, float progress) {
        if (owner == null || target == null) return;
        // Both endpoints are captured now, so the laser keeps showing the positions from the
        // latest call until it goes stale.
        Vec3 from = owner.eonBeamMuzzle();
        Vec3 to   = target.m_146892_();
        CHARGES.put(owner.m_20148_(), new Charge(from, to, progress, System.currentTimeMillis()));
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        // When nothing is queued, this returns before touching the pose stack or the buffers.
        if (BEAMS.isEmpty() && CHARGES.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        long now = mc.f_91073_.m_46467_();
        Vec3 cam = event.getCamera().m_90583_();

        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        RenderType type = beamType();
        VertexConsumer vc = buffers.m_6299_(type);
        boolean any = false;

        pose.m_85836_();
        // Vertices are given in world coordinates, so translating by the negated camera position
        // makes them camera-relative. The matching pop comes after both loops.
        pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        Matrix4f mat = pose.m_85850_().m_252922_();

        // ── выстрелы ──
        Iterator<Beam> it = BEAMS.iterator();
        while (it.hasNext()) {
            Beam b = it.next();
            float a = (float)(now - b.tick);
            // Entries are removed through the iterator, which avoids a
            // ConcurrentModificationException while walking the ArrayList.
            if (a >= LIFE_TICKS) { it.remove(); continue; }
            float life = 1.0f - Math.min(1.0f, a / LIFE_TICKS);
            // burst is 0.25 at age 0 and reaches 1 at age 3, so mainW grows from 0.30 * 0.475 ≈
            // 0.143 to 0.30.
            float burst = Math.min(1.0f, (a + 1.0f) / BURST_TICKS);
            float mainW = (float)(MAIN_HALF_W * (0.3f + 0.7f * burst));
            if (drawPolyline(vc, mat, cam, b.path, mainW, life, a)) any = true;
        }

        // ── зарядка (одиночный отрезок, по вызовам markCharging) ──
        long nowMs = System.currentTimeMillis();
        java.util.Iterator<java.util.Map.Entry<java.util.UUID, Charge>> cit = CHARGES.entrySet().iterator();
        while (cit.hasNext()) {
            Charge c = cit.next().getValue();
            if (nowMs - c.ms > CHARGE_STALE_MS) { cit.remove(); continue; }
            float p = Math.max(0f, Math.min(1f, c.progress));
            // Width and alpha blend linearly by the clamped progress. For example, p = 0.5 gives a
            // half-width of 0.119 and an alpha of 0.60, so the laser thins and firms up as
            // charging completes.
            float w = (float)(CHARGE_HALF_W_START + (CHARGE_HALF_W_END - CHARGE_HALF_W_START) * p);
            float a = CHARGE_ALPHA_START + (CHARGE_ALPHA_END - CHARGE_ALPHA_START) * p;
            if (drawSegment(vc, mat, cam, c.from, c.to, w, a)) any = true;
        }

        pose.m_85849_();
        // m_109912_ is called only when at least one quad was written this frame.
        if (any) buffers.m_109912_(type);
    }

    // каждый следующий отрезок пути уже предыдущего
    private static boolean drawPolyline(VertexConsumer vc, Matrix4f mat, Vec3 cam,
                                        List<Vec3> path, float mainHalfW, float life, float age) {
        if (path.size() < 2) return false;
        boolean any = false;
        // Returns true if any segment was drawn. A zero-length or edge-on segment is skipped
        // without stopping the rest.
        int n = path.size() - 1;
        for (int i = 0; i < n; i++) {
            Vec3 a = path.get(i);
            Vec3 b = path.get(i + 1);
            float halfW = (float)Math.max(0.012, mainHalfW * Math.pow(HOP_SHRINK, i));
            // At age 6 with LIFE_TICKS of 12, life is 0.5, so alpha is 0.95 * 0.5 * 0.75 ≈ 0.36.
            float alpha = 0.95f * life;
            if (age > BURST_TICKS) alpha *= 0.75f;
            if (drawSegment(vc, mat, cam, a, b, halfW, alpha)) any = true;
        }
        return any;
    }

    private static boolean drawSegment(VertexConsumer vc, Matrix4f mat, Vec3 cam,
                                       Vec3 a, Vec3 b, float halfW, float alpha) {
        double dx = b.f_82479_ - a.f_82479_, dy = b.f_82480_ - a.f_82480_, dz = b.f_82481_ - a.f_82481_;
        double dl = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A near-zero segment has no direction to normalise, so nothing is drawn for it.
        if (dl < 1.0E-4) return false;
        dx /= dl; dy /= dl; dz /= dl;
        double toMidX = (a.f_82479_ + b.f_82479_) * 0.5 - cam.f_82479_;
        double toMidY = (a.f_82480_ + b.f_82480_) * 0.5 - cam.f_82480_;
        double toMidZ = (a.f_82481_ + b.f_82481_) * 0.5 - cam.f_82481_;
        // The side vector is the segment direction crossed with (midpoint - camera). It is
        // perpendicular to both, so the ribbon's face turns toward the viewer.
        double sx = dy * toMidZ - dz * toMidY, sy = dz * toMidX - dx * toMidZ, sz = dx * toMidY - dy * toMidX;
        double sl = Math.sqrt(sx * sx + sy * sy + sz * sz);
        // When the camera looks almost straight along the segment, the cross product vanishes and
        // leaves no width direction, so the segment is skipped.
        if (sl < 1.0E-6) return false;
        sx = sx / sl * halfW; sy = sy / sl * halfW; sz = sz / sl * halfW;

        // The corners a+s, a−s, b−s and b+s trace the quad's outline in order. The texture's v
        // coordinate is 0 at the a end and 1 at the b end.
        float ax = (float)(a.f_82479_ + sx), ay = (float)(a.f_82480_ + sy), az = (float)(a.f_82481_ + sz);
        float cx = (float)(a.f_82479_ - sx), cy = (float)(a.f_82480_ - sy), cz = (float)(a.f_82481_ - sz);
        float ex = (float)(b.f_82479_ - sx), ey = (float)(b.f_82480_ - sy), ez = (float)(b.f_82481_ - sz);
        float fx = (float)(b.f_82479_ + sx), fy = (float)(b.f_82480_ + sy), fz = (float)(b.f_82481_ + sz);

        // Eight vertices make the same quad twice with opposite winding, so it shows from both
        // sides. Fixed full-bright light on every vertex keeps the beam independent of world
        // lighting.
        vc.m_252986_(mat, ax, ay, az).m_85950_(R, G, B, alpha).m_7421_(0,0).m_86008_(OverlayTexture.f_118083_).m_85969_(LightTexture.f_173040_).m_5601_(0,1,0).m_5752_();
        vc.m_252986_(mat, cx, cy, cz).m_85950_(R, G, B, alpha).m_7421_(0.5f,0).m_86008_(OverlayTexture.f_118083_).m_85969_(LightTexture.f_173040_).m_5601_(0,1,0).m_5752_();
        vc.m_252986_(mat, ex, ey, ez).m_85950_(R, G, B, alpha).m_7421_(0.5f,1).m_86008_(OverlayTexture.f_118083_).m_85969_(LightTexture.f_173040_).m_5601_(0,1,0).m_5752_();
        vc.m_252986_(mat, fx, fy, fz).m_85950_(R, G, B, alpha).m_7421_(1,1).m_86008_(OverlayTexture.f_118083_).m_85969_(LightTexture.f_173040_).m_5601_(0,1,0).m_5752_();
        vc.m_252986_(mat, fx, fy, fz).m_85950_(R, G, B, alpha).m_7421_(1,1).m_86008_(OverlayTexture.f_118083_).m_85969_(LightTexture.f_173040_).m_5601_(0,1,0).m_5752_();
        vc.m_252986_(mat, ex, ey, ez).m_85950_(R, G, B, alpha).m_7421_(0.5f,1).m_86008_(OverlayTexture.f_118083_).m_85969_(LightTexture.f_173040_).m_5601_(0,1,0).m_5752_();
        vc.m_252986_(mat, cx, cy, cz).m_85950_(R, G, B, alpha).m_7421_(0.5f,0).m_86008_(OverlayTexture.f_118083_).m_85969_(LightTexture.f_173040_).m_5601_(0,1,0).m_5752_();
        vc.m_252986_(mat, ax, ay, az).m_85950_(R, G, B, alpha).m_7421_(0,0).m_86008_(OverlayTexture.f_118083_).m_85969_(LightTexture.f_173040_).m_5601_(0,1,0).m_5752_();
        return true;
    }

    /**
     * Empties both the shot list and the charge map in one call.
     */
    public static void clearAll() { BEAMS.clear(); CHARGES.clear(); }
}
