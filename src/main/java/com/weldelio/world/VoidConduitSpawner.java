/*
 * Every 200 ticks on each server level that has players, tries to grow one void conduit above a
 * block tagged as infection near a randomly chosen player, from phase 2 onward. Per-level
 * EonWorldData holds the last conduit position, the cooldown end and the young-conduit records,
 * and a world-wide EonWorldData, fetched from the server's primary level, holds the flag marking
 * the first conduit. A random sample passes a chance test, picks a random loaded position near the
 * player, finds the nearest infection block by searching downward from above, and checks the space
 * above it and the conduit density. The first successful placement ends the scan and starts the
 * cooldown.
 */
package com.weldelio.world;

import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Places void-conduit-wood on infection blocks around a random player,
 * scanning periodically from phase 2 onward.
 */
public final class VoidConduitSpawner {

    public static final String EONM276 = "EONM276SPAWN";

    public static final int SCAN_TICKS = 200;     // 10s between scans
    public static final int SAMPLES = 64;         // random samples per scan
    public static final double CHANCE = 0.025;    // per sample, phase-scaled
    public static final int RADIUS = 48;          // player-adjacent radius
    public static final int SEARCH_R = 3;         // horizontal search around base
    public static final int SEARCH_Y = 5;         // vertical search around base

    public static final int DENSITY_RADIUS = 16;
    public static final int DENSITY_MAX = 1;

    @SubscribeEvent
    public static void onLevelTick(net.minecraftforge.event.TickEvent.LevelTickEvent ev) {
        if (ev.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
        if (!(ev.level instanceof ServerLevel level)) return;
        if (level.m_6907_().isEmpty()) return;

        if (level.m_46467_() % SCAN_TICKS != 0) return;

        EonWorldData data = EonWorldData.get(level);
        // Per-level data and world-wide data can differ; the world-wide flag controls the chance
        // boost below.
        EonWorldData world = EonWorldData.get(level.m_7654_().m_129783_());
        if (data == null || world == null) return;

        data.prune(level.m_46467_());
        // A level's first conduit raises the world-wide flag once and marks that data as changed
        // so it is saved.
        if (data.firstConduitPlaced && !world.firstConduitPlaced) {
            world.firstConduitPlaced = true;
            world.m_77762_();
        }
        int ph = EonPhase.phase(level);
        // The cooldown is 80 seconds at phase 2 and shrinks by 8 per phase, e.g. 56 at phase 5,
        // down to a floor of 8 from phase 11 on.
        int cdSec = Math.max(8, 80 - 8 * Math.max(0, ph - 2)); // shorter cooldown at higher phases, >= 8s
        LogUtils.getLogger().info("[EoN-C276] scan phase={}", ph);
        if (ph < 2) return; // nothing runs before phase 2

        var conduit = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("echo_of_nothingness", "void_conduitwood"));
        if (conduit == null) return;
        var infectedTag = BlockTags.create(new ResourceLocation("echo_of_nothingness", "infection_blocks"));

        RandomSource rnd = level.f_46441_;
        // One player is chosen at random per scan, so only that player's surroundings are sampled.
        ServerPlayer player = level.m_6907_().get(rnd.m_188503_(level.m_6907_().size()));

        // Skip while the last placed conduit near this player is cooling down.
        if (data.lastRoot != null && level.m_46467_() < data.coolUntil
                && data.lastRoot.m_123314_(player.m_20183_(), RADIUS)) {
            return;
        }

        int tried = 0, placed = 0;
        for (int s = 0; s < SAMPLES; s++) {
            // The per-sample chance is 0.025 times 0.5 at phase 2 (0.0125, about 0.8 passing
            // samples out of 64), rising by 0.07 per phase, e.g. about 0.0265 at phase 10.
            double chance = CHANCE * Math.max(0.1, 0.5 + (ph - 2) * 0.07); // phase scaling, >= 0.1
            // Before any conduit exists world-wide the chance triples, e.g. 0.0375 at phase 2.
            if (!world.firstConduitPlaced) chance *= 3.0; // boost until the first conduit exists
            if (rnd.m_188500_() >= chance) continue;
            tried++;
            BlockPos base = player.m_20183_().m_7918_(
                    rnd.m_188503_(RADIUS * 2 + 1) - RADIUS, rnd.m_188503_(33) - 16, rnd.m_188503_(RADIUS * 2 + 1) - RADIUS);
            if (!level.m_46749_(base)) continue;
            BlockPos pos = findInfection(level, base, infectedTag);
            if (pos == null) continue;

            // Place directly above the infection block.
            BlockPos place = pos.m_7494_();
            if (!canGrowOn(level, place)
                    || !level.m_8055_(place.m_7494_()).m_60795_()) continue; // open space directly above
            // Skipped if a young conduit lies within the phase-scaled ban radius.
            if (denseNear(level, place, data)) continue;

            // The conduit is placed upright along Y and flagged as growing, with update flags 3.
            if (level.m_7731_(place, conduit.m_49966_()
                    .m_61124_(com.weldelio.block.VoidConduitWoodBlock.GROWING, true)
                    .m_61124_(net.minecraft.world.level.block.RotatedPillarBlock.f_55923_,
                            net.minecraft.core.Direction.Axis.Y), 3)) {
                placed++;
                // The stored position becomes the centre of the cooldown check; the scan then
                // stops, so each scan places at most one conduit.
                data.lastRoot = place.m_7949_();
                data.coolUntil = level.m_46467_() + cdSec * 20L;
                data.m_77762_();
                LogUtils.getLogger().info("[EoN-C276] placed conduit at {}", place);
                break;
            }
        }
        if (placed == 0) LogUtils.getLogger().info("[EoN-C276] samples tried={} placed=0", tried);
    }

