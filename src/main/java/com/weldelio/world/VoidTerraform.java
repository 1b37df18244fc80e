/*
 * Turns blocks near a position into Jiran blocks, with targetFor as the single rule that decides
 * whether a block state converts and into what. Each scan (shellCandidates, passImpl, spherePass)
 * walks a cube of offsets, keeps the loaded positions that fall inside its distance test and have
 * a non-null target, and sorts them by distance to the centre. The converting methods then walk
 * that sorted list, ask targetFor again at each position, and set the replacement until their
 * budget is spent. pass chains leafPass and passImpl so that both share one budget, with leaves
 * converted first. Every method is static and no state is kept between calls.
 */
package com.weldelio.world;

import com.weldelio.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Converts vanilla blocks around the void into Jiran blocks.
 *
 * Each pass converts at most a given budget of blocks; blocks touching a
 * {@link com.weldelio.registry.ModBlockTags#VOID} block are
 * preferred.
 */
public final class VoidTerraform {
    /**
     * Public string constant; nothing in this class reads it.
     */
    public static final String EON_C66_SPHERE = "EONC177SPHERE";

    /**
     * The private constructor stops instances; the class is used only through its static methods.
     */
    private VoidTerraform() {}

    /** Returns up to hardCap convertible positions in the shell
     *  from <= distance < to around center, closest first. */
    public static List<BlockPos> shellCandidates(Level level, BlockPos center,
                                                 int from, int to, int hardCap) {
        List<BlockPos> cand = new ArrayList<>();
        // A null level, a null centre or an empty range (to <= from) returns an empty list before
        // any block is read.
        if (level == null || center == null || to <= from) {
            return cand;
        }
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        // Squared bounds let the loop compare integer squared distances without taking a square
        // root.
        int from2 = from * from;
        int to2 = to * to;
        outer:
        for (int dx = -to; dx <= to; dx++) {
            int dx2 = dx * dx;
            for (int dy = -to; dy <= to; dy++) {
                int dxy2 = dx2 + dy * dy;
                // The dx and dy offsets alone already reach the outer radius here, so no dz value
                // can bring the point back inside and the whole dz loop is skipped.
                if (dxy2 >= to2) continue;
                for (int dz = -to; dz <= to; dz++) {
                    int d2 = dxy2 + dz * dz;
                    // The shell is half-open. For from = 2 and to = 4, a point is kept when its
                    // squared distance is in [4, 16). Offset (3,0,0) gives 9 and is kept, while
                    // offset (4,0,0) gives 16 and is dropped.
                    if (d2 < from2 || d2 >= to2) continue;
                    mp.m_122178_(center.m_123341_() + dx,
                            center.m_123342_() + dy,
                            center.m_123343_() + dz);
                    if (!level.m_46805_(mp)) continue;
                    BlockState st = level.m_8055_(mp);
                    if (targetFor(level, mp, st) == null) continue;
                    // mp is reused for every offset, so an immutable copy is stored. Adding mp
                    // itself would leave every entry pointing at the last scanned position.
                    cand.add(mp.m_7949_());
                    // The cap is checked in scan order (dx, then dy, then dz) before the sort.
                    // Once hardCap is hit, positions that are nearer but scanned later are never
                    // collected. Because the check follows the add, a hardCap of 0 or less still
                    // returns one position.
                    if (cand.size() >= hardCap) break outer;
                }
            }
        }
        // The positions are ordered by their distance to center, so the nearest candidates come
        // first.
        cand.sort(java.util.Comparator.comparingDouble(
                (BlockPos a) -> a.m_123331_(center)));
        return cand;
    }

    /** Converts a block in place. Returns whether the replacement
     *  happened (it skips if the block cannot be changed any further). */
    public static boolean convert(Level level, BlockPos pos) {
        // The loaded and build-height checks run before any block state is read.
        if (!level.m_46805_(pos) || level.m_151570_(pos)) {
            return false; // unloaded or outside the build height
        }
        // never convert a Dreamstill Lotus base
        if (com.weldelio.block.DreamstillLotusBlock
                .isLotusBase(level, pos)) {
            return false;
        }
        BlockState st = level.m_8055_(pos);
        // convert uses the same targetFor rule as the passes. A block that has already been turned
        // into hushrot stairs or slab, or any other block with no target, returns false.
        Block to = targetFor(level, pos, st);
        if (to == null) {
            return false;
        }
        // if the state has an "axis" property (logs), keep orientation
        BlockState nw = to.m_49966_();
        // The axis is copied only when the target is a pillar block and the old state actually has
        // that property. Otherwise the target's default state is used as it is.
        if (to instanceof net.minecraft.world.level.block.RotatedPillarBlock
                && st.m_61138_(
                net.minecraft.world.level.block.RotatedPillarBlock.f_55923_)) {
            nw = nw.m_61124_(
                    net.minecraft.world.level.block.RotatedPillarBlock.f_55923_,
                    st.m_61143_(
                            net.minecraft.world.level.block.RotatedPillarBlock.f_55923_));
        }
        // Flag 3 both updates neighbours and sends the change to clients. The method returns
        // whatever the level reports for the set.
        return level.m_7731_(pos, nw, 3);
    }

    /**
     * Builds a block tag key from a "namespace:path" id. The lists below use it to cover vanilla,
     * forge and c tag names.
     */
    private static net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block>
    tag(String id) {
        return net.minecraft.tags.TagKey.m_203882_(
                net.minecraft.core.registries.Registries.f_256747_,
                new net.minecraft.resources.ResourceLocation(id));
    }

    /**
     * A block counts as dirt if it matches any of these tags, but it converts to Jiran dirt only
     * when its hardness is at most 1.
     */
    private static final java.util.List<
            net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block>>
            DIRT_TAGS = java.util.List.of(
            tag("minecraft:dirt"), tag("forge:dirt"),
            tag("forge:soil"), tag("c:soil"));

    /**
     * Matching any of these tags gives Jiran dust, as long as the hardness is at most 1.
     */
    private static final java.util.List<
            net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block>>
            SAND_TAGS = java.util.List.of(
            tag("minecraft:sand"), tag("forge:sand"),
            tag("forge:gravel"), tag("forge:grit"), tag("c:sand"));

    /**
     * Matching any of these tags gives Jiran stone, as long as the hardness is at most 2.
     */
    private static final java.util.List<
            net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block>>
            STONE_TAGS = java.util.List.of(
            tag("minecraft:base_stone_overworld"), tag("forge:stone"),
            tag("forge:rock"), tag("forge:cobblestone"), tag("c:stone"));

    /**
     * Matching any of these tags gives a Jiran log, as long as the hardness is at most 4.
     */
    private static final java.util.List<
            net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block>>
            WOOD_TAGS = java.util.List.of(
            tag("minecraft:logs"), tag("minecraft:logs_that_burn"),
            tag("forge:logs"), tag("forge:wood"));

    /**
     * Specific vanilla blocks that convert to Jiran stone when their hardness is at most 2. They
     * are checked before STONE_TAGS.
     */
    private static final java.util.List<net.minecraft.world.level.block.Block>
            STONE_BLOCKS = java.util.List.of(
            net.minecraft.world.level.block.Blocks.f_50069_,
            net.minecraft.world.level.block.Blocks.f_50122_,
            net.minecraft.world.level.block.Blocks.f_50228_,
            net.minecraft.world.level.block.Blocks.f_50334_,
            net.minecraft.world.level.block.Blocks.f_50062_,
            net.minecraft.world.level.block.Blocks.f_50652_,
            net.minecraft.world.level.block.Blocks.f_152550_,
            net.minecraft.world.level.block.Blocks.f_152496_,
            net.minecraft.world.level.block.Blocks.f_152497_,
            net.minecraft.world.level.block.Blocks.f_50470_,
            net.minecraft.world.level.block.Blocks.f_50222_);

    private static boolean anyTag(BlockState st,
                                  java.util.List<net.minecraft.tags.TagKey<
                                              net.minecraft.world.level.block.Block>> tags) {
        // The check returns on the first matching tag; an empty list gives false.
        for (var t : tags) {
            if (st.m_204336_(t)) {
                return true;
            }
        }
        return false;
    }

    /** Returns the Jiran block that a vanilla block becomes, or null
     *  for indestructible blocks / air / void blocks / block entities.
     *  Uses registry path keywords, specific blocks, tags and hardness. */
    public static Block targetFor(Level level, BlockPos pos, BlockState st) {
        // The checks run in a fixed order and the first match wins, so moving a block earlier or
        // later changes what it becomes.
        if (st.m_60795_()) {
            return null; // air is skipped
        }
        if (st.m_204336_(
                com.weldelio.registry.ModBlockTags.VOID)) {
            return null; // void blocks
        }
        if (st.m_155947_()) {
            return null; // block entities: furnace/chest/spawner...
        }
        Block self = st.m_60734_();
        // These two targets are excluded here so that a later pass does not convert a converted
        // block again. Other targets are not excluded here.
        if (self == ModBlocks.HUSHROT_STAIRS.get()
                || self == ModBlocks.HUSHROT_SLAB.get()) {
            return null; // already Jiran, cannot be changed any further
        }
        // ---- by keywords in the registry path
        var rkId = net.minecraftforge.registries.ForgeRegistries.BLOCKS
                .getKey(st.m_60734_());
        if (rkId != null) {
            // Keyword checks use substrings of the registry path and run before the shape check,
            // so keyword matches convert even when their collision shape is empty. Leaves are
            // tested first: a path containing both "leaves" and "slab" becomes Decayed Leaves.
            // Each keyword test also requires a hardness of 0 or more, which keeps indestructible
            // blocks out.
            String mp = rkId.m_135815_();
            float hh = st.m_60800_(level, pos);
            if (mp.contains("leaves") && hh >= 0.0F && hh <= 2.0F) {
                return com.weldelio.registry.ModBlocks.DECAYED_LEAVES.get();
            }
            if (mp.contains("stairs") && hh >= 0.0F && hh <= 3.0F) {
                return com.weldelio.registry.ModBlocks.HUSHROT_STAIRS.get();
            }
            if (mp.contains("slab") && hh >= 0.0F && hh <= 3.0F) {
                return com.weldelio.registry.ModBlocks.HUSHROT_SLAB.get();
            }
            if (mp.contains("planks") && hh >= 0.0F && hh <= 3.0F) {
                return com.weldelio.registry.ModBlocks.HUSHROT_PLANK.get();
            }
        }
        // Blocks with an empty collision shape that no keyword matched stop here.
        if (st.m_60812_(level, pos).m_83281_()) {
            return null; // shape-less blocks are skipped
        }
        // Hardness is read once and reused by every tier below. Each tier has its own inclusive
        // cap.
        float h = st.m_60800_(level, pos);
        if (h < 0.0F) {
            return null; // indestructible: bedrock, barrier, etc.
        }
        // ---- vanilla ores
        if (st.m_60713_(net.minecraft.world.level.block.Blocks.f_49997_)
                || st.m_60713_(net.minecraft.world.level.block.Blocks.f_152469_)) {
            // The ore groups and the grass group have no hardness cap beyond the negative check
            // above. Each listed vanilla block maps to one fixed Jiran block.
            return com.weldelio.registry.EonOreContent
                    .coalOre();
        }
        if (st.m_60713_(net.minecraft.world.level.block.Blocks.f_49996_)
                || st.m_60713_(net.minecraft.world.level.block.Blocks.f_152468_)) {
            return com.weldelio.registry.EonOreContent
                    .ironOre();
        }
        if (st.m_60713_(net.minecraft.world.level.block.Blocks.f_49995_)
                || st.m_60713_(net.minecraft.world.level.block.Blocks.f_152467_)
                || st.m_60713_(net.minecraft.world.level.block.Blocks.f_49998_)) {
            return com.weldelio.registry.EonOreContent
                    .goldOre();
        }
        if (st.m_60713_(net.minecraft.world.level.block.Blocks.f_50089_)
                || st.m_60713_(net.minecraft.world.level.block.Blocks.f_152474_)) {
            return com.weldelio.registry.EonOreContent
                    .diamondOre();
        }
        if (st.m_60713_(net.minecraft.world.level.block.Blocks.f_50264_)
                || st.m_60713_(net.minecraft.world.level.block.Blocks.f_152479_)) {
            return com.weldelio.registry.EonOreContent
                    .emeraldOre();
        }
        if (st.m_60713_(net.minecraft.world.level.block.Blocks.f_50440_)
                || st.m_60713_(net.minecraft.world.level.block.Blocks.f_152481_)
                || st.m_60713_(net.minecraft.world.level.block.Blocks.f_50195_)) {
            // -> Jiran grass block
            return com.weldelio.registry.ModBlocks.JIRAN_GRASS_BLOCK.get();
        }
        // ---- dirt
        if (anyTag(st, DIRT_TAGS) && h <= 1.0F) {
            // The dirt tags apply only up to hardness 1. A dirt-tagged block that is harder falls
            // through to the later checks.
            return com.weldelio.registry.ModBlocks.JIRAN_DIRT.get();
        }
        // ---- sand-like blocks -> dust
        if (st.m_60713_(net.minecraft.world.level.block.Blocks.f_49992_)
                || st.m_60713_(net.minecraft.world.level.block.Blocks.f_49993_)
                || st.m_60713_(net.minecraft.world.level.block.Blocks.f_49994_)) {
            // These three specific blocks become dust at any non-negative hardness, unlike the tag
            // check below.
            return com.weldelio.registry.ModBlocks.JIRAN_DUST.get();
        }
        // A sand-tagged block harder than 1 falls through to the stone checks and then the
        // fallback tier.
        if (anyTag(st, SAND_TAGS) && h <= 1.0F) {
            return com.weldelio.registry.ModBlocks.JIRAN_DUST.get();
        }
        // ---- stone-like
        for (var b : STONE_BLOCKS) {
            // The loop returns on the first listed block that matches within the hardness cap.
            if (st.m_60713_(b) && h <= 2.0F) {
                return com.weldelio.registry.ModBlocks.JIRAN_STONE.get();
            }
        }
        if (anyTag(st, STONE_TAGS) && h <= 2.0F) {
            return com.weldelio.registry.ModBlocks.JIRAN_STONE.get();
        }
        // ---- wood -> Jiran log
        if (anyTag(st, WOOD_TAGS) && h <= 4.0F) {
            // Wood-tagged blocks with hardness above 4 fall through to the fallback tier.
            return com.weldelio.registry.ModBlocks.JIRAN_LOG.get();
        }
        // ---- anything else up to hardness 10 becomes soft or hard
        // Jiran matter
        if (h <= 10.0F) {
            // Fallback tier: hardness 0.5 gives soft matter, while 1.0 and 10.0 give hard matter.
            // A block with hardness 10.5 falls through to the null below.
            return h < 1.0F
                    ? com.weldelio.registry.ModBlocks.SOFT_JIRAN_MATTER.get()
                    : com.weldelio.registry.ModBlocks.HARD_JIRAN_MATTER.get();
        }
        return null;
    }

    /** Whether the block touches the void (any of the
     *  6 neighbours is a void block). */
    private static boolean touchesVoid(Level level, BlockPos pos) {
        // Checks all six face neighbours. A neighbour that is not loaded is never read and counts
        // as not touching the void.
        for (net.minecraft.core.Direction d
                : net.minecraft.core.Direction.values()) {
            if (level.m_46805_(pos.m_121945_(d))
                    && level.m_8055_(pos.m_121945_(d)).m_204336_(
                    com.weldelio.registry.ModBlockTags.VOID)) {
                return true;
            }
        }
        return false;
    }

    /** Converts at most 'maxBlocks' convertible blocks within 'radius' of
     *  'foot' (8 below to 6 above it). Void-connected (touches a void
     *  block) ones are used if there are any, otherwise the loose ones;
     *  closest first. Returns the converted positions. */
    public static List<BlockPos> passImpl(Level level, BlockPos foot,
                                          int radius, int maxBlocks) {
        // Candidates are split by whether they touch a void block, because a pass prefers blocks
        // connected to the void.
        List<BlockPos> connected = new ArrayList<>();
        List<BlockPos> loose = new ArrayList<>();
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        final int r2 = radius * radius;
        // Rows run from 8 below to 6 above foot, but the sphere test still applies. With radius 5,
        // rows 6 or more below foot are empty, because 36 is already greater than 25. With radius
        // 10, all 15 rows have positions.
        for (int dy = -8; dy <= 6; dy++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (dx * dx + dy * dy + dz * dz > r2) {
                        continue;
                    }
                    mp.m_122178_(foot.m_123341_() + dx,
                            foot.m_123342_() + dy,
                            foot.m_123343_() + dz);
                    if (!level.m_46805_(mp)) {
                        continue;
                    }
                    BlockState state = level.m_8055_(mp);
                    if (targetFor(level, mp, state) != null) {
                        // An immutable copy is made because mp is reused and touchesVoid needs a
                        // fixed position.
                        BlockPos here = mp.m_7949_();
                        if (touchesVoid(level, here)) {
                            connected.add(here);
                        } else {
                            loose.add(here);
                        }
                    }
                }
            }
        }
        // Both lists use the same distance to foot, so within the chosen pool the nearest blocks
        // convert first.
        java.util.Comparator<BlockPos> byDist = java.util.Comparator
                .comparingDouble((BlockPos p) -> p.m_123331_(foot));
        connected.sort(byDist);
        loose.sort(byDist);
        // nothing void-connected nearby -> fall back to the loose blocks
        List<BlockPos> pool = connected.isEmpty() ? loose : connected;
        // The initial capacity is maxBlocks, so this method needs maxBlocks to be non-negative.
        // pass clamps the value before calling it.
        List<BlockPos> converted = new ArrayList<>(maxBlocks);
        int burst = 0;
        for (BlockPos pos : pool) {
            if (converted.size() >= maxBlocks) {
                break;
            }
            // The state is read again at conversion time instead of trusting the scan. A position
            // whose target is now null is skipped without using budget.
            BlockState st = level.m_8055_(pos);
            Block to = targetFor(level, pos, st);
            if (to == null) {
                continue;
            }
            // The axis is carried over the same way convert does it, so logs keep their
            // orientation.
            BlockState nw = to.m_49966_();
            if (to instanceof net.minecraft.world.level.block.RotatedPillarBlock
                    && st.m_61138_(net.minecraft.world.level.block
                    .RotatedPillarBlock.f_55923_)) {
                nw = nw.m_61124_(net.minecraft.world.level.block
                                .RotatedPillarBlock.f_55923_,
                        st.m_61143_(net.minecraft.world.level.block
                                .RotatedPillarBlock.f_55923_));
            }
            level.m_7731_(pos, nw, 3);
            converted.add(pos);
            // Only the first three conversions of a call spawn particles, and only on a server
            // level. The particles are built from the old state st, so they show the block that
            // was replaced.
            if (burst < 3 && level
                    instanceof net.minecraft.server.level.ServerLevel sl) {
                burst++;
                // Six particles are spawned at the block's top centre, with offsets 0.3, 0.2 and
                // 0.3 and a speed of 0.05.
                sl.m_8767_(new net.minecraft.core.particles
                                .BlockParticleOption(
                                net.minecraft.core.particles.ParticleTypes
                                        .f_123794_, st),
                        pos.m_123341_() + 0.5, pos.m_123342_() + 0.8,
                        pos.m_123343_() + 0.5,
                        6, 0.3, 0.2, 0.3, 0.05);
            }
        }
        return converted;
    }

    /** Sphere pass: converts up to 'budget' convertible blocks in the
     *  full sphere of 'radius' around 'center', closest blocks first. */
    public static List<BlockPos> spherePass(Level level, BlockPos center,
                                            int radius, int budget) {
        // gather candidates in the sphere (hard cap: 8000)
        List<BlockPos> cand = new ArrayList<>();
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        // Unlike passImpl, this sphere covers the full vertical radius and has no void preference.
        final int r2 = radius * radius;
        outer:
        for (int dy = -radius; dy <= radius; dy++) {
            int dy2 = dy * dy;
            for (int dx = -radius; dx <= radius; dx++) {
                int dxy2 = dy2 + dx * dx;
                if (dxy2 > r2) {
                    continue;
                }
                for (int dz = -radius; dz <= radius; dz++) {
                    if (dxy2 + dz * dz > r2) {
                        continue;
                    }
                    mp.m_122178_(center.m_123341_() + dx,
                            center.m_123342_() + dy,
                            center.m_123343_() + dz);
                    if (!level.m_46805_(mp)) {
                        continue;
                    }
                    BlockState st = level.m_8055_(mp);
                    if (targetFor(level, mp, st) != null) {
                        cand.add(mp.m_7949_());
                        // The 8000 cap is checked in scan order (dy first) before sorting. With a
                        // very large radius, near positions in higher rows can be left out.
                        if (cand.size() >= 8000) {
                            break outer;
                        }
                    }
                }
            }
        }
        // Positions are sorted by distance to the centre, so the nearest candidates are converted
        // first.
        cand.sort(java.util.Comparator.comparingDouble(
                (BlockPos p) -> p.m_123331_(center)));
        // The capacity is capped at the number of candidates, so a large budget does not
        // preallocate unused slots.
        List<BlockPos> converted = new ArrayList<>(Math.min(budget,
                cand.size()));
        int burst = 0;
        for (BlockPos pos : cand) {
            if (converted.size() >= budget) {
                break;
            }
            // The target is checked again per position, so a block that no longer converts is
            // skipped without using budget.
            BlockState st = level.m_8055_(pos);
            Block to = targetFor(level, pos, st);
            if (to == null) {
                continue;
            }
            BlockState nw = to.m_49966_();
            if (to instanceof net.minecraft.world.level.block.RotatedPillarBlock
                    && st.m_61138_(net.minecraft.world.level.block
                    .RotatedPillarBlock.f_55923_)) {
                nw = nw.m_61124_(net.minecraft.world.level.block
                                .RotatedPillarBlock.f_55923_,
                        st.m_61143_(net.minecraft.world.level.block
                                .RotatedPillarBlock.f_55923_));
            }
            level.m_7731_(pos, nw, 3);
            converted.add(pos);
            // As in passImpl, at most three conversions spawn particles, and only on a server
            // level.
            if (burst < 3 && level
                    instanceof net.minecraft.server.level.ServerLevel sl) {
                burst++;
                sl.m_8767_(new net.minecraft.core.particles
                                .BlockParticleOption(
                                net.minecraft.core.particles.ParticleTypes
                                        .f_123794_, st),
                        pos.m_123341_() + 0.5, pos.m_123342_() + 0.8,
                        pos.m_123343_() + 0.5,
                        6, 0.3, 0.2, 0.3, 0.05);
            }
        }
        return converted;
    }

    /**
     * Converts leaf-like blocks around {@code foot} into Decayed Leaves:
     * a column of horizontal radius {@code radius} (at least 1) spanning
     * {@code radius} blocks below and above. Blocks with hardness outside
     * 0..2 are left alone. Stops once {@code budget} blocks are converted.
     */
    public static List<BlockPos> leafPass(Level level, BlockPos foot, int radius, int budget) {
        List<BlockPos> done = new ArrayList<>();
        // A budget of zero or less returns an empty list before any block is read.
        if (budget <= 0) {
            return done;
        }
        // With radius 0 or 1, r is 1. Five columns pass the circle test (centre and the four side
        // neighbours), and each spans dy from -1 to 1, so 15 positions are checked.
        int r = Math.max(1, radius); // at least radius 1
        int r2 = r * r;
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                if (dx * dx + dz * dz > r2) {
                    continue; // horizontal distance past the radius
                }
                for (int dy = -r; dy <= r; dy++) {
                    // The budget is checked before each position, so the method returns as soon as
                    // it is reached, in dx, then dz, then dy order.
                    if (done.size() >= budget) {
                        return done; // budget used up
                    }
                    BlockPos p = foot.m_7918_(dx, dy, dz);
                    if (!level.m_46805_(p)) {
                        continue;
                    }
                    BlockState st = level.m_8055_(p);
                    // Air and blocks that are already Decayed Leaves are skipped and do not use
                    // budget.
                    if (st.m_60795_() || st.m_60713_(ModBlocks.DECAYED_LEAVES.get())) {
                        continue; // air / already ours
                    }
                    if (!isLeafLike(st)) {
                        continue; // only leaves — the rest is pass()'s job
                    }
                    // bedrock-class (hardness < 0) is protected, like everywhere else
                    float h = st.m_60800_(level, p);
                    // The inclusive range 0..2 matches the hardness cap for the "leaves" keyword
                    // in targetFor.
                    if (h < 0f || h > 2f) {
                        continue;
                    }
                    // The default Decayed Leaves state is used; no properties of the old state are
                    // copied.
                    level.m_46597_(p, ModBlocks.DECAYED_LEAVES.get().m_49966_());
                    done.add(p.m_7949_());
                }
            }
        }
        return done;
    }

    /**
     * Leaf detector: the vanilla LEAVES tag, or a registry path
     * containing "leave".
     */
    private static boolean isLeafLike(BlockState st) {
        // The vanilla LEAVES tag is tried first. The registry path check then catches leaf blocks
        // that lack the tag.
        if (st.m_204336_(BlockTags.f_13035_)) {
            return true;
        }
        var key = ForgeRegistries.BLOCKS.getKey(st.m_60734_());
        // The substring "leave" is looser than the "leaves" keyword in targetFor, so it matches
        // any path containing those five letters.
        return key != null && key.m_135815_().contains("leave");
    }

    /**
     * {@link #leafPass} first, then the regular {@link #passImpl} for
     * everything else within the shared budget.
     */
    public static List<BlockPos> pass(Level level, BlockPos foot, int radius, int maxBlocks) {
        // leafPass gets the whole budget, and passImpl is then given what remains, never less than
        // zero.
        List<BlockPos> done = leafPass(level, foot, radius, maxBlocks);
        // passImpl gets whatever budget the leaves left
        List<BlockPos> rest = passImpl(level, foot, radius,
                Math.max(0, maxBlocks - done.size()));
        // When no leaves were converted, passImpl's list is returned unchanged.
        if (done.isEmpty()) {
            return rest;
        }
        // Leaf positions come first in the combined list, followed by the positions passImpl
        // converted.
        done.addAll(rest);
        return done;
    }
}
