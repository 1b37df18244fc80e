/*
 * Draws the infected sky as textured cubes and flat discs, using either the mod's own shader or a
 * shader pack's sky program, faded by InfectedSky.strength. registerShader runs on the mod bus: it
 * first lets OculusSkyTarget choose its mode, then loads the infected_sky shader into skyShader.
 * draw saves the shader, blend and depth-mask state and may redirect output to Oculus's sky
 * target. It then draws the daylight cube on the horizon matrix and the galaxy, stars, spinning
 * rings, sun and moon on the stack's pose, and finally rebinds the main target and restores state.
 * cube and disc each build and upload one quad batch.
 */
package com.weldelio.client.sky;

import com.weldelio.config.SkyConfig;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

/**
 * Draws the corrupted sky.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.MOD)
public final class InfectedSkyRenderer {

    /**
     * Null until the registration callback runs; draw hands it to RenderSystem whenever the pack's
     * program is not in use.
     */
    private static ShaderInstance skyShader;
    private static final ResourceLocation DAYLIGHT = texture("daylight");
    private static final ResourceLocation GALAXY = texture("galaxy");
    private static final ResourceLocation STARS = texture("stars");
    private static final ResourceLocation SUN = texture("black_sun");
    private static final ResourceLocation RINGS = texture("tendrils");
    private static final ResourceLocation MOON = texture("hollow_moon");

    // A unit cube in Minecraft's sky coordinates, one quad per face
    // (+Y, -Y, +X, -X, +Z, -Z); the faces map onto a 3x2 texture grid.
    private static final int[][] CORNERS = {
            {-1, 1, -1, 1, 1, -1, 1, 1, 1, -1, 1, 1},
            {-1, -1, 1, 1, -1, 1, 1, -1, -1, -1, -1, -1},
            {1, -1, -1, 1, -1, 1, 1, 1, 1, 1, 1, -1},
            {-1, -1, 1, -1, -1, -1, -1, 1, -1, -1, 1, 1},
            {1, -1, 1, -1, -1, 1, -1, 1, 1, 1, 1, 1},
            {-1, -1, -1, 1, -1, -1, 1, 1, -1, -1, 1, -1},
    };

    private InfectedSkyRenderer() {}

    @SubscribeEvent
    public static void registerShader(final RegisterShadersEvent event)
            throws IOException {
        // Runs before any sky is drawn, so usePackShader already reflects whether the Oculus hooks
        // resolved when draw first picks a shader.
        OculusSkyTarget.initialize();
        final ResourceLocation id = new ResourceLocation("echo_of_nothingness",
                "infected_sky");
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                id, DefaultVertexFormat.f_85819_), shader -> skyShader = shader);
    }

    private static ResourceLocation texture(final String name) {
        return new ResourceLocation("echo_of_nothingness",
                "textures/sky/" + name + ".png");
    }

    /**
     * Draws the sky layers for the given level and partial tick.
     */
    public static void draw(final ClientLevel level,
                            final PoseStack stack,
                            final Matrix4f horizon, final float partialTick) {
        // Priority 0 leaves the sky entirely to an active shader pack; priorities 1 and 2 draw it
        // either way.
        final boolean resolveWithPack = InfectedSky.priority() == 0
                && OculusSkyTarget.shaderPackActive();
        if (resolveWithPack) {
            return;
        }
        final float strength = InfectedSky.strength(level, partialTick);
        if (strength <= 0.0F) {
            return;
        }
        // alpha fades the galaxy, stars, rings, sun and moon by 1 - level.m_46722_, while daylight
        // fades the day cube; both scale with strength, and nothing is drawn when neither is
        // positive.
        final float clear = 1.0F - level.m_46722_(partialTick);
        final float alpha = strength * clear;
        final float daylight = strength
                * InfectedSky.daylight(level, partialTick);
        if (daylight <= 0.0F && alpha <= 0.0F) {
            return;
        }
        // visibility is twice level.m_104811_ clamped to 0 to 1, so the galaxy and stars reach
        // full opacity once that value reaches 0.5.
        final float visibility = Mth.m_14036_(2.0F
                * level.m_104811_(partialTick), 0.0F, 1.0F);
        // For non-negative game times the modulo keeps spin below 24001, so the twinkle phase
        // stays a small float.
        final float spin = level.m_46467_() % 24000L + partialTick;

        // The horizon matrix stays level; the stack's pose carries the
        // day/night rotation for the night layers, sun, moon and rings.
        final Matrix4f sky = stack.m_85850_().m_252922_();
        // The prior shader, blend enable and depth-mask state are captured so that the end of draw
        // can put them back.
        final ShaderInstance previousShader = RenderSystem.getShader();
        // Must run before setShader picks a program, because a failed bind flips usePackShader and
        // this same frame then uses the pack's program.
        final boolean packTarget = OculusSkyTarget.bindSkyColor();
        final boolean prevBlend = GL11.glIsEnabled(GL11.GL_BLEND);
        final boolean prevDepthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        RenderSystem.enableBlend();
        // With depth writes off, the sky layers leave the depth buffer untouched.
        RenderSystem.depthMask(false);
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(OculusSkyTarget.usePackShader
                ? GameRenderer::m_172820_ : () -> skyShader);
        // The daylight cube uses the horizon matrix so it does not turn with the stack's rotation;
        // values of 0.001 or less skip the draw.
        if (daylight > 0.001F) {
            cube(horizon, DAYLIGHT, daylight * 0.94F, spin, false);
        }
        if (visibility > 0.001F) {
            cube(sky, GALAXY, alpha * visibility, spin, false);
            cube(sky, STARS, alpha * visibility, spin, true);
        }
        // cube resets the shader color to opaque and disc sets none, so the rings, sun and moon
        // all take this alpha.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, alpha);
        // Spin the bands around the sky's vertical axis with game time, then
        // place them in the sun's sky-aligned stack.
        stack.m_85836_();
        // The ring angle grows by ringSpinDegrees() per 20 ticks of game time, so at the fallback
        // 4.0, 600 ticks give 120; the push and pop keep this rotation off the sun and moon.
        final double seconds = (level.m_46467_() + (double) partialTick) / 20.0;
        stack.m_252781_(Axis.f_252436_.m_252977_(
                (float) (seconds * ringSpinDegrees())));
        disc(stack.m_85850_().m_252922_(), RINGS, 100.0F, 37.0F);
        stack.m_85849_();
        // The sun sits at y = 100 with radius 37 and the moon at y = -100 with radius 24, both in
        // the same pose, so they stay opposite each other.
        disc(sky, SUN, 100.0F, 37.0F);
        disc(sky, MOON, -100.0F, 24.0F);
        if (packTarget) {
            // Rebind Minecraft's main target after drawing into the pack's target.
            Minecraft.m_91087_().m_91385_().m_83947_(false);
        }

        // Restores whichever shader was active before draw, through a supplier of the captured
        // instance.
        RenderSystem.setShader(() -> previousShader);
        // Reset the blend function and shader color for what follows.
        RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE, GlStateManager.SourceFactor.ONE,
                GlStateManager.DestFactor.ZERO);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, clear);
        RenderSystem.depthMask(prevDepthMask);
        // Blending is switched off again only if it was off when draw began.
        if (!prevBlend) {
            RenderSystem.disableBlend();
        }
    }

    /**
     * Falls back to 4.0 when the config value cannot be read.
     */
    private static float ringSpinDegrees() {
        try {
            return SkyConfig.RING_SPIN.get()
                    .floatValue();
        } catch (final Throwable ignored) {
            return 4.0F;
        }
    }

    private static void cube(final Matrix4f matrix, final ResourceLocation texture,
                             final float alpha, final float spin,
                             final boolean twinkle) {
        // Resets the shader color to opaque so that only the per-vertex alpha passed in sets this
        // layer's opacity.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.setShaderTexture(0, texture);
        final BufferBuilder buf = Tesselator.m_85913_().m_85915_();
        buf.m_166779_(VertexFormat.Mode.QUADS,
                DefaultVertexFormat.f_85819_);
        // Each face's UVs are inset from its grid cell's edges by half of 1/192 for the daylight
        // texture or 1/512 for the others; e.g. for the stars, pad is 0.0009765625.
        final float pad = 0.5F / (texture == DAYLIGHT ? 192 : 512);
        for (int face = 0; face < CORNERS.length; face++) {
            final int[] xyz = CORNERS[face];
            for (int v = 0; v < 4; v++) {
                final int c = 3 * v;
                final float cornerU = v == 1 || v == 2 ? 1.0F - pad : pad;
                final float cornerV = v < 2 ? pad : 1.0F - pad;
                // face % 3 picks the column and face / 3 the row of the 3x2 grid; e.g. face 4 (+Z)
                // uses u = (1 + cornerU) / 3 and v = (1 + cornerV) / 2, the middle cell of the
                // lower row.
                final float u = (face % 3 + cornerU) / 3.0F;
                final float vv = (face / 3 + cornerV) / 2.0F;
                // With twinkle on, alpha is scaled by 0.73 + 0.27 × Mth.m_14031_ of a phase that
                // mixes spin with the corner's coordinates, so each corner pulses out of step.
                final float pulse = twinkle
                        ? 0.73F + 0.27F * Mth.m_14031_(spin * 0.03926991F
                        + xyz[c] * 1.7F + xyz[c + 1] * 2.1F + xyz[c + 2] * 0.8F)
                        : 1.0F;
                // Unit-cube corners are scaled by 80, placing the faces 80 units from the origin
                // of the given matrix.
                buf.m_252986_(matrix, xyz[c] * 80, xyz[c + 1] * 80,
                                xyz[c + 2] * 80)
                        .m_7421_(u, vv).m_85950_(1.0F, 1.0F, 1.0F, alpha * pulse)
                        .m_5752_();
            }
        }
        BufferUploader.m_231202_(buf.m_231175_());
    }

    /**
     * Draws one square of side 2 × radius at height y, with UVs spanning 0 to 1 in both
     * directions.
     */
    private static void disc(final Matrix4f matrix, final ResourceLocation texture,
                             final float y, final float radius) {
        RenderSystem.setShaderTexture(0, texture);
        final BufferBuilder buf = Tesselator.m_85913_().m_85915_();
        buf.m_166779_(VertexFormat.Mode.QUADS,
                DefaultVertexFormat.f_85819_);
        // Flip the winding for a disc below the horizon so it faces the viewer.
        final float side = Math.copySign(radius, y);
        // E.g. the moon at y = -100 gets side -24, which swaps the z of the first two corners with
        // that of the last two.
        buf.m_252986_(matrix, -radius, y, -side).m_7421_(0.0F, 0.0F)
                .m_193479_(-1).m_5752_();
        buf.m_252986_(matrix, radius, y, -side).m_7421_(1.0F, 0.0F)
                .m_193479_(-1).m_5752_();
        buf.m_252986_(matrix, radius, y, side).m_7421_(1.0F, 1.0F)
                .m_193479_(-1).m_5752_();
        buf.m_252986_(matrix, -radius, y, side).m_7421_(0.0F, 1.0F)
                .m_193479_(-1).m_5752_();
        BufferUploader.m_231202_(buf.m_231175_());
    }
}
