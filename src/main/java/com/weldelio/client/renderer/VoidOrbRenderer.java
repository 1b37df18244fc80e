/*
 * Draws the orb with an emissive render type at fixed light 15, then paints two ribbon trails from
 * a per-entity list of recent positions. The texture falls back from the glow file to the plain
 * one when the resource manager lacks it. Points are kept in a WeakHashMap keyed by entity and
 * appended at most once per f_19797_ value while eonSt209 reads as zero. They are drawn every
 * frame relative to the interpolated position.
 */
package com.weldelio.client.renderer;

import com.weldelio.client.effect.EonRibbon;
import com.weldelio.client.model.VoidOrbModel;
import com.weldelio.entity.VoidOrb;
import com.weldelio.util.EonLog;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class VoidOrbRenderer extends GeoEntityRenderer<VoidOrb> {

    public VoidOrbRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new VoidOrbModel());
        this.f_114477_ = 0.0F;          // 无阴影
    }

    /**
     * Queries the resource manager on every call. Any exception is logged and counted as missing,
     * which selects the fallback texture.
     */
    private static boolean eonHas(ResourceLocation rl) {
        try {
            return Minecraft.m_91087_().m_91098_().m_213713_(rl).isPresent();
        } catch (Exception ignored) {
            EonLog.swallow("VoidOrbRenderer#2", ignored);
            return false;
        }
    }

    /**
     * Called by getRenderType and getTextureLocation, so the resource lookup in eonHas runs on
     * each of those calls.
     */
    @Override
    @SuppressWarnings("deprecation")
    public ResourceLocation m_5478_(VoidOrb entity) {
        // 纹理资源：优先 _glow205.png，缺失则回退到 void_orb.png（保证视觉不消失）
        return eonHas(EON_TEX) ? EON_TEX : EON_TEX_FB;
    }

    @Override
    public RenderType getRenderType(VoidOrb animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        // 自发光 RenderType
        return EonRibbon.emissive(m_5478_(animatable));
    }

    // 让虚无物体自身就是光源；即使环境中没有方块光照，模型也保持可见
    @Override
    protected int m_6086_(VoidOrb entity, BlockPos pos) {
        return 15;
    }

    // 反射读取实体的 eonSt209 状态；不可用时视为 0
    private static int eonSt219(VoidOrb entity) {
        // Found by name on each call through getMethod, so only a public no-arg eonSt209 is seen.
        // A missing method, a throw or a non-Number result all give 0, which leaves trail
        // recording on.
        try {
            Method m = entity.getClass().getMethod("eonSt209");
            Object v = m.invoke(entity);
            return (v instanceof Number) ? ((Number) v).intValue() : 0;
        } catch (Exception ignored) {
            EonLog.swallow("VoidOrbRenderer#1", ignored);
            return 0;
        }
    }

    private static final ResourceLocation EON_TEX = new ResourceLocation(
            "echo_of_nothingness", "textures/entity/void_orb_glow205.png");

    private static final ResourceLocation EON_TEX_FB = new ResourceLocation(
            "echo_of_nothingness", "textures/entity/void_orb.png");

    public static final String EONM219_ORB = "EONM219ORB";


    private static final ResourceLocation EON_TRAIL_TEX = new ResourceLocation(
            "echo_of_nothingness", "textures/entity/eon_trail_white208.png");

    /**
     * Outer ribbon: wider and fainter, with its life compared by EonRibbon against the
     * System.currentTimeMillis stamps stored on each point.
     */
    private static final float EON_TRAIL_HALFW = 0.48F;
    private static final float EON_TRAIL_ALPHA = 0.55F;
    private static final long  EON_TRAIL_LIFE  = 1400L;

    /**
     * Inner ribbon, drawn from the same points: narrower, more opaque and shorter-lived.
     */
    private static final float EON_TRAIL2_HALFW = 0.26F;
    private static final float EON_TRAIL2_ALPHA = 0.90F;
    private static final long  EON_TRAIL2_LIFE  = 550L;

    /**
     * Cap on stored points. Once exceeded, the oldest are removed from the front.
     */
    private static final int EON_TRAIL_MAX = 30;

    /**
     * Static and weakly keyed: shared by every VoidOrbRenderer, and an orb's trail can be
     * collected with the orb.
     */
    private static final WeakHashMap<VoidOrb, EonTrail219> EON_TRAILS = new WeakHashMap<>();

    private static final class EonTrail219 {
        public final List<EonRibbon.Pt> pts = new ArrayList<>();
        /**
         * Holds the last f_19797_ value a point was considered for, so extra frames within the
         * same value add nothing.
         */
        public int lastTick = -1;
    }

    @Override
    public void m_7392_(VoidOrb entity, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        // 每 tick 最多记录一个拖尾点
        int eonSt = eonSt219(entity);
        EonTrail219 tr = EON_TRAILS.get(entity);
        if (tr == null) { tr = new EonTrail219(); EON_TRAILS.put(entity, tr); }
        // With any nonzero state the list stops growing, but existing points are still drawn below
        // until they fade.
        if (eonSt == 0 && tr.lastTick != entity.f_19797_) {
            tr.lastTick = entity.f_19797_;
            boolean add = true;
            if (!tr.pts.isEmpty()) {
                EonRibbon.Pt last = tr.pts.get(tr.pts.size() - 1);
                double dx = entity.m_20185_() - last.x, dy = entity.m_20186_() - last.y, dz = entity.m_20189_() - last.z;
                // 0.0004 is 0.02 squared, so a move shorter than 0.02 since the last point is
                // skipped. lastTick was already updated, so that tick is not retried.
                if (dx * dx + dy * dy + dz * dz < 0.0004D) add = false;
            }
            if (add) {
                // 拖尾点取实体位置，y 抬高 0.3
                tr.pts.add(new EonRibbon.Pt(entity.m_20185_(), entity.m_20186_() + 0.3D, entity.m_20189_(), System.currentTimeMillis()));
                while (tr.pts.size() > EON_TRAIL_MAX) tr.pts.remove(0);
            }
        }
        // Both ribbons use one timestamp so their ages agree within a frame.
        long now = System.currentTimeMillis();
        // 插值后的实体世界位置，作为拖尾绘制的基准点
        double bx = Mth.m_14139_(partialTick, entity.f_19790_, entity.m_20185_());
        double by = Mth.m_14139_(partialTick, entity.f_19791_, entity.m_20186_());
        double bz = Mth.m_14139_(partialTick, entity.f_19792_, entity.m_20189_());
        EonRibbon.draw(poseStack, buffer, tr.pts, now, bx, by, bz,
                0.62f, 0.42f, 1.0f, EON_TRAIL_HALFW, EON_TRAIL_ALPHA, EON_TRAIL_LIFE, EON_TRAIL_TEX);
        EonRibbon.draw(poseStack, buffer, tr.pts, now, bx, by, bz,
                0.95f, 0.88f, 1.0f, EON_TRAIL2_HALFW, EON_TRAIL2_ALPHA, EON_TRAIL2_LIFE, EON_TRAIL_TEX);
    }

    /**
     * The cast assumes only VoidOrb instances reach this renderer.
     */
    public ResourceLocation getTextureLocation(GeoAnimatable animatable) {
        return m_5478_((VoidOrb) animatable);
    }
}
