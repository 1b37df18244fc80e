/*
 * Post-processes the biome-averaged water colour. Where VoidBleedTint reports a positive strength
 * at the position, the returned RGB is blended linearly toward a fixed dark violet; otherwise the
 * vanilla value is left as it was.
 */
package com.weldelio.mixin;

import com.weldelio.client.VoidBleedTint;

import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BiomeColors.class)
public abstract class BiomeWaterTintMixin {

    // Dark violet colour the void bleed pulls water toward.
    private static final int EON_WATER_TARGET_R = 0x28;
    private static final int EON_WATER_TARGET_G = 0x14;
    private static final int EON_WATER_TARGET_B = 0x50;

    @Inject(method = "getAverageWaterColor", at = @At("RETURN"), cancellable = true, require = 0)
    private static void eon$waterTint(BlockAndTintGetter level, BlockPos pos,
                                      CallbackInfoReturnable<Integer> cir) {
        if (level == null || pos == null) return;
        float strength = VoidBleedTint.strengthAt(pos);
        if (strength <= 0f) return;

        // The strength is scaled by 1.2 and capped at 1, so a strength of 0.5 gives a blend of
        // 0.6, and anything from about 0.834 upward replaces the colour entirely with the target.
        float blend = Math.min(1f, strength * 1.2f);
        int base = cir.getReturnValueI();
        int r = (base >> 16) & 0xff;
        int g = (base >> 8) & 0xff;
        int b = base & 0xff;

        // Each channel is interpolated linearly and truncated toward zero. For example, red 0x3F
        // (63) at blend 0.5 becomes 63 + (40 − 63) × 0.5 = 51.5, which is stored as 51.
        r = (int) (r + (EON_WATER_TARGET_R - r) * blend);
        g = (int) (g + (EON_WATER_TARGET_G - g) * blend);
        b = (int) (b + (EON_WATER_TARGET_B - b) * blend);

        // Only the three 8-bit channels are reassembled, so any bits above bit 23 in the original
        // value are not carried over.
        cir.setReturnValue((r << 16) | (g << 8) | b);
    }
}
