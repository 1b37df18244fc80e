/*
 * Keeps overworld sky darkening at or above 7 once the infection reaches phase 6. After each
 * sky-brightness update, the server caches whether its saved phase is at least 6, and a client
 * level marks itself as the overworld. getSkyDarken then forces the floor whenever the stored
 * darkening is lower. On the client, the phase is read from ClientInfectionState at call time.
 */
package com.weldelio.mixin;

import com.weldelio.network.ClientInfectionState;
import com.weldelio.world.WorldInfectionData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Level.class)
public abstract class InfectedDaylightMixin {

    @Shadow
    private int f_46425_; // skyDarken

    @Unique
    private boolean eon$dimDaylight;
    @Unique
    private boolean eon$clientOverworld;

    // cache the overworld/phase state so getSkyDarken only reads fields
    @Inject(method = "updateSkyBrightness", at = @At("TAIL"))
    private void eon$updateDaylight(CallbackInfo ci) {
        Level level = (Level) (Object) this;
        if (level.m_46472_() != Level.f_46428_) return; // Level.OVERWORLD
        if (level instanceof ServerLevel serverLevel) {
            // The update is skipped while the server or its m_129783_ result is null, which leaves
            // the previously cached flag unchanged.
            if (serverLevel.m_7654_() == null || serverLevel.m_7654_().m_129783_() == null) return;
            this.eon$dimDaylight = WorldInfectionData.get(serverLevel).getPhase() >= 6;
        } else {
            // This flag is set and never cleared. On the client the phase is not cached; it is
            // read fresh on every getSkyDarken call.
            this.eon$clientOverworld = true;
        }
    }

    @Inject(method = "getSkyDarken()I", at = @At("HEAD"), cancellable = true)
    private void eon$effectiveDaylight(CallbackInfoReturnable<Integer> cir) {
        int floor = 7; // minimum sky darkening from phase 6 on
        // A stored value already at or above 7 is returned normally, so the floor can only raise
        // the darkening, never lower it.
        if (this.f_46425_ >= floor) return;
        // server uses the saved infection phase, the client the phase it was sent
        if (this.eon$dimDaylight || (this.eon$clientOverworld && ClientInfectionState.getPhase() >= 6)) {
            cir.setReturnValue(floor);
        }
    }
}
