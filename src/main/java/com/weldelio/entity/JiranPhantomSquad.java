/*
 * Spawns squads of three to five phantoms high above a random overworld player at night, once the
 * world's infection phase is at least 1. A Forge level-tick handler slows itself down with a
 * static counter and a random roll, then checks the phase, a phantom cap near the player and a
 * clear air column before spawning. SquadData is a SavedData kept in the level's data storage that
 * holds a 90-second cooldown, saved to NBT so it survives a reload. The handler calls lock after a
 * spawn so that locked blocks the next attempts.
 */
package com.weldelio.entity;

import com.weldelio.registry.ModEntities;
import com.weldelio.world.WorldInfectionData;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Periodic phantom-squad spawner.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness")
public class JiranPhantomSquad {
    public static final String EONM355_SQUAD = "EONM355SQUAD";

    /** Squad cooldown: 90 seconds. */
    private static final int COOLDOWN_TICKS = 30 * 60;
    /**
     * Static, so one count serves the whole server; it only advances on ticks that get past the
     * checks above it.
     */
    private static int eonCounter = 0;

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent ev) {
        if (ev.phase != TickEvent.Phase.END) return;
        if (!(ev.level instanceof ServerLevel sl)) return;
        if (sl.m_46472_() != Level.f_46428_) return;
        if (sl.m_46461_()) return;

        // The check uses the value before the increment, so the counts 0, 200, 400 and so on pass,
        // and at 20 ticks per second that is about every 10 seconds.
        if ((eonCounter++ % 200) != 0) return;  // check every 10s
        // Only one in five of those checks goes on, so an attempt happens about every 50 seconds
        // on average.
        if (sl.f_46441_.m_188503_(5) != 0) return;

        // Need at least one player
        if (sl.m_6907_().isEmpty()) return;
        // need infection phase ≥ 1 to spawn at all
        int phase = 0;
        try {
            var d = WorldInfectionData.get(sl);
            // Missing data, or any throwable from the lookup, leaves phase 0, which disables
            // spawning.
            phase = d == null ? 0 : d.getPhase();
        } catch (Throwable ig) { /* no infection data */ }
        if (phase < 1) return;

        Player pl = sl.m_6907_().get(sl.f_46441_.m_188503_(sl.m_6907_().size()));
        if (pl == null) return;

        // skip while the squad cooldown is active
        SquadData data = sl.m_8895_().m_164861_(
                SquadData::load, SquadData::new, "eon_phantom_squad");
        if (data.locked(sl, pl.m_20183_())) return;

        // cap on phantoms near the player: phase+1
        int eonCap = phase + 1;
        // The box is the player's bounding box grown by 80 blocks. At phase 2 the cap is 3, so
        // three nearby phantoms block the spawn.
        int eonNear = sl.m_45976_(JiranPhantom.class,
                pl.m_20191_().m_82400_(80)).size();
        if (eonNear >= eonCap) return;

        // pick a column within 32 blocks of the player
        var bx = pl.m_20183_().m_123341_() + sl.f_46441_.m_188503_(65) - 32;
        var bz = pl.m_20183_().m_123343_() + sl.f_46441_.m_188503_(65) - 32;
        BlockPos base = sl.m_5452_(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                new BlockPos(bx, 0, bz));
        int gy = base.m_123342_();
        // sky squad: 20..30 blocks above ground
        int sy = gy + 20 + sl.f_46441_.m_188503_(11);
        BlockPos spawn = new BlockPos(bx, sy, bz);
        // This keeps the squad at least 4 blocks below the build limit.
        if (sy > sl.m_151558_() - 4) return;

        // air check (30-block column clear)
        for (int i = 0; i < 30; i++) {
            BlockState st = sl.m_8055_(spawn.m_6630_(i));
            if (!st.m_60795_()) return;
        }

        // 3-5 phantoms scattered around the spawn point
        int count = 3 + sl.f_46441_.m_188503_(3);
        boolean any = false;
        for (int i = 0; i < count; i++) {
            // skim-variant chance scales with phase
            int eonSkimPct = phase >= 3 ? (phase - 2) * 5 : 0;  // 5% at phase 3, +5% per phase
            Mob ph;
            if (eonSkimPct > 0 && sl.f_46441_.m_188503_(100) < eonSkimPct) {
                ph = ModEntities.SHADOW_SKIM_PHANTOM.get().m_20615_(sl);
            } else {
                ph = ModEntities.JIRAN_PHANTOM.get().m_20615_(sl);
            }
            if (ph == null) continue;
            // The offset falls between -3 and 3, so the squad spreads over a 6-by-6 area.
            double ox = (sl.f_46441_.m_188500_() - 0.5) * 6;
            double oz = (sl.f_46441_.m_188500_() - 0.5) * 6;
            ph.m_7678_(spawn.m_123341_() + 0.5 + ox, sy + 0.5, spawn.m_123343_() + 0.5 + oz,
                    sl.f_46441_.m_188501_() * 360f, 0f);
            // Marks the phantom persistent so it is not despawned.
            ph.m_21530_();
            sl.m_7967_(ph);
            any = true;
        }
        // Sets the cooldown only when at least one phantom was added.
        if (any) data.lock(sl, new BlockPos(bx, sy, bz));
    }

    /** Per-world squad cooldown. */
    public static class SquadData extends SavedData {
        // squad cell key → release tick
        private final Map<Long, Long> eonMap = new HashMap<>();

        public static SquadData load(CompoundTag tag) {
            SquadData d = new SquadData();
            CompoundTag m = tag.m_128469_("m");
            // NBT keys are strings, so each key is parsed back from the decimal text that save
            // wrote.
            for (String k : m.m_128431_()) {
                d.eonMap.put(Long.parseLong(k), m.m_128454_(k));
            }
            return d;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            CompoundTag m = new CompoundTag();
            for (var e : eonMap.entrySet()) {
                m.m_128356_(String.valueOf(e.getKey()), e.getValue());
            }
            tag.m_128365_("m", m);
            return tag;
        }

        /**
         * Example: X 37 >> 4 = 2 fills the low 32 bits, and Z -5 >> 4 = -1 is masked to 0xFFFFFFFF
         * and shifted into the high 32 bits.
         */
        private static long eonChunk(BlockPos p) {
            // Packs chunk X/Z into a long
            return ((long) (p.m_123341_() >> 4) & 0xFFFFFFFFL)
                    | (((long) (p.m_123343_() >> 4) & 0xFFFFFFFFL) << 32);
        }

        public boolean locked(ServerLevel sl, BlockPos p) {
            long now = sl.m_46467_();
            Long until = eonMap.get((long) 0);
            // Locked means a release tick is stored and is still later than the current game time.
            return until != null && until > now;
        }

        public void lock(ServerLevel sl, BlockPos p) {
            eonMap.put((long) 0, sl.m_46467_() + COOLDOWN_TICKS);
            // Marks the data dirty so the new release tick is written out.
            m_77762_();
        }
    }
}
