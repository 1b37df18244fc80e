/*
 * Draws a bow in the LostOne's left hand as a GeckoLib render layer. renderForBone runs per bone.
 * For the deepest bone whose name matches a hold pattern, and whose pose matrix passes a sanity
 * guard, it copies the pose, normal, light and overlay into instance fields and sets captured.
 * render then consumes that capture and clears it, so the code relies on renderForBone running
 * before render in the same frame. render picks a bow model by pull amount, rebuilds the captured
 * pose, applies the tuning offset, rotations and scale, draws through its own buffer and restores
 * GL state.
 */
package com.weldelio.client.renderer;

import com.weldelio.EonFx;
import com.weldelio.entity.LostOne;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class LostOneBowLayer extends GeoRenderLayer<LostOne> {

    public static final String EON_C151_BOW = "EONC177BOW";

    /**
     * Mutable tuning values read on every render. They are applied as translate by OFF_*, then
     * rotations by ROT_X, ROT_Y, ROT_Z in that order, then a uniform BOW_SCALE.
     */
    public static float BOW_SCALE = 1.10f;
    public static float ROT_X = -90f;
    public static float ROT_Y = 180f;
    public static float ROT_Z = 90f;
    public static float OFF_X = 0.0f;
    public static float OFF_Y = 0.0f;
    public static float OFF_Z = 0.0f;

    /**
     * One counter caps several log kinds with different thresholds. After two "ok" messages those
     * stop, pull logs continue until the count reaches 8, and error logs until it reaches 12.
     */
    private static int logCount = 0;
    private static String lastModelPath = "";

    // 持弓骨骼名候选，保留多个匹配方式。
    private static final String NAME_HOLD_LEFT_FULL = "\u6301\u63e1\u70b9\u5de6\uff08\u7a7a\u9aa8\u9abc\uff09";
    /**
     * Matched with equals in matchesHoldName; the TOKEN_* values below are matched as substrings
     * or suffixes.
     */
    private static final String NAME_SKELETON_LEFT = "\u7a7a\u9aa8\u9abc\u5de6\u624b";
    private static final String TOKEN_HOLD_POINT = "\u6301\u63e1\u70b9";
    private static final String TOKEN_SKELETON = "\u7a7a\u9aa8\u9abc";
    private static final String TOKEN_LEFT = "\u5de6";
    private static final String TOKEN_LEFT_HAND = "\u5de6\u624b";

    // m00, m11, m22, m30, m31, m32 getters, looked up by reflection
    private static final Method[] MATRIX_GETTERS = new Method[6];

    /**
     * The index order matters. Slots 0-2 are the diagonal scale terms and slots 3-5 are the
     * translation terms, and renderForBone reads them by index. Any lookup failure returns false,
     * which turns off the matrix guard.
     */
    private static boolean initMatrixGetters() {
        try {
            String[] names = {"m00", "m11", "m22", "m30", "m31", "m32"};
            for (int i = 0; i < 6; i++) {
                MATRIX_GETTERS[i] = Matrix4f.class.getMethod(names[i]);
            }
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Must stay below MATRIX_GETTERS, because static initializers run in textual order. Otherwise
     * the array would still be null, the lookup would throw, and the guard would be off.
     */
    private static final boolean MATRIX_GETTERS_OK = initMatrixGetters();

    /**
     * Returns NaN on any failure. The isFinite checks treat NaN as bad, so the bow is skipped.
     */
    private static float readMatrix(int i, Matrix4f mat) {
        try {
            return (Float) MATRIX_GETTERS[i].invoke(mat);
        } catch (Throwable t) { return Float.NaN; }
    }

    /**
     * Hand-off state from renderForBone to render. The defaults are overwritten on each capture.
     */
    private final Matrix4f capturedPose = new Matrix4f();
    private final Matrix3f capturedNormal = new Matrix3f();
    private boolean captured = false;
    private int capturedLight = LightTexture.f_173040_;
    private int capturedOverlay = OverlayTexture.f_118083_;
    private final LostOneRenderer renderer;
    /**
     * Separate buffer source owned by this layer. render flushes it right after drawing, so bow
     * vertices are not mixed into the entity's shared buffers.
     */
    private final MultiBufferSource.BufferSource bowBuffer = MultiBufferSource.m_109898_(new BufferBuilder(256));

    public LostOneBowLayer(GeoRenderer<LostOne> renderer) {
        super(renderer);
        // Null when the layer is attached to another renderer, in which case the eonExtraPass
        // check is skipped.
        this.renderer = (renderer instanceof LostOneRenderer r) ? r : null;
    }

    /**
     * Accepts either of the two exact names, or a name containing both the hold-point token and
     * the left token, or one containing the skeleton token and ending with the left-hand token.
     * Null never matches.
     */
    private static boolean matchesHoldName(String name) {
        if (name == null) return false;
        if (name.equals(NAME_HOLD_LEFT_FULL)) return true;
        if (name.equals(NAME_SKELETON_LEFT)) return true;
        if (name.contains(TOKEN_HOLD_POINT) && name.contains(TOKEN_LEFT)) return true;
        if (name.contains(TOKEN_SKELETON) && name.endsWith(TOKEN_LEFT_HAND)) return true;
        return false;
    }

    /**
     * “最底层命中”——如果当前骨骼的子骨骼中已经存在目标持弓骨骼，
     * 就不要在此骨骼上绘制物品（否则会在父骨骼坐标系里把物品渲染一次，再在子骨骼又渲染一次，表现为双份）。
     */
    private static boolean hasMatchingChild(GeoBone bone) {
        // Searches all descendants depth-first, not only direct children. Any reflection failure
        // or non-Iterable result yields false, so the bone is treated as the deepest match.
        try {
            // 用反射调用 getChildBones()。
            Method m = bone.getClass().getMethod("getChildBones");
            Object out = m.invoke(bone);
            if (out instanceof Iterable<?> it) {
                for (Object o : it) {
                    if (o instanceof GeoBone cb) {
                        if (matchesHoldName(cb.getName())) return true;
                        if (hasMatchingChild(cb)) return true;
                    }
                }
            }
        } catch (Throwable ignored) {}
        return false;
    }

    @Override
    public void renderForBone(PoseStack poseStack,
                              LostOne animatable,
                              GeoBone bone,
                              RenderType renderType,
                              MultiBufferSource bufferSource,
                              VertexConsumer buffer,
                              float partialTick,
                              int packedLight,
                              int packedOverlay) {
        try {
            // Skips capture during the owning renderer's overlay and glow passes, so those scaled
            // passes never move the bow.
            if (renderer != null && renderer.eonExtraPass) return;
            if (!EonFx.EON_FX_ITEM) return;
            if (!animatable.eonBowOut()) return;

            String name = bone.getName();
            if (!matchesHoldName(name)) return;

            // 最底层命中：如果子骨骼里已经有目标骨骼，父骨骼跳过，避免双份渲染
            if (hasMatchingChild(bone)) return;

            // Guard against degenerate poses. It rejects a diagonal term above 2.5 in magnitude, a
            // translation above 4096, or any non-finite value. For example, a translation x of
            // 5000 skips the capture and logs while logCount is under 8.
            if (MATRIX_GETTERS_OK) {
                Matrix4f mat = poseStack.m_85850_().m_252922_();
                float m00 = readMatrix(0, mat), m11 = readMatrix(1, mat), m22 = readMatrix(2, mat);
                float tx = readMatrix(3, mat), ty = readMatrix(4, mat), tz = readMatrix(5, mat);
                boolean bad = false;
                if (!Float.isFinite(m00) || !Float.isFinite(m11) || !Float.isFinite(m22)) bad = true;
                if (!Float.isFinite(tx) || !Float.isFinite(ty) || !Float.isFinite(tz)) bad = true;
                if (Math.abs(m00) > 2.5f || Math.abs(m11) > 2.5f || Math.abs(m22) > 2.5f) bad = true;
                if (Math.abs(tx) > 4096f || Math.abs(ty) > 4096f || Math.abs(tz) > 4096f) bad = true;
                if (bad) {
                    if (logCount < 8) {
                        logCount++;
                        System.out.println("[EoN-C151] bow-guard skip");
                    }
                    return;
                }
            }

            // Copies the matrices because the bone's stack entry is popped before render runs.
            capturedPose.set(poseStack.m_85850_().m_252922_());
            capturedNormal.set(poseStack.m_85850_().m_252943_());
            capturedLight = packedLight;
            capturedOverlay = packedOverlay;
            captured = true;

            if (logCount < 2) {
                logCount++;
                System.out.println("[EoN-C151] bow-bone ok name=" + name);
            }
        } catch (Throwable ignored) {}
    }

    @Override
    public void render(PoseStack poseStack,
                       LostOne animatable,
                       BakedGeoModel bakedModel,
                       RenderType renderType,
                       MultiBufferSource bufferSource,
                       VertexConsumer buffer,
                       float partialTick,
                       int packedLight,
                       int packedOverlay) {
        // Reads and clears the flag before any early return, so a capture is never reused in a
        // later frame.
        boolean doRender = captured;
        captured = false;
        try {
            if (!doRender) return; // skip if hold bone/matrix not found
            if (renderer != null && renderer.eonExtraPass) return;
            if (!EonFx.EON_FX_ITEM) return;
            if (!animatable.eonBowOut()) return;

            // Ends the batch for the entity's render type, so geometry drawn so far is submitted
            // before the bow.
            if (renderType != null && bufferSource instanceof MultiBufferSource.BufferSource bs) {
                try { bs.m_109912_(renderType); } catch (Throwable ignored2) {}
            }

            float pull = animatable.eonBowPull();
            if (pull > 0.01F && logCount < 8) {
                logCount++;
                System.out.println("[EoN-C151] bow pull=" + pull);
            }

            // Picks a model by pull. Pull up to 0.001 gives item/bow, 0.5 gives bow_pulling_0, 0.7
            // gives bow_pulling_1 and 0.95 gives bow_pulling_2.
            String modelPath = "item/bow";
            if (pull > 0.001F) {
                if (pull < 0.65F) modelPath = "item/bow_pulling_0";
                if (pull >= 0.65F && pull < 0.9F) modelPath = "item/bow_pulling_1";
                if (pull >= 0.9F) modelPath = "item/bow_pulling_2";
            }

            BakedModel modelToRender = null;
            try {
                Minecraft mc = Minecraft.m_91087_();
                modelToRender = mc.m_91304_().getModel(new ResourceLocation("minecraft", modelPath));
                // A result equal to the manager's m_119409_ model counts as not found, which
                // selects the fallback draw below.
                if (modelToRender == mc.m_91304_().m_119409_()) modelToRender = null;
            } catch (Throwable ignored2) {
                modelToRender = null;
            }

            // Logs only when the chosen path differs from the previous call.
            if (!lastModelPath.equals(modelPath)) {
                lastModelPath = modelPath;
                System.out.println("[EoN-C151] bow model path=" + modelPath + " found=" + (modelToRender != null));
            }

            ItemStack stack = new ItemStack(Items.f_42411_);
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

            // Pushes an entry, then overwrites its pose and normal with the captured matrices.
            // This places the bow in hold-bone space whatever the stack held at this point.
            poseStack.m_85836_();
            poseStack.m_85850_().m_252922_().set(capturedPose);
            poseStack.m_85850_().m_252943_().set(capturedNormal);

            poseStack.m_85837_(OFF_X, OFF_Y, OFF_Z);

            if (ROT_X != 0) {
                poseStack.m_252781_(Axis.f_252529_.m_252977_(ROT_X));
            }
            if (ROT_Y != 0) {
                poseStack.m_252781_(Axis.f_252436_.m_252977_(ROT_Y));
            }
            if (ROT_Z != 0) {
                poseStack.m_252781_(Axis.f_252403_.m_252977_(ROT_Z));
            }

            poseStack.m_85841_(BOW_SCALE, BOW_SCALE, BOW_SCALE);

            MultiBufferSource.BufferSource localBuffer = bowBuffer;

            // A found model is passed explicitly, so the pull stage shows.
            if (modelToRender != null) {
                Minecraft.m_91087_().m_91291_().m_115143_(
                        stack,
                        ItemDisplayContext.THIRD_PERSON_LEFT_HAND,
                        true,
                        poseStack,
                        localBuffer,
                        capturedLight,
                        capturedOverlay,
                        modelToRender
                );
            }

            // Fallback overload that takes the level and the entity id and resolves the model
            // itself.
            if (modelToRender == null) {
                Minecraft.m_91087_().m_91291_().m_269128_(
                        stack,
                        ItemDisplayContext.THIRD_PERSON_LEFT_HAND,
                        capturedLight,
                        capturedOverlay,
                        poseStack,
                        localBuffer,
                        animatable.m_9236_(),
                        animatable.m_19879_()
                );
            }

            // Flushes the bow buffer before popping the pose.
            localBuffer.m_109911_();
            poseStack.m_85849_();
        } catch (Throwable e) {
            if (logCount < 12) {
                logCount++;
                System.out.println("[EoN-C151] bow-err " + e);
            }
        } finally {
            // Runs on every exit path, including early returns, restoring depth test, depth
            // writes, culling and shader color for later renders.
            RenderSystem.enableDepthTest();
            RenderSystem.depthMask(true);
            RenderSystem.enableCull();
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }
    }
}
