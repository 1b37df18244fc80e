/*
 * Draws a pulsing crosshair billboard over whatever entity each client-side JiranHunterSkeleton
 * reports as its mark target. Join and leave events keep a set of tracked hunters. After the
 * entity render stage, each hunter's target id is resolved in the client level and a textured quad
 * is drawn there. A static error flag shared by onStage and logout turns the effect off after the
 * first failure, until the player logs out.
 */
package com.weldelio.client;

import com.weldelio.entity.JiranHunterSkeleton;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.slf4j.Logger;

/**
 * 狙击手（JiranHunterSkeleton）标记视觉：
 * - 客户端在被标记目标头顶渲染准星贴图广告牌，透明度随时间脉动。
 * - 仅纯客户端视觉（读取 {@link JiranHunterSkeleton#eonMarkTargetId()}），
 *   不改动任何服务端状态；如目标未同步到客户端则不渲染。
 * - 含护栏：客户端渲染异常仅首次记录日志并停用本渲染，直到退出登录。
 *
 * [EON_C51_TAG]
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EonSniperMarkFx {

    /** 魔术字 [EON_C51_TAG] */
    public static final String EON_C51_TAG = "EONC177JARTAG";

    private static final Logger LOG = LogUtils.getLogger();
    private static final ResourceLocation TEX = new ResourceLocation("echo_of_nothingness", "textures/misc/sniper_mark.png");

    /**
     * Once set by onStage, this flag stops every later frame from rendering; only logout clears
     * it.
     */
    private static boolean eonErrored = false;
    /**
     * Insertion-ordered set of hunters seen in a client level. It is filled by onJoin, trimmed by
     * onLeave and emptied by logout.
     */
    private static final Set<JiranHunterSkeleton> hunters = new LinkedHashSet<>();

    private EonSniperMarkFx() {}

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Only client-level joins count, so hunters in a server-side level are never added to this
        // client-side set.
        if (event.getLevel() instanceof ClientLevel && event.getEntity() instanceof JiranHunterSkeleton hunter) {
            hunters.add(hunter);
        }
    }

    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        // Mirrors onJoin so that a hunter leaving the client level stops being iterated.
        if (event.getLevel() instanceof ClientLevel && event.getEntity() instanceof JiranHunterSkeleton hunter) {
            hunters.remove(hunter);
        }
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing on logout drops hunters from the old world, which may not have received leave
        // events.
        hunters.clear();
        // 换世界后允许渲染重新尝试启用；若仍异常会被护栏再次捕获
        eonErrored = false;
    }

    @SubscribeEvent
    public static void onStage(RenderLevelStageEvent event) {
        // Cheap checks come before the stage test, so most frames return without touching the
        // event further.
        if (eonErrored) return;
        if (hunters.isEmpty()) return;
        // Only the AFTER_ENTITIES stage draws, which keeps the mark to one draw per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        try {
            eonRender(event);
        } catch (Throwable t) {
            // Only the first failure is logged; after that the flag keeps onStage from reaching
            // the try block at all.
            if (!eonErrored) {
                eonErrored = true;
                LOG.error("[EoN-C51] 狙击标记渲染异常，已停用该渲染（不影响游戏）：" + t);
            }
        }
    }

    private static void eonRender(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91073_ == null || mc.f_91074_ == null) return;
        for (JiranHunterSkeleton hunter : hunters) {
            // Hunters from another level, or those for which m_213877_() is true, are skipped
            // without being removed from the set.
            if (hunter.m_9236_() != mc.f_91073_ || hunter.m_213877_()) continue;
            int id = hunter.eonMarkTargetId();
            // An id of zero or less is treated as no current target.
            if (id <= 0) continue;
            // The id is resolved in the client level; a target that has not reached this client
            // comes back null and is skipped.
            Entity target = mc.f_91073_.m_6815_(id);
            if (target == null) continue;
            drawMark(event, mc, target);
        }
    }

    private static void drawMark(RenderLevelStageEvent event, Minecraft mc, Entity target) {
        float pt = event.getPartialTick();
        double x = Mth.m_14139_(pt, target.f_19790_, target.m_20185_());
        // The mark sits above the target by m_20206_() * 0.6 plus one block. For a value of 2.0
        // that is 2.2 blocks above the interpolated y.
        double y = Mth.m_14139_(pt, target.f_19791_, target.m_20186_()) + target.m_20206_() * 0.6D + 1.0D;
        double z = Mth.m_14139_(pt, target.f_19792_, target.m_20189_());
        Vec3 cam = event.getCamera().m_90583_();

        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        try {
            // Subtracting the camera position makes the translation camera-relative, which is what
            // the pose stack expects at this stage.
            pose.m_85837_(x - cam.f_82479_, y - cam.f_82480_, z - cam.f_82481_);
            // 始终朝向玩家（广告牌）
            pose.m_252781_(event.getCamera().m_253121_());
            // 尺寸
            float s = 1.1F;
            // Scaling x and y by -1.1 equals a half-turn about z at size 1.1, so the unit quad
            // spans 1.1 blocks and its texture is turned upright after the camera rotation.
            pose.m_85841_(-s, -s, s);
            Matrix4f mat = pose.m_85850_().m_252922_();

            // 透明度在 0.1 与全亮之间脉动
            float pulse = 0.55F + 0.45F * (float) Math.abs(Math.sin((mc.f_91073_.m_46467_() + pt) * 0.15D));

            // The pulse above spans 0.55 to 1.0 because |sin| lies in 0..1. Its phase grows by
            // 0.15 rad per tick and |sin| repeats every π, so one pulse lasts about 21 ticks.
            MultiBufferSource.BufferSource bs = mc.m_91269_().m_110104_();
            RenderType type = RenderType.m_234338_(TEX);
            VertexConsumer vc = bs.m_6299_(type);
            // 两面渲染，避免背面剔除导致不可见
            eonQuad(vc, mat, pulse, false);
            // The second quad has reversed winding and a negated normal, so the mark stays visible
            // if culling removes one face.
            eonQuad(vc, mat, pulse, true);
            bs.m_109912_(type);
        } finally {
            // Runs even when drawing throws, keeping the pose stack call made before try paired
            // with this one.
            pose.m_85849_();
        }
    }

    private static void eonQuad(VertexConsumer vc, Matrix4f mat, float alpha, boolean flip) {
        // Flipping reverses the vertex order but keeps each corner's UV, so the texture looks the
        // same from both faces. For example, corner (0.5, -0.5) always maps to UV (1, 1).
        float nz = flip ? -1.0F : 1.0F;
        if (flip) {
            eonVertex(vc, mat, -0.5F, 0.5F, 0.0F, 0.0F, nz, alpha);
            eonVertex(vc, mat, 0.5F, 0.5F, 1.0F, 0.0F, nz, alpha);
            eonVertex(vc, mat, 0.5F, -0.5F, 1.0F, 1.0F, nz, alpha);
            eonVertex(vc, mat, -0.5F, -0.5F, 0.0F, 1.0F, nz, alpha);
        } else {
            eonVertex(vc, mat, -0.5F, -0.5F, 0.0F, 1.0F, nz, alpha);
            eonVertex(vc, mat, 0.5F, -0.5F, 1.0F, 1.0F, nz, alpha);
            eonVertex(vc, mat, 0.5F, 0.5F, 1.0F, 0.0F, nz, alpha);
            eonVertex(vc, mat, -0.5F, 0.5F, 0.0F, 0.0F, nz, alpha);
        }
    }

    private static void eonVertex(VertexConsumer vc, Matrix4f mat, float px, float py, float u, float v,
                                 float nz, float alpha) {
        // Every vertex is white, so the texture keeps its colours and only alpha carries the
        // pulse. z is 0, so all four points lie in the quad's plane.
        vc.m_252986_(mat, px, py, 0.0F)
            .m_85950_(1.0F, 1.0F, 1.0F, alpha)
            .m_7421_(u, v)
            .m_86008_(OverlayTexture.f_118083_)
            .m_85969_(LightTexture.f_173040_)
            .m_5601_(0.0F, 0.0F, nz)
            .m_5752_();
    }
}
