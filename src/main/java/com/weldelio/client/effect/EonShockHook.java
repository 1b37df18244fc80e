/*
 * Turns client sound events into EonShock waves and draws those waves during level rendering.
 * onSound reads the event's sound name and source through reflection, checks name substrings in a
 * fixed order, and spawns one wave whose size, colour and life depend on the first match.
 * onStage225 hands the camera position and pose stack to renderWave only at the after-particles
 * stage. Exceptions in these lookups go to EonLog.swallow, so a failure only skips the wave.
 */
package com.weldelio.client.effect;

import com.weldelio.util.EonLog;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid="echo_of_nothingness", value=Dist.CLIENT, bus=Mod.EventBusSubscriber.Bus.FORGE)
public final class EonShockHook {
    private EonShockHook(){}
    public static final String EONM229_HOOK="EONM229HOOK";

    // event-only hook: no sound replacement/muting, no gameplay change
    @SubscribeEvent
    public static void onSound(PlaySoundEvent e){
        try{
            // getName and getSound are looked up on the event's runtime class; if either is
            // missing, the exception is swallowed and nothing spawns. A null name becomes "",
            // which matches no check below.
            Object nmo=e.getClass().getMethod("getName").invoke(e);
            String n=nmo==null?"":nmo.toString();
            // short hit-ring on Self Time Break impact, not a universal burst.
            if(n.indexOf("eon_sac_burst")>=0){
                try{
                    Object so=e.getClass().getMethod("getSound").invoke(e);
                    if(so instanceof SoundInstance){
                        SoundInstance si234=(SoundInstance)so;
                        EonShock.spawnTiny(si234.m_7772_(),si234.m_7780_(),si234.m_7778_(),3.0f,0.30,0.75f);
                    }
                }catch(Exception ignored234){ EonLog.swallow("EonShockHook#1",ignored234); }
                // Returning here keeps a burst sound out of the orb checks below, even when the
                // source lookup failed.
                return;
            }
            // AW 3-prong — JUMP / SELF STATE / DEATH, independent hooks
            if(n.indexOf("eon_aw_jump")>=0){ eonSpawn(e,9.0f,0.83f,0.59f,1.0f,1.40); return; }
            if(n.indexOf("eon_aw_self")>=0){ eonSpawn(e,12.0f,0.83f,0.59f,1.0f,2.20); return; }
            if(n.indexOf("eon_aw_death")>=0){ eonSpawn(e,20.0f,0.95f,0.75f,1.0f,2.80); return; }
            if(n.indexOf("void_orb")<0) return;
            // The name needs void_orb plus collapse, explode or boom; "void_orb_boom" passes,
            // while "void_orb_hum" returns.
            if(n.indexOf("collapse")<0 && n.indexOf("explode")<0 && n.indexOf("boom")<0) return;
            // mark 2 upcoming waves as one-shot boosted
            EonShock.eonBoostNextWave();
            Object s=e.getClass().getMethod("getSound").invoke(e);
            if(!(s instanceof SoundInstance)) return;
            SoundInstance si=(SoundInstance)s;
            // enlarged orb-shock burst
            EonShock.spawnDedup(si.m_7772_(),si.m_7780_(),si.m_7778_(),11.0f,0.60f,0.34f,1.00f,3.93);
        }catch(Exception ignored){ EonLog.swallow("EonShockHook#2",ignored); }
    }

    @SubscribeEvent
    public static void onStage225(RenderLevelStageEvent e){
        // Any other stage returns at once, so renderWave runs only at this one stage.
        if(e.getStage()!=RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        PoseStack ps=e.getPoseStack();
        MultiBufferSource buf=Minecraft.m_91087_().m_91269_().m_110104_();
        Vec3 cam=e.getCamera().m_90583_();
        EonShock.renderWave(ps,buf,cam);
    }

    private static void eonSpawn(PlaySoundEvent e,float radius,float cr,float cg,float cb,double life){
        try{
            Object s=e.getClass().getMethod("getSound").invoke(e);
            if(!(s instanceof SoundInstance)) return;
            SoundInstance si=(SoundInstance)s;
            EonShock.spawnDedup(si.m_7772_(),si.m_7780_(),si.m_7778_(),radius,cr,cg,cb,life);
        }catch(Exception ignored){ EonLog.swallow("EonShockHook#3",ignored); }
    }
}
