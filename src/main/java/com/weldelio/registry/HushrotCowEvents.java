/*
 * Replaces a cow that gets the void infection effect with a hushrot cow, and now and then spawns a
 * hushrot cow near a player at night once the world stage reaches 1. Both paths build the entity
 * from HushrotCowContent.TYPE and do nothing while it is null, so they depend on that type being
 * registered first. A persistent boolean on the cow keeps the conversion to one per cow. The tick
 * path picks a point around a random player, and findSurface then checks that point for a
 * standable spot before the spawn.
 */
package com.weldelio.registry;

import com.weldelio.entity.HushrotCow;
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
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HushrotCowEvents {
    public static final String EON_C155_COW_EVT = "EONC177COWEVT";

    private HushrotCowEvents() {}

    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Added e) {
        if (!(e.getEntity() instanceof Cow c)) return;
        if (!(c.m_9236_() instanceof ServerLevel sl)) return;
        if (e.getEffectInstance() == null) return;
        if (e.getEffectInstance().m_19544_() != ModEffects.VOID_INFECTION.get()) return;
        // The flag is written before the TYPE check, so a cow that meets a null TYPE is still
        // marked and will not be converted on a later infection.
        if (c.getPersistentData().m_128471_("EonHushrot155")) return;
        c.getPersistentData().m_128379_("EonHushrot155", true);
        if (HushrotCowContent.TYPE == null) return;
        HushrotCow hc = HushrotCowContent.TYPE.m_20615_(sl);
        if (hc == null) return;
        // The replacement takes the cow's position, body rotation and head rotation, so it appears
        // exactly where the cow stood.
        hc.m_7678_(c.m_20185_(), c.m_20186_(), c.m_20189_(), c.m_146908_(), c.m_146909_());
        hc.m_5616_(c.m_6080_());
        hc.m_21530_();
        sl.m_7967_(hc);
        c.getPersistentData().m_128379_("EonHushrot155", true);
        sl.m_8767_(ParticleTypes.f_123760_, c.m_20185_(), c.m_20186_() + 0.8D, c.m_20189_(), 24, 0.4D, 0.5D, 0.4D, 0.05D);
        sl.m_6263_(null, c.m_20185_(), c.m_20186_(), c.m_20189_(), SoundEvents.f_11832_, SoundSource.HOSTILE, 1.0F, 0.6F);
        // The cow is removed only after the replacement, particles and sound have been issued at
        // its coordinates.
        c.m_146870_();
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        if (!(e.level instanceof ServerLevel sl)) return;
        if (HushrotCowContent.TYPE == null) return;
        // Runs at most once every 600 ticks of game time, and then only on the END phase, so each
        // level is checked once per interval.
        if ((sl.m_46467_() % 600L) != 0L) return;
        if (!sl.m_46462_()) return;
        int stage = EonPhase.phase(sl);
        if (stage < 1) return;
        // After the night and stage checks, only about 12% of the remaining intervals go on to try
        // a spawn.
        if (sl.f_46441_.m_188501_() > 0.12F) return;
        List<ServerPlayer> ps = sl.m_6907_();
        if (ps.isEmpty()) return;
        ServerPlayer p = ps.get(sl.f_46441_.m_188503_(ps.size()));
        // The spawn point sits at a random angle and a radius from 24 up to 48 blocks from the
        // chosen player. For example, angle fraction 0.25 gives a = pi/2 and fraction 0.5 gives r
        // = 36, so a player at x=100, z=50 yields x=100, z=86.
        double a = sl.f_46441_.m_188500_() * Math.PI * 2.0D;
        double r = 24.0D + sl.f_46441_.m_188500_() * 24.0D;
        int x = Mth.m_14107_(p.m_20185_() + Math.cos(a) * r);
        int z = Mth.m_14107_(p.m_20189_() + Math.sin(a) * r);
        // The search starts 8 blocks above the player's feet, but findSurface re-derives the
        // height from the heightmap for that column.
        BlockPos start = new BlockPos(x, Mth.m_14107_(p.m_20186_()) + 8, z);
        BlockPos spot = findSurface(sl, start);
        if (spot == null) return;
        if (!sl.m_45527_(spot)) return;
        // A spot brighter than 7 is rejected, as is one that fails the sky check above.
        if (sl.m_46803_(spot) > 7) return;
        HushrotCow hc = HushrotCowContent.TYPE.m_20615_(sl);
        if (hc == null) return;
        hc.m_7678_(spot.m_123341_() + 0.5D, spot.m_123342_(), spot.m_123343_() + 0.5D, sl.f_46441_.m_188501_() * 360.0F, 0.0F);
        hc.m_21530_();
        sl.m_7967_(hc);
    }


    /**
     * Returns the heightmap top of start's column when that position is loaded, it and the block
     * above are air, and the block beneath has a non-empty collision shape. Any other case,
     * including an exception, gives null.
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
        } catch (Exception ex) { EonLog.swallow("HushrotCowEvents#5", ex); return null;
        }
    }

    // Tries known classes for a static stage getter (with or without a Level argument); -1 if none answers.
    private static int probeStage(ServerLevel sl) {
        try {
            String[] classNames = new String[] {
                    "com.weldelio.world.InfectionStage",
                    "com.weldelio.world.WorldInfection",
                    "com.weldelio.world.InfectionManager",
                    "com.weldelio.world.InfectionData",
                    "com.weldelio.world.VoidWorldData",
                    "com.weldelio.combat.EonEvolution",
                    "com.weldelio.combat.VoidAssimilation"
            };
            // Classes are tried in array order, and within a class each method name is tried with
            // a Level argument before the no-argument form. The first Number returned wins, and a
            // missing class or method is logged and skipped.
            for (int i = 0; i < classNames.length; i++) {
                try {
                    Class<?> cls = Class.forName(classNames[i]);
                    String[] mnames = new String[] { "getStage", "stage", "getInfectionStage", "infectionStage", "getWorldStage", "worldStage", "getTier", "getLevel", "get" };
                    for (int j = 0; j < mnames.length; j++) {
                        try {
                            Method m = cls.getMethod(mnames[j], Level.class);
                            Object v = m.invoke(null, sl);
                            if (v instanceof Number) return ((Number) v).intValue();
                        } catch (Exception ex1) { EonLog.swallow("HushrotCowEvents#2", ex1); }
                        try {
                            Method m2 = cls.getMethod(mnames[j]);
                            Object v2 = m2.invoke(null);
                            if (v2 instanceof Number) return ((Number) v2).intValue();
                        } catch (Exception ex2) { EonLog.swallow("HushrotCowEvents#1", ex2); }
                    }
                } catch (Exception ex3) { EonLog.swallow("HushrotCowEvents#3", ex3); }
            }
            return -1;
        } catch (Exception ex4) { EonLog.swallow("HushrotCowEvents#4", ex4); return -1; }
    }
}
