/*
 * Draws a sword item in a LostOne entity's grip in two steps that share instance state. As bones
 * render, renderForBone finds the grip bone by name, keeping only the deepest matching bone. It
 * checks that bone's matrix entries are finite and within bounds, then copies its pose matrices,
 * light and overlay into fields and sets eonCapA. The later render call reads and clears that
 * flag, then draws the item once from the captured transform plus the static tuning values, into a
 * private buffer that it flushes at once. Both steps do nothing during the renderer's extra pass,
 * when EonFx.EON_FX_ITEM is off, or when the sword is not out.
 */
package com.weldelio.client.renderer;

import com.weldelio.EonFx;
import com.weldelio.entity.LostOne;
import com.weldelio.util.EonLog;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class LostOneSwordLayer extends GeoRenderLayer<LostOne> {
    public static final String EON_C151_SWORD = "EONC177RND";

    /**
     * Tuning applied in render after the captured bone matrix, in this order: offset, rotations
     * about the three axes in degrees (a zero angle skips that rotation), then uniform scale.
     */
    public static float SWORD_SCALE  = 1.20f;
    public static float ROT_X        = -90f;
    public static float ROT_Y        = 190f;
    public static float ROT_Z        = 0f;
    public static float OFF_X        = 0f;
    public static float OFF_Y        = 0f;
    public static float OFF_Z        = 0f;

    /**
     * One counter shared by all three log sites, so their caps of 8, 3 and 12 count each other's
     * messages too.
     */
    private static int eonLogs = 0;

    private static final String EON_T = "持握点右（空骨骼）";
    private static final String EON_E = "空骨骼右手";
    private static final String EON_TP = "持握点";
    private static final String EON_EP = "空骨骼";
    private static final String EON_R  = "右";
    private static final String EON_H  = "右手";

    // Accessors for the scale diagonal (m00, m11, m22) and translation (m30, m31, m32) of a Matrix4f
    private static final java.lang.reflect.Method[] EON_ACC = new java.lang.reflect.Method[6];
    /**
     * Looks up the six no-argument Matrix4f accessors named in eonN by reflection; any lookup
     * failure is logged and returns false.
     */
    private static boolean eonInitAcc() {
        try {
            String[] eonN = {"m00","m11","m22","m30","m31","m32"};
            for (int eonI = 0; eonI < 6; eonI++) {
                EON_ACC[eonI] = Matrix4f.class.getMethod(eonN[eonI]);
            }
            return true;
        } catch (Exception eonT) {
            EonLog.swallow("LostOneSwordLayer#2", eonT);
            return false;
        }
    }

    /**
     * Evaluated once at class load; when false, renderForBone skips the bounds check and captures
     * every matching bone.
     */
    private static final boolean EON_ACC_OK = eonInitAcc();

    private final LostOneRenderer eonR;

    /**
     * Any reflection failure gives NaN, which the finite checks in renderForBone treat as a bad
     * matrix.
     */
    private static float eonAcc(int eonIdx, Matrix4f eonMat) {
        try {
            return (float) EON_ACC[eonIdx].invoke(eonMat);
        } catch (Throwable eonT151b) {
            return Float.NaN;
        }
    }

    /**
     * Captured state written by renderForBone and read by render; eonCapA marks it as fresh for
     * the current frame.
     */
    private final Matrix4f eonCapM = new Matrix4f();
    private final Matrix3f eonCapN = new Matrix3f();
    private boolean eonCapA = false;
    private int eonCapLight = LightTexture.f_173040_;
    private int eonCapOverlay = OverlayTexture.f_118083_;
    /**
     * A separate buffer with 256 bytes of initial capacity, so the item is drawn and flushed apart
     * from the entity's own bufferSource.
     */
    private final MultiBufferSource.BufferSource eonImmSrc = MultiBufferSource.m_109898_(new com.mojang.blaze3d.vertex.BufferBuilder(256));

    public LostOneSwordLayer(GeoRenderer<LostOne> eonRen) {
        super(eonRen);
        // Null when the renderer is another GeoRenderer, in which case the extra-pass checks are
        // skipped.
        this.eonR = eonRen instanceof LostOneRenderer ? (LostOneRenderer) eonRen : null;
    }

    /**
     * A name matches if it equals either exact name, contains both EON_TP and EON_R, or
     * contains EON_EP and ends with EON_H. Null never matches.
     */
    private static boolean eonMatchName(String eonNm) {
        if (eonNm == null) return false;
        if (eonNm.equals(EON_T)) return true;
        if (eonNm.equals(EON_E)) return true;
        if (eonNm.contains(EON_TP) && eonNm.contains(EON_R)) return true;
        if (eonNm.contains(EON_EP) && eonNm.endsWith(EON_H)) return true;
        return false;
    }

    /**
     * Depth-first search through getChildBones, called by reflection, for any descendant whose
     * name matches. If the call fails, the error is logged and the bone counts as having no
     * matching child.
     */
    private static boolean eonHasMatchChild(GeoBone eonB) {
        try {
            java.lang.reflect.Method eonC = eonB.getClass().getMethod("getChildBones");
            Object eonRr = eonC.invoke(eonB);
            if (!(eonRr instanceof Iterable<?>)) return false;
            for (Object eonO : (Iterable<?>) eonRr) {
                if (eonO instanceof GeoBone) {
                    GeoBone eonCb = (GeoBone) eonO;
                    if (eonMatchName(eonCb.getName())) return true;
                    if (eonHasMatchChild(eonCb)) return true;
                }
            }
        } catch (Exception eonIgC) {
            EonLog.swallow("LostOneSwordLayer#1", eonIgC);
        }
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
        // The three gates are repeated in render because a capture may be taken before a gate
        // changes.
        if (eonR != null && eonR.eonExtraPass) return;
        if (!EonFx.EON_FX_ITEM) return;
        if (!animatable.eonSwordOut()) return;
        String eonNm151x = bone.getName();
        if (!eonMatchName(eonNm151x)) return;
        // Only the deepest matching bone captures: if a matching bone has a matching descendant,
        // the parent is skipped and the descendant is used.
        if (eonHasMatchChild(bone)) return;
        // The diagonal entries mix rotation with scale, so the 2.5 bound limits the combined
        // value. For example, diagonal (1.2, 1.0, 0.9) with translation (0.3, 1.1, -0.2) passes,
        // while a 3.0 entry or any NaN skips the capture.
        if (EON_ACC_OK) {
            Matrix4f eonM = poseStack.m_85850_().m_252922_();
            float eonS0 = eonAcc(0, eonM);
            float eonS1 = eonAcc(1, eonM);
            float eonS2 = eonAcc(2, eonM);
            float eonTx = eonAcc(3, eonM);
            float eonTy = eonAcc(4, eonM);
            float eonTz = eonAcc(5, eonM);
            boolean eonBad = false;
            if (!Float.isFinite(eonS0) || !Float.isFinite(eonS1) || !Float.isFinite(eonS2)) eonBad = true;
            if (!Float.isFinite(eonTx) || !Float.isFinite(eonTy) || !Float.isFinite(eonTz)) eonBad = true;
            if (Math.abs(eonS0) > 2.5f || Math.abs(eonS1) > 2.5f || Math.abs(eonS2) > 2.5f) eonBad = true;
            if (Math.abs(eonTx) > 4096f || Math.abs(eonTy) > 4096f || Math.abs(eonTz) > 4096f) eonBad = true;
            // A rejected bone leaves eonCapA unchanged, so a capture from an earlier matching bone
            // in the same frame is still drawn.
            if (eonBad) {
                if (eonLogs < 8) {
                    eonLogs++;
                    EonLog.debug("LostOneSwordLayer", "[EoN-C151] sword-guard skip");
                }
                return;
            }
        }
        // Copies the values so later changes to the pose stack do not move the captured grip.
        eonCapM.set(poseStack.m_85850_().m_252922_());
        eonCapN.set(poseStack.m_85850_().m_252943_());
        eonCapLight = packedLight;
        eonCapOverlay = packedOverlay;
        eonCapA = true;
        if (eonLogs < 3) {
            eonLogs++;
            EonLog.debug("LostOneSwordLayer", "[EoN-C151] sword-bone ok name=" + eonNm151x);
        }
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
        // The flag is read and cleared before any early return, so a capture is drawn at most once
        // and never carries over to a later frame.
        boolean eonDraw = eonCapA;
        eonCapA = false;
        try {
            if (!eonDraw) return;
            if (eonR != null && eonR.eonExtraPass) return;
            if (!EonFx.EON_FX_ITEM) return;
            if (!animatable.eonSwordOut()) return;

            // Only when a render type is given and bufferSource is a BufferSource is m_109912_
            // called for that type, before the item goes into the separate buffer.
            if (renderType != null && bufferSource instanceof MultiBufferSource.BufferSource) {
                ((MultiBufferSource.BufferSource) bufferSource).m_109912_(renderType);
            }

            ItemStack eonSt = eonSwordStack(animatable.eonSwordLv());
            if (eonSt.m_41619_()) return;

            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            // The new pose entry's 4x4 and 3x3 matrices are overwritten with the captured ones, so
            // the item follows the grip bone whatever the stack holds here; the matching call
            // after drawing undoes this.
            poseStack.m_85836_();
            poseStack.m_85850_().m_252922_().set(eonCapM);
            poseStack.m_85850_().m_252943_().set(eonCapN);

            poseStack.m_85837_(OFF_X, OFF_Y, OFF_Z);
            if (ROT_X != 0f) poseStack.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(ROT_X));
            if (ROT_Y != 0f) poseStack.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(ROT_Y));
            if (ROT_Z != 0f) poseStack.m_252781_(com.mojang.math.Axis.f_252403_.m_252977_(ROT_Z));
            poseStack.m_85841_(SWORD_SCALE, SWORD_SCALE, SWORD_SCALE);

            MultiBufferSource.BufferSource eonImm = eonImmSrc;
            // Uses the light and overlay captured at the bone, not this call's packedLight and
            // packedOverlay.
            Minecraft.m_91087_().m_91291_().m_269128_(
                    eonSt, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                    eonCapLight, eonCapOverlay, poseStack, eonImm,
                    animatable.m_9236_(), animatable.m_19879_());
            // Flushes the private buffer right away, so the item does not wait for the entity's
            // buffers.
            eonImm.m_109911_();
            poseStack.m_85849_();
        } catch (Throwable eonIg151b) {
            if (eonLogs < 12) {
                eonLogs++;
                EonLog.debug("LostOneSwordLayer", "[EoN-C151] sword-err " + eonIg151b);
            }
        } finally {
            // Runs after early returns and errors as well, leaving depth test, depth mask, culling
            // and shader colour in a fixed state.
            com.mojang.blaze3d.systems.RenderSystem.enableDepthTest();
            com.mojang.blaze3d.systems.RenderSystem.depthMask(true);
            com.mojang.blaze3d.systems.RenderSystem.enableCull();
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }
    }

    /**
     * Maps sword level to one of five items: up to 2, 3–4, 5–6, 7–8, and 9 or more. For example,
     * level 5 gives the third item, and zero or a negative level gives the first.
     */
    private static ItemStack eonSwordStack(int eonLv) {
        if (eonLv <= 2) return new ItemStack(Items.f_42420_);
        if (eonLv <= 4) return new ItemStack(Items.f_42425_);
        if (eonLv <= 6) return new ItemStack(Items.f_42383_);
        if (eonLv <= 8) return new ItemStack(Items.f_42388_);
        return new ItemStack(Items.f_42393_);
    }
}
