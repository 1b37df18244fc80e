/*
 * Binds Oculus's sky-color framebuffer through reflection, or falls back to the shader pack's own
 * sky program when that cannot be done. initialize resolves the needed classes and method handles
 * once and exempts the mod's shader namespace. bindSkyColor and shaderPackActive then query the
 * current pipeline on each draw. usePackShader, which the renderer reads, becomes true on a
 * reflective failure in initialize or any failure in bindSkyColor, and nothing here resets it.
 */
package com.weldelio.client.sky;

import com.mojang.logging.LogUtils;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraftforge.fml.ModList;

/**
 * Routes the shader through Oculus's sky color target, or reports that the
 * API is gone before any sky is drawn.
 */
final class OculusSkyTarget {

    private static MethodHandle pipeline;
    private static MethodHandle bind;
    private static Class<?> shadedPipeline;
    static boolean usePackShader;

    static void initialize() {
        // Without the oculus mod loaded, every handle stays null, so both queries below return
        // false.
        if (!ModList.get().isLoaded("oculus")) {
            return;
        }
        try {
            final String root = "net.irisshaders.iris.";
            final Class<?> api = Class.forName(root + "api.v0.IrisApi");
            final Object iris = api.getMethod("getInstance").invoke(null);
            final Class<?> manager = Class.forName(root + "pipeline.PipelineManager");
            final Object pipelines = Class.forName(root + "Iris")
                    .getMethod("getPipelineManager").invoke(null);
            shadedPipeline = Class.forName(root + "pipeline.IrisRenderingPipeline");
            final MethodHandles.Lookup lookup = MethodHandles.publicLookup();
            // asType fixes the handles to ()Object and (Object)void, matching the exact call
            // shapes that invokeExact uses below; a mismatch would make those calls throw.
            bind = lookup.unreflect(shadedPipeline.getMethod("bindDefault"))
                    .asType(MethodType.methodType(void.class, Object.class));
            pipeline = lookup.unreflect(manager.getMethod("getPipelineNullable"))
                    .bindTo(pipelines)
                    .asType(MethodType.methodType(Object.class));
            api.getMethod("exemptShaderNamespace", String.class)
                    .invoke(iris, "echo_of_nothingness");
            usePackShader = false;
        } catch (final ReflectiveOperationException | LinkageError e) {
            usePackShader = true;
            LogUtils.getLogger()
                    .info("Using the shader pack's sky program on this Oculus version.");
        }
    }

    static boolean bindSkyColor() {
        if (pipeline == null || usePackShader) {
            return false;
        }
        try {
            final Object current = pipeline.invokeExact();
            // When the current pipeline is not an IrisRenderingPipeline, nothing is bound and draw
            // has no target to rebind afterwards.
            if (!shadedPipeline.isInstance(current)) {
                return false;
            }
            bind.invokeExact(current);
            return true;
        } catch (final Throwable e) {
            usePackShader = true;
            LogUtils.getLogger()
                    .warn("Oculus sky target unavailable; using the pack's sky program.", e);
            return false;
        }
    }

    /**
     * Unlike bindSkyColor, this ignores usePackShader, and any failure reads as no active pack.
     */
    static boolean shaderPackActive() {
        if (pipeline == null) {
            return false;
        }
        try {
            final Object current = pipeline.invokeExact();
            return shadedPipeline.isInstance(current);
        } catch (final Throwable ignored) {
            return false;
        }
    }

    private OculusSkyTarget() {}
}
