/*
 * Keeps a client-side fade counter that steps once per tick toward 0 or 200, depending on the
 * synced infection phase, and turns it into a smoothed 0 to 1 strength for sky drawing and horizon
 * fog. tick advances previous and current, strength blends between them with the partial tick, and
 * logout resets both together with the synced state. The remaining methods read and save the
 * player's sky settings, and fall back to defaults when the config cannot be read.
 */
package com.weldelio.client.sky;

import com.weldelio.config.SkyConfig;
import com.weldelio.network.ClientInfectionState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side fade state for the corrupted sky.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT)
public final class InfectedSky {

    /**
     * Length of a full fade: current moves one step per tick, so going from 0 to fully infected
     * takes 200 ticks.
     */
    private static final int FADE_TICKS = 200;
    private static boolean initialized;
    /**
     * previous and current hold the counter for the last two ticks, always within 0 to FADE_TICKS,
     * so strength can blend between them within a frame.
     */
    private static int previous;
    private static int current;

    private InfectedSky() {}

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Only the end phase advances the counter, and nothing moves until ClientInfectionState
        // has synced, so the first real target decides the start value.
        if (event.phase != TickEvent.Phase.END
                || minecraft.f_91073_ == null
                || minecraft.m_91104_()
                || !ClientInfectionState.hasSync()) {
            return;
        }

        int target = ClientInfectionState.getPhase() >= 6 ? FADE_TICKS : 0;
        // On the first synced tick the counter jumps straight to the target, so joining at phase 6
        // or above shows the full sky without a fade.
        if (!initialized) {
            current = target;
            initialized = true;
        }
        // Integer.compare yields -1, 0 or 1, so current steps by one toward target and stops on
        // it; e.g. current 120 with target 0 becomes 119 while previous keeps 120.
        previous = current;
        current += Integer.compare(target, current);
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing initialized lets the next session snap to its own target instead of fading from
        // this session's value.
        initialized = false;
        previous = current = 0;
        ClientInfectionState.clear();
    }

    /**
     * Shared progress for the procedural horizon and custom overlay.
     */
    public static float strength(final ClientLevel level,
                                 final float partialTick) {
        // Both fields stay non-negative, so the bitwise OR is zero only when both are zero, which
        // means no fade is underway.
        if ((previous | current) == 0
                || level.m_46472_() != Level.f_46428_
                || !skyEnabled()) {
            return 0.0F;
        }
        // The blended counter is scaled to 0 to 1 and shaped by smoothstep; e.g. 50 of 200 gives
        // 0.25, then 0.0625 × 2.5 = 0.15625, while 100 gives exactly 0.5.
        final float value = Mth.m_14179_(partialTick, previous, current)
                / FADE_TICKS;
        return value * value * (3.0F - 2.0F * value);
    }

    /**
     * Player setting for showing the infected sky.
     */
    public static boolean skyEnabled() {
        // Any failure reading the config, including a config that is not loaded yet, falls back to
        // showing the sky.
        try {
            return SkyConfig.INFECTED_SKY.get();
        } catch (final Throwable ignored) {
            return true;
        }
    }

    /**
     * Persists the player's show-the-sky setting.
     */
    public static void setSkyEnabled(final boolean value) {
        try {
            SkyConfig.INFECTED_SKY.set(value);
            SkyConfig.SPEC.save();
        } catch (final Throwable ignored) {
            // The stored setting stays unchanged.
        }
    }

    /**
     * Player setting for resolving the sky with loaded visual mods.
     */
    public static int priority() {
        try {
            // Stored values are clamped to 0 through 2, and an unreadable config yields 1.
            return Mth.m_14045_(SkyConfig.SKY_PRIORITY.get(), 0, 2);
        } catch (final Throwable ignored) {
            return 1;
        }
    }

    /**
     * Persists the player's mod-resolution setting.
     */
    public static void setPriority(final int value) {
        try {
            SkyConfig.SKY_PRIORITY.set(Mth.m_14045_(value, 0, 2));
            SkyConfig.SPEC.save();
        } catch (final Throwable ignored) {
            // The stored setting stays unchanged.
        }
    }

    /**
     * The value from Mth.m_14089_ is mapped linearly so that -0.07 gives 0 and 0.27 gives 1,
     * smoothstepped, then multiplied by 1 - 0.83 × level.m_46722_ and 1 - 0.35 × level.m_46661_;
     * e.g. a mapped 1 with those two at 1 and 0 gives 0.17.
     */
    static float daylight(final ClientLevel level,
                          final float partialTick) {
        final float height = Mth.m_14089_(level.m_46490_(partialTick));
        final float value = Mth.m_14036_((height + 0.07F) / 0.34F, 0.0F, 1.0F);
        final float smooth = value * value * (3.0F - 2.0F * value);
        final float clear = 1.0F - 0.83F * level.m_46722_(partialTick);
        final float visible = 1.0F - 0.35F * level.m_46661_(partialTick);
        return smooth * clear * visible;
    }

    @SubscribeEvent
    public static void horizonFog(final ViewportEvent.ComputeFogColor event) {
        if (!(event.getCamera().m_90592_().m_9236_()
                instanceof ClientLevel level)) {
            return;
        }
        final float partialTick = (float) event.getPartialTick();
        final float strength = strength(level, partialTick);
        // Fog keeps its incoming color when strength is zero, when the camera's fog type is not
        // NONE, or when the camera's living entity has either of the two listed effects.
        if (strength == 0.0F
                || event.getCamera().m_167685_() != FogType.NONE
                || event.getCamera().m_90592_() instanceof LivingEntity living
                && (living.m_21023_(MobEffects.f_19610_)
                || living.m_21023_(MobEffects.f_216964_))) {
            return;
        }

        // blend is passed with each channel and a fixed value (0.89, 0.65, 0.52) to Mth.m_14179_;
        // brightness weakens it for dark fog. E.g. strength 1, daylight 1 and a brightest channel
        // of 0.2 give alpha 0.82, brightness 0.6 and blend 0.492.
        final float alpha = 0.82F * strength
                * daylight(level, partialTick);
        final float brightness = Mth.m_14036_(3.0F
                        * Math.max(event.getRed(), Math.max(event.getGreen(),
                        event.getBlue())), 0.0F, 1.0F);
        final float blend = alpha * brightness;
        event.setRed(Mth.m_14179_(blend, event.getRed(), 0.89F));
        event.setGreen(Mth.m_14179_(blend, event.getGreen(), 0.65F));
        event.setBlue(Mth.m_14179_(blend, event.getBlue(), 0.52F));
    }
}
