/*
 * Keeps a client-side list of bubble and mist particles. The public spawn methods append to it,
 * onTick254 ages and moves the particles at the end of each client tick, and onStage254 draws them
 * as camera-facing textured quads after the particle render stage. Both kinds share one list,
 * which the spawn calls cap, and a particle is dropped once its age reaches its life. Texture
 * slot, alpha and size are worked out from age on every frame, with the seed also feeding mist
 * size and motion, so only position, age and seed change per particle.
 */
package com.weldelio.client.fx;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * 聚变视觉：在 AFTER_PARTICLES 阶段用 Tesselator+billboard 自绘气泡与雾粒子，
 * 逐粒子按存活时间挑选贴图（气泡 4 档、雾 3 档），柔和边缘由贴图 alpha 提供。
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FusionFx {
    private FusionFx() {}
    public static final String EONM256_FX = "EONM256FX";

    // 气泡 4 档
    private static final ResourceLocation[] BUBBLE = {
            new ResourceLocation("echo_of_nothingness", "textures/particle/fusion_bubble_1.png"),
            new ResourceLocation("echo_of_nothingness", "textures/particle/fusion_bubble_2.png"),
            new ResourceLocation("echo_of_nothingness", "textures/particle/fusion_bubble_3.png"),
            new ResourceLocation("echo_of_nothingness", "textures/particle/fusion_bubble_4.png")};
    // 雾 3 档，按存活时间依次使用
    private static final ResourceLocation[] MIST = {
            new ResourceLocation("echo_of_nothingness", "textures/particle/fusion_mist_1.png"),
            new ResourceLocation("echo_of_nothingness", "textures/particle/fusion_mist_2.png"),
            new ResourceLocation("echo_of_nothingness", "textures/particle/fusion_mist_3.png")};
    // 气泡帧序列（每 10 tick 换一帧，贴图槽位）
    private static final int[] BSEQ = {0, 1, 2, 3, 2, 1, 0};
    // 纹理槽：0-3气泡 4-6雾
    private static final int TEXN = 7;

    /** 一个活粒子。px/py/pz 是连续世界坐标。 */
    private static final class Entry254 {
        final boolean mist; // false=气泡 true=雾
        final int life;     // 存活 tick 上限
        final int seed;     // 逐粒子种子：雾的升速、抖动相位与大小
        double px, py, pz;  // 世界坐标（连续）
        int age;            // 已活 tick

        Entry254(boolean mist, double x, double y, double z) {
            this.mist = mist; px = x; py = y; pz = z;
            this.life = mist ? 200 : 70; // 雾存活≈10s，气泡飞一下即逝
            // The seed drives mist rise speed through seed % 7, sway phase through age + seed, and
            // base size through seed % 5; bubbles draw one but never read it.
            this.seed = RND.m_188503_(10000);
        }
    }

    /**
     * Kept in insertion order, so index 0 is the oldest particle and is the one the caps in bubble
     * and mist254 drop.
     */
    private static final List<Entry254> LIVE = new ArrayList<>();
    private static final RandomSource RND = RandomSource.m_216327_();

    // ===== 公开生成入口 =====

    /** 单颗气泡。 */
    public static void bubble(double x, double y, double z) {
        // The cap also counts mist, since both kinds share LIVE. The check is > 420 before adding,
        // so the list can hold 421 entries after a bubble spawn.
        if (LIVE.size() > 420) LIVE.remove(0); // 容量上限：超出时丢弃最旧的粒子
        LIVE.add(new Entry254(false, x, y, z));
    }

    /** 单颗雾粒子。雾存活≈10s 积得最多，必须封顶。 */
    public static void mist254(double x, double y, double z) {
        if (LIVE.size() > 700) LIVE.remove(0);
        LIVE.add(new Entry254(true, x, y, z));
    }

    /** 一束三颗雾粒子，水平散布在 radius 范围内。 */
    public static void mistBurst(double x, double y, double z, float radius) {
        for (int i = 0; i < 3; i++) {
            // Offsets are (random - 0.5) * radius * 1.6, so with radius 1 each mist particle lands
            // within ±0.8 blocks on x and z.
            mist254(x + (RND.m_188500_() - 0.5) * radius * 1.6,
                    y + RND.m_188500_() * 0.7, // 高度跨 y→y+0.7
                    z + (RND.m_188500_() - 0.5) * radius * 1.6);
        }
    }

    // ===== 生命周期 =====

    @SubscribeEvent
    public static void onTick254(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        // Iterates backwards so that remove(i) only shifts entries already visited and none are
        // skipped.
        for (int i = LIVE.size() - 1; i >= 0; i--) {
            Entry254 t = LIVE.get(i);
            // Age is incremented before the check, so a bubble with life 70 is removed on the tick
            // it reaches 70 and is drawn with ages up to 69.
            if (++t.age >= t.life) { LIVE.remove(i); continue; }
            if (t.mist) { // 雾：缓升 + 细抖
                // Rise per tick is 0.016 plus 0.0016 per step of seed % 7, which gives 0.016 to
                // 0.0256; x and z then sway on a sine and a cosine of different frequency, each
                // with amplitude 0.004.
                t.py += 0.016 + (t.seed % 7) * 0.0016;
                t.px += Math.sin((t.age + t.seed) * 0.08) * 0.004;
                t.pz += Math.cos((t.age + t.seed) * 0.07) * 0.004;
            }
        }
    }

    private static int texOf(Entry254 t) {
        if (!t.mist) { int s = t.age / 10; return BSEQ[Math.min(BSEQ.length - 1, s)]; }
        // Mist uses slot 4 for ages 0–59, slot 5 for ages 60–119 and slot 6 from 120; for example,
        // age 130 gives min(2, 2) = 2 and so slot 6.
        return 4 + Math.min(2, t.age / 60); // 雾每 60 tick 换下一档贴图
    }

    private static float alphaOf(Entry254 t) {
        // Bubbles hold 0.88 until age 60, then fade linearly over their last 10 ticks: age 65
        // gives 0.88 * 5 / 10 = 0.44. Mist holds 0.62 until 30 ticks before its end: age 185 of
        // 200 gives 0.62 * 15 / 30 = 0.31.
        if (!t.mist) return t.age < 60 ? 0.88f : Math.max(0f, 0.88f * (t.life - t.age) / 10f);
        return t.age < t.life - 30 ? 0.62f : Math.max(0f, 0.62f * (t.life - t.age) / 30f);
    }

    private static float sizeOf(Entry254 t) {
        if (!t.mist) return 0.30f; // 气泡尺寸固定
        // Base half-size runs from 0.42 (seed % 5 = 0) to 0.52 (seed % 5 = 4); with seed % 5 = 3
        // at age 100 of 200, the size is 0.495 * 1.25 ≈ 0.62.
        float base = 0.42f + (t.seed % 5) * 0.025f; // 逐粒子的底大小（雾云不齐）
        return base * (1.0f + 0.5f * Mth.m_14036_((float) t.age / t.life, 0f, 1f)); // 随龄扩大至 1.5 倍
    }

    // ===== 渲染：AFTER_PARTICLES 自绘 billboard =====

    @SubscribeEvent
    public static void onStage254(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        // Returning here leaves render state untouched when there is nothing to draw.
        if (LIVE.isEmpty()) return;

        Camera cam = e.getCamera();
        Vec3 camPos = cam.m_90583_();
        PoseStack pose = e.getPoseStack();
        Tesselator tess = Tesselator.m_85913_();

        // One pass per texture slot, because the shader texture is bound once per batch; each pass
        // rescans the whole of LIVE.
        for (int tex = 0; tex < TEXN; tex++) {
            // 按纹理分组，逐组一次绘制
            java.util.List<Entry254> grp = new java.util.ArrayList<>();
            for (int i = 0; i < LIVE.size(); i++) {
                Entry254 t = LIVE.get(i);
                if (texOf(t) == tex) grp.add(t);
            }
            if (grp.isEmpty()) continue;
            // 按到相机距离排序（远→近），半透明叠加时次序正确
            grp.sort((a, b) -> Double.compare(dsq(b, camPos), dsq(a, camPos)));

            RenderSystem.setShader(GameRenderer::m_172835_);
            RenderSystem.setShaderTexture(0, tex < 4 ? BUBBLE[tex] : MIST[tex - 4]);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            // 半透明叠混，不写深度
            RenderSystem.depthMask(false);
            RenderSystem.disableCull();
            BufferBuilder buf = tess.m_85915_();
            buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85820_);

            for (int gi = 0; gi < grp.size(); gi++) {
                Entry254 t = grp.get(gi);
                float a = alphaOf(t);
                // Each drawn particle emits exactly four vertices, so skipping a particle whole
                // keeps the QUADS buffer aligned.
                if (a <= 0.02f) continue; // alpha 快归零者不出顶点
                float s = sizeOf(t);
                pose.m_85836_();
                // The position is made camera-relative here, and the camera rotation is then
                // applied so that a quad laid in the local x-y plane faces the viewer.
                pose.m_85837_(t.px - camPos.f_82479_, t.py - camPos.f_82480_, t.pz - camPos.f_82481_);
                pose.m_252781_(cam.m_253121_()); // billboard 朝向相机
                Matrix4f m = pose.m_85850_().m_252922_();
                // Each vertex writes position, colour (white, tinted only by alpha), texture
                // coordinate and light, in that order; the order has to match the vertex format
                // passed when the buffer was started. v is 1 at the bottom corners, so the texture
                // is not flipped.
                buf.m_252986_(m, -s, -s, 0f).m_85950_(1f, 1f, 1f, a).m_7421_(0f, 1f).m_85969_(LightTexture.f_173040_).m_5752_();
                buf.m_252986_(m,  s, -s, 0f).m_85950_(1f, 1f, 1f, a).m_7421_(1f, 1f).m_85969_(LightTexture.f_173040_).m_5752_();
                buf.m_252986_(m,  s,  s, 0f).m_85950_(1f, 1f, 1f, a).m_7421_(1f, 0f).m_85969_(LightTexture.f_173040_).m_5752_();
                buf.m_252986_(m, -s,  s, 0f).m_85950_(1f, 1f, 1f, a).m_7421_(0f, 0f).m_85969_(LightTexture.f_173040_).m_5752_();
                pose.m_85849_();
            }
            // 整组粒子一次提交绘制
            BufferUploader.m_231202_(buf.m_231175_());
            // Depth writes, culling and blending are reset after every group, so each pass starts
            // from the same state and later renderers find it restored.
            RenderSystem.depthMask(true);
            RenderSystem.enableCull();
            RenderSystem.disableBlend();
        }
    }

    /** 粒子到相机的距离平方 */
    private static double dsq(Entry254 t, Vec3 cam) {
        double dx = t.px - cam.f_82479_, dy = t.py - cam.f_82480_, dz = t.pz - cam.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }
}
