/*
 * Gives pigs the same two behaviours the cow handlers give cows: converting a pig that receives
 * the void infection effect into a hushrot pig, and a rare night spawn near a player. The entity
 * type comes from ModEntities.HUSHROT_PIG. The stage comes from WorldInfectionData through
 * phase(). The conversion is guarded by the persistent FLAG boolean on the pig.
 */
package com.weldelio.registry;

import com.weldelio.entity.HushrotPig;
import com.weldelio.util.EonLog;
import com.weldelio.world.WorldInfectionData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HushrotPigEvents {
    public static final String EONM251_PIGEVT = "EONM251PIGEVT";
    /**
     * Persistent-data key that marks a pig as already converted.
     */
    private static final String FLAG = "EonHushrotPig251";


    private HushrotPigEvents() {}

    @SubscribeEvent
    public static void onEffectAdded251(MobEffectEvent.Added e) {
        if (!(e.getEntity() instanceof Pig p)) return;
        if (!(p.m_9236_() instanceof ServerLevel sl)) return;
        if (e.getEffectInstance() == null) return;
        if (e.getEffectInstance().m_19544_() != ModEffects.VOID_INFECTION.get()) return;



        // An already-flagged pig is ignored, so applying the effect again does not create a second
        // hushrot pig.
        if (p.getPersistentData().m_128471_(FLAG)) return;
        EntityType<HushrotPig> type =
                null;
        type = (EntityType)
                ModEntities.HUSHROT_PIG.get();
        // The FLAG is set only after the hushrot pig is added, so if the type or the new entity is
        // null the pig stays unflagged and a later infection tries again.
        if (type == null) return;

        HushrotPig hp = type.m_20615_(sl);
        if (hp == null) return;
        hp.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), p.m_146909_());
        hp.m_5616_(p.m_6080_());
        hp.m_21530_();
        sl.m_7967_(hp);

        p.getPersistentData().m_128379_(FLAG, true);

        sl.m_8767_(ParticleTypes.f_123760_, p.m_20185_(), p.m_20186_() + 0.8D, p.m_20189_(), 24, 0.4D, 0.5D, 0.4D, 0.05D);
        sl.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_12235_, SoundSource.HOSTILE, 1.0F, 0.6F);
        // Removes the original pig last, after particles and sound have been played at its
        // position.
        p.m_146870_();
    }

    @SubscribeEvent
    public static void onLevelTick251(TickEvent.LevelTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        if (!(e.level instanceof ServerLevel sl)) return;
        // Gated to one check every 600 ticks, at night, with world phase at least 1, and then a
        // 12% roll.
        if ((sl.m_46467_() % 600L) != 0L) return;
        if (!sl.m_46462_()) return;
        if (phase(sl) < 1) return;
        if (sl.f_46441_.m_188501_() > 0.12f) return; // rare
        List<ServerPlayer> ps = sl.m_6907_();
        if (ps.isEmpty()) return;
        ServerPlayer p = ps.get(sl.f_46441_.m_188503_(ps.size()));
        double a = sl.f_46441_.m_188500_() * Math.PI * 2;
        // Spawn ring radius runs from 24 to 48 blocks around the chosen player, on a uniformly
        // random angle.
        double r = 24 + sl.f_46441_.m_188500_() * 24;
        int x = Mth.m_14107_(p.m_20185_() + Math.cos(a) * r);
        int z = Mth.m_14107_(p.m_20189_() + Math.sin(a) * r);
        BlockPos start = new BlockPos(x, Mth.m_14107_(p.m_20186_()) + 8, z);
        BlockPos spot = findSurface(sl, start);
        if (spot == null) return;
        if (!sl.m_45527_(spot)) return;
        // Spots brighter than 7 or without sky access are skipped for this interval, with no retry
        // until the next 600-tick check.
        if (sl.m_46803_(spot) > 7) return;
        EntityType<HushrotPig> type =
                null;
        type = (EntityType)
                ModEntities.HUSHROT_PIG.get();
        if (type == null) return;
        HushrotPig hp = type.m_20615_(sl);
        if (hp == null) return;
        hp.m_7678_(spot.m_123341_() + 0.5D, spot.m_123342_(), spot.m_123343_() + 0.5D, sl.f_46441_.m_188501_() * 360.0F, 0.0F);
        hp.m_21530_();
        sl.m_7967_(hp);
    }

    /**
     * Yields the heightmap surface of start's column only if it is loaded, has two air blocks, and
     * stands on a block with a collision shape. Otherwise, or on an exception, it returns null.
     */
    private static BlockPos findSurface(ServerLevel sl, BlockPos start) {
        try {
            BlockPos pos = sl.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, start);
            if (!sl.m_46805_(pos)) return null;
            if (!sl.m_8055_(pos).m_60795_()) return null;
            if (!sl.m_8055_(pos.m_7494_()).m_60795_()) return null;
            BlockPos below = pos.m_7495_();
            if (!sl.m_8055_(below).m_60812_(sl, below).m_83281_()) return pos;
            return null;
        } catch (Exception ignored) { EonLog.swallow("HushrotPigEvents#2", ignored); return null;
        }
    }

    /**
     * Reads the world infection phase and returns 0 when the data is missing or the lookup throws,
     * which makes the tick path skip its spawn.
     */
    private static int phase(ServerLevel sl) {
        try {
            WorldInfectionData d = WorldInfectionData.get(sl);
            if (d == null) return 0;
            return d.getPhase();
        } catch (Exception ignored) { EonLog.swallow("HushrotPigEvents#1", ignored); return 0;
        }
    }
}