    private static boolean canGrowOn(ServerLevel level, BlockPos pos) {
        BlockState st = level.m_8055_(pos);
        // An empty space above the infection is always accepted.
        if (st.m_60795_()) return true; // open space directly above the infection
        // never grow wood on deep-dark vine or lotus blocks
        String id = ForgeRegistries.BLOCKS.getKey(st.m_60734_()) == null ? "" : ForgeRegistries.BLOCKS.getKey(st.m_60734_()).toString();
        if (id.equals("echo_of_nothingness:deep_dark_vine")
                || id.equals("echo_of_nothingness:deep_dark_vine_end")
                || id.equals("echo_of_nothingness:deep_dark_lotus")) return false;
        return !st.m_60815_() && !st.m_60804_(level, pos);
    }

    /** Whether a young conduit lies within the phase-scaled ban radius. */
    private static boolean denseNear(ServerLevel lvl, BlockPos pos, EonWorldData d) {
        int ph = EonPhase.phase(lvl);
        // The ban radius is 18 at phase 2 and shrinks by 0.6 per phase, truncated to an int, e.g.
        // 15 at phase 7, with a floor of 4.
        int banR = (int) Math.max(4, 18 - 0.6 * Math.max(0, ph - 2));
        long now = lvl.m_46467_();
        return d.youngNear(pos, banR, now);
    }

    private static BlockPos findInfection(ServerLevel level, BlockPos base, net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block> tag) {
        // Scans from 5 above the base down to 5 below, so the highest infection block wins; up to
        // 7 × 11 × 7 = 539 positions are checked.
        for (int dy = SEARCH_Y; dy >= -SEARCH_Y; dy--)
            for (int dx = -SEARCH_R; dx <= SEARCH_R; dx++)
                for (int dz = -SEARCH_R; dz <= SEARCH_R; dz++) {
                    BlockPos p = base.m_7918_(dx, dy, dz);
                    if (level.m_46749_(p) && level.m_8055_(p).m_204336_(tag)) return p;
                }
        return null;
    }

    private VoidConduitSpawner() {}
}
