/*
 * Listens on the Forge event bus for two things. When a vanilla Sheep on a server level receives
 * ModEffects.VOID_INFECTION, onEffectAdded marks the sheep in its persistent data and adds a
 * HushrotSheepContent.TYPE entity at its position. At the end of each server level tick,
 * onLevelTick runs a gated chance roll that places one such entity on a spot near a random player,
 * and that spot is found by eonSurface. Both paths need HushrotSheepContent.TYPE to be set and do
 * nothing while it is null. eonStageProbe separately scans a fixed list of class and method names
 * by reflection for a stage number; the tick path takes its stage from EonPhase.phase instead.
 */
package com.weldelio.registry;

import com.weldelio.entity.HushrotSheep;
import com.weldelio.util.EonLog;
import com.weldelio.world.EonPhase;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * (1) Infection conversion: a vanilla Sheep that catches the void-infection effect
 *     is swapped in place for a hushrot_sheep.
 * (2) Rare night spawn in dark, open-sky spots near a player once the stage is >= 1.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HushrotSheepEvents {

    public static final String EON_C175_EVT="EONC177SHEEPEVT";

    private HushrotSheepEvents() {}

    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Added event) {
        // The guards run from general to specific. The entity must be a Sheep and its level a
        // ServerLevel, and the effect instance must be non-null with an effect identical by
        // reference to ModEffects.VOID_INFECTION.get(); any miss leaves the event untouched.
        if (!(event.getEntity() instanceof Sheep sheep)) return;
        if (!(sheep.m_9236_() instanceof ServerLevel level)) return;
        if (event.getEffectInstance()==null) return;
        if (event.getEffectInstance().m_19544_()!=ModEffects.VOID_INFECTION.get()) return;
        // never double-convert
        if (sheep.getPersistentData().m_128471_("EonHushrotSheep175")) return;
        // The flag is written before the TYPE and creation checks, so a sheep whose conversion
        // stops at either check is still marked and this handler never tries it again.
        sheep.getPersistentData().m_128379_("EonHushrotSheep175",true);
        if(HushrotSheepContent.TYPE==null) return;
        HushrotSheep s=HushrotSheepContent.TYPE.m_20615_(level);
        if(s==null) return;
        // The replacement takes the values from m_20185_, m_20186_, m_20189_, m_146908_ and
        // m_146909_ of the original, and it is added to the level before the effects and before
        // the final call on the sheep.
        s.m_7678_(sheep.m_20185_(),sheep.m_20186_(),sheep.m_20189_(),sheep.m_146908_(),sheep.m_146909_());
        s.m_5616_(sheep.m_6080_()); s.m_21530_(); level.m_7967_(s);
        sheep.getPersistentData().m_128379_("EonHushrotSheep175",true);
        level.m_8767_(ParticleTypes.f_123760_,sheep.m_20185_(),sheep.m_20186_()+0.8,sheep.m_20189_(),24,0.4,0.5,0.4,0.05);
        level.m_6263_(null,sheep.m_20185_(),sheep.m_20186_(),sheep.m_20189_(),SoundEvents.f_12343_,SoundSource.HOSTILE,1.0f,0.6f);
        sheep.m_146870_();
    }

    /** Periodic ambient roll: spawns in a dark open-sky spot near a player at night, stage>=1. */
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase!=TickEvent.Phase.END) return;
        if (!(event.level instanceof ServerLevel level)) return;
        if (HushrotSheepContent.TYPE==null) return;
        // With modulus 600, only every 600th value of m_46467_ reaches the later checks, so the
        // random roll and the player scan are skipped on all other ticks.
        if ((level.m_46467_()%600L)!=0L) return; // ~30s cadence
        if (!level.m_46462_()) return; // night-only
        int stage=EonPhase.phase(level);
        if (stage<1) return;
        // The pass continues only when m_188501_ yields at most 0.12. A higher value ends the
        // pass, with no retry until the next 600 boundary.
        if (level.f_46441_.m_188501_()>0.12f) return; // low roll
        List<ServerPlayer> players=level.m_6907_();
        if (players.isEmpty()) return;
        // The player is picked by index from m_188503_(players.size()), so with three players the
        // index is 0, 1 or 2.
        ServerPlayer p=players.get(level.f_46441_.m_188503_(players.size()));
        // pick a point 24..48 blocks out, find a surface, require open sky and darkness
        double ang=level.f_46441_.m_188500_()*Math.PI*2, d=24+level.f_46441_.m_188500_()*24;
        // cos(ang)*d and sin(ang)*d place the point on a circle of radius d around the player. For
        // ang 0 and a draw of 0.5, d is 24+12=36, which gives an x offset of 36 and a z offset of
        // 0.
        int x=Mth.m_14107_(p.m_20185_()+Math.cos(ang)*d), z=Mth.m_14107_(p.m_20189_()+Math.sin(ang)*d);
        BlockPos near=new BlockPos(x, Mth.m_14107_(p.m_20186_())+8, z);
        BlockPos ground=eonSurface(level,near); if(ground==null) return;
        // A null ground, a failed m_45527_ check or an m_46803_ value above 7 cancels this pass,
        // while values 0 through 7 are accepted.
        if (!level.m_45527_(ground)) return;
        if(level.m_46803_(ground)>7) return; // prefers dark
        HushrotSheep s=HushrotSheepContent.TYPE.m_20615_(level);
        if(s==null) return;
        s.m_7678_(ground.m_123341_()+0.5, ground.m_123342_(), ground.m_123343_()+0.5, level.f_46441_.m_188501_()*360f, 0f);
        s.m_21530_(); level.m_7967_(s);
    }

    /** MOTION_BLOCKING_NO_LEAVES heightmap column -> passable 2-high spot over a solid floor. */
    private static BlockPos eonSurface(ServerLevel level, BlockPos near) {
        // Any exception in the lookup or checks is passed to EonLog.swallow and the method returns
        // null, which onLevelTick treats as no spot.
        try{ BlockPos top=level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,near);
            if(!level.m_46805_(top)) return null;
            net.minecraft.world.level.block.state.BlockState body=level.m_8055_(top); // feet
            if(!body.m_60795_()) return null; net.minecraft.world.level.block.state.BlockState head=level.m_8055_(top.m_7494_());
            if(!head.m_60795_()) return null; // need 2 high for a quadruped
            BlockPos floor=top.m_7495_();
            // The floor is the block below top, and the spot is rejected when the m_60812_ shape
            // of that floor answers true to m_83281_.
            if(level.m_8055_(floor).m_60812_(level,floor).m_83281_()) return null; // solid floor only
            return top;
        }catch(Exception _e){EonLog.swallow("HushrotSheepEvents#5", _e);}
        return null;
    }

    /** Reflective stage probe; returns -1 if no accessor is reachable. */
    private static int eonStageProbe(ServerLevel level){
        try{
            String[] cn={"com.weldelio.world.InfectionStage","com.weldelio.world.WorldInfection","com.weldelio.world.InfectionManager","com.weldelio.world.InfectionData","com.weldelio.world.VoidWorldData","com.weldelio.combat.EonEvolution","com.weldelio.combat.VoidAssimilation"};
            // Classes are tried in array order and, inside each class, method names in array
            // order. For each name a static method taking a Level is tried before a no-argument
            // one, and the first Number returned wins as an int.
            for(String c:cn){try{Class<?> k=Class.forName(c); String[] mn={"getStage","stage","getInfectionStage","infectionStage","getWorldStage","worldStage","getTier","getLevel","get"};
                // Each failed lookup or invoke is logged through EonLog.swallow and the scan moves
                // on, and a result that is not a Number is skipped without logging.
                for(String m:mn){ try{Method md=k.getMethod(m,Level.class); Object r=md.invoke(null,level); if(r instanceof Number) return ((Number)r).intValue();}catch(Exception _e){EonLog.swallow("HushrotSheepEvents#2", _e);}
                    try{Method md=k.getMethod(m); Object r=md.invoke(null); if(r instanceof Number) return ((Number)r).intValue();}catch(Exception _e){EonLog.swallow("HushrotSheepEvents#1", _e);} }
            }catch(Exception _e){EonLog.swallow("HushrotSheepEvents#3", _e);}}
        }catch(Exception _e){EonLog.swallow("HushrotSheepEvents#4", _e);} return -1;
    }
}
