package com.weldelio.block;

import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidInfection;
import com.weldelio.registry.ModBlocks;
import com.weldelio.util.vx.TrueDamageEntry;

import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

// EONM323: shadow cone grass is collidable — a slightly oversized voxel profile.
// Void creatures are not affected by it on contact.
public class ShadowConeGrassBlock extends DoublePlantBlock {
/**
 * Marker strings kept public; nothing in this class reads them.
 */
public static final String EONM323_CONE = "EONM323CONE", EONM324_PERF = "EONM324PERF";
    // 0/1 variants
    public static final IntegerProperty VARIANT = IntegerProperty.m_61631_("variant", 0, 1);

    /**
     * Box in sixteenths of a block: 17.6 wide, so about 0.05 block past each side horizontally,
     * full height.
     */
    public static final VoxelShape SHAPE323 = Block.m_49796_(-0.8, 0, -0.8, 16.8, 16, 16.8);
    public static final int EON_DAMAGE_INTERVAL = 10;
    public static final float EON_DAMAGE = 2.0F;
    public static final float EON_TRUE_DAMAGE = 0.5F;
    public static final double EON_SLOW = 0.3;
    public static final int EON_INFECT_TICKS = 160;
    public static final float EON_INFECT_CHANCE = 0.3F;
    public static final int EON_MAX_NEAR = 5;
    public static final int EON_NEAR_R = 8;

    public ShadowConeGrassBlock(BlockBehaviour.Properties props) {
        super(props);
        // Must set both halves' default; the HALF property comes from the DoublePlantBlock state
        // definition.
        this.m_49959_(this.f_49792_.m_61090_()
            .m_61124_(f_52858_, DoubleBlockHalf.LOWER)
            .m_61124_(VARIANT, 0));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        // Super call first so the inherited HALF property stays registered alongside VARIANT.
        super.m_7926_(b); b.m_61104_(new Property[]{VARIANT});
    }

    // collidable cone shape (EONM323), shifted by the block's random offset
    @Override public VoxelShape m_5940_(BlockState st, BlockGetter w, BlockPos p, CollisionContext c) {
        // The offset is per-position, so the collision box follows the rendered model rather than
        // the block grid.
        Vec3 o = st.m_60824_(w, p);
        return SHAPE323.m_83216_(o.f_82479_, o.f_82480_, o.f_82481_);
    }

    // only on our jiran blocks. Overrides the DoublePlantBlock version, which would
    // accept plain grass/dirt/farmland.
    @Override protected boolean m_6266_(BlockState below, BlockGetter level, BlockPos pos) {
        // Shares the same ground list with spreading, so placed and grown plants obey one rule.
        return mayPlaceBelow(below);
    }

    // placement: vanilla double-plant placement, with a random variant
    @Override public BlockState m_5573_(BlockPlaceContext ctx) {
        BlockState eonSt327 = super.m_5573_(ctx);
        // Null means the parent rejected placement, for example no room for the upper half.
        if (eonSt327 == null) return null;
        // nextInt(2) gives 0 or 1, matching the VARIANT range.
        return eonSt327.m_61124_(VARIANT, ctx.m_43725_().f_46441_.m_188503_(2));
    }

    public static boolean mayPlaceBelow(BlockState below) {
        return below.m_60713_(ModBlocks.JIRAN_GRASS_BLOCK.get())
            || below.m_60713_(ModBlocks.JIRAN_DUST.get())
            || below.m_60713_(ModBlocks.JIRAN_DIRT.get())
            || below.m_60713_(ModBlocks.JIRAN_LOG.get())
            || below.m_60713_(ModBlocks.JIRAN_STONE.get())
            || below.m_60713_(ModBlocks.SOFT_JIRAN_MATTER.get())
            || below.m_60713_(ModBlocks.HARD_JIRAN_MATTER.get())
            || below.m_60713_(ModBlocks.COVERED_JIRAN_STONE.get())
            || below.m_60713_(ModBlocks.COVERED_HARD_MATTER.get())
            || below.m_60713_(ModBlocks.COVERED_SOFT_MATTER.get());
    }

    // instant breaking with swords or shears
    @Override public float m_5880_(BlockState st, Player p, BlockGetter w, BlockPos pos) {
        ItemStack it = p.m_21205_();
        // 1.0 per tick breaks in a single tick; any sword-tagged item or shears qualifies.
        if (it.m_204117_(ItemTags.f_271388_) || it.m_150930_(Items.f_42574_)) return 1.0F;
        return super.m_5880_(st, p, w, pos);
    }

    // drops nothing
    @Override public List<ItemStack> m_49635_(BlockState st, LootParams.Builder p) {
        // An empty list overrides the loot table, so no tool or enchantment yields a drop.
        return Collections.emptyList();
    }

    // contact effects for non-void living entities: slow, damage, possible infection.
    @Override public void m_7892_(BlockState st, Level level, BlockPos pos, Entity e) {
        // Server only; non-living entities such as items are ignored entirely.
        if (level.m_5776_() || !(e instanceof LivingEntity le)) return;
        // void-aligned mobs pass through freely — no slow, goo, or infection.
        boolean eonVoid = false;
        // Any failure while classifying counts as not void, so contact effects still apply.
        try { eonVoid = VoidCreature.isVoid(le); } catch (Throwable ig) {}
        if (eonVoid) return;
        // while walking through it, entities move slower
        le.m_7601_(st, new Vec3(0.3D, 1.0D, 0.3D));
        // no bouncy trampoline: stop upward velocity (gravity reapplies next tick, so you sink naturally)
        Vec3 dm = le.m_20184_();
        // Only upward motion is cleared; horizontal and downward velocity are kept.
        if (dm.f_82480_ > 0) le.m_20334_(dm.f_82479_, 0.0D, dm.f_82481_);
        // damage at most once every 10 ticks
        if (le.f_19802_ > 0) return;
        // Generic damage source; uses the entity's own hurt-frame counter, so two halves touching
        // in one tick still hit once.
        le.m_6469_(level.m_269111_().m_269425_(), 2.0F);
        // Rearmed after the hit to give a 10-tick gap (half a second at 20 ticks per second).
        le.f_19802_ = 10;
        TrueDamageEntry.apply(le, 0.5F);
        // 30% chance of an ~8s infection
        if (level.f_46441_.m_188501_() < 0.30F) VoidInfection.apply(le, 1, 160);
        // quieter and a bit lower pitch
        if (level instanceof ServerLevel sl) sl.m_5594_(null, pos,
            st.m_60827_().m_56776_(), SoundSource.BLOCKS, 0.55F, 0.9F);
    }

    // spreading: sparse, capped at 5 within 17x3x17, avoids infected blocks.
    // Slow regrowth (chance 1/6 per random tick) keeps patches sparse.
    @Override public void m_213898_(BlockState st, ServerLevel level, BlockPos pos, RandomSource r) {
        // Only the lower half spreads, so one plant never rolls twice per tick pair.
        if (st.m_61143_(f_52858_) != DoubleBlockHalf.LOWER) return;
        if (!level.m_8055_(pos.m_7494_()).m_60713_(this)) return; // must be a proper 2-tall plant
        if (r.m_188503_(6) != 0) return;                          // ~1/6 of random-ticks roll
        for (int i = 0; i < 1; i++) {
            // Offsets span -4..4 horizontally and -1..1 vertically, a 9x3x9 area around the plant.
            int dx = r.m_188503_(9) - 4, dz = r.m_188503_(9) - 4, dy = r.m_188503_(3) - 1;
            // Same column is skipped; with a single attempt this ends the tick without growth.
            if (dx == 0 && dz == 0) continue;
            BlockPos base = pos.m_7918_(dx, dy, dz);
            if (eonCanGrow(level, base)) {
                // Counted around the new spot, not the parent, so a dense patch blocks growth at
                // its edges.
                if (eonCountNear(level, base) >= 5) return; // too many nearby
                // Places both halves with flag 3: neighbour updates plus sync to clients.
                m_153173_(level, ModBlocks.SHADOW_CONE_GRASS.get().m_49966_().m_61124_(VARIANT, r.m_188503_(2)), base, 3);
                return;
            }
        }
    }

    private static boolean eonCanGrow(ServerLevel l, BlockPos b) {
        // the position must be loaded and the whole 2-tall footprint replaceable,
        // so the upper half always has room
        if (!l.m_46749_(b)) return false;
        if (!mayPlaceBelow(l.m_8055_(b.m_7495_()))) return false;
        if (!eonReplaceable(l, b)) return false;
        if (!eonReplaceable(l, b.m_7494_())) return false;
        return true;
    }

    private static boolean eonReplaceable(ServerLevel l, BlockPos b) {
        BlockState st = l.m_8055_(b);
        // Air is always replaceable, checked before the fluid test.
        if (st.m_60795_()) return true;
        // Any block holding fluid, including waterlogged ones, is refused.
        if (!st.m_60819_().m_76178_()) return false;
        // Devourer grass may be overgrown even though later checks might reject it.
        if (st.m_60713_(ModBlocks.SHADOW_DEVOURER_GRASS.get())) return true;
        if (st.m_60713_(ModBlocks.DREAMSTILL_LOTUS.get())) return false;
        if (eonInfected(st.m_60734_())) return false;
        // Full collision blocks are never replaced.
        if (st.m_60804_(l, b)) return false;
        // Negative hardness means unbreakable; only soft blocks under 0.5 are overwritten.
        float h = st.m_60800_(l, b); return h >= 0 && h < 0.5F;
    }

    // Infected = the jiran terrain, its berry bushes, decayed leaves and deep dark plants.
    private static boolean eonInfected(Block b) {
        return b == ModBlocks.JIRAN_GRASS_BLOCK.get() || b == ModBlocks.JIRAN_DIRT.get()
            || b == ModBlocks.JIRAN_DUST.get() || b == ModBlocks.JIRAN_LOG.get()
            || b == ModBlocks.JIRAN_STONE.get() || b == ModBlocks.JIRAN_VEIN.get()
            || b == ModBlocks.JIRAN_BERRY_BUSH.get() || b == ModBlocks.JIRAN_BERRY_BUSH_RIPE.get()
            || b == ModBlocks.DECAYED_LEAVES.get()
            || b == ModBlocks.DEEP_DARK_VINE.get() || b == ModBlocks.DEEP_DARK_VINE_END.get()
            || b == ModBlocks.DEEP_DARK_LOTUS.get();
    }

    /**
     * Returns at most 5; callers only compare against that cap.
     */
    private static int eonCountNear(ServerLevel l, BlockPos c) {
        int n = 0;
        int r = 8; // within 17x3x17
        for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) for (int dy = -1; dy <= 1; dy++) {
            // Only lower halves are counted, so each 2-tall plant counts once.
            BlockState eonSt324 = l.m_8055_(c.m_7918_(dx, dy, dz));
            if (eonSt324.m_60713_(ModBlocks.SHADOW_CONE_GRASS.get())
                && eonSt324.m_61143_(f_52858_) == DoubleBlockHalf.LOWER) {
                if (++n >= 5) return n; // early exit: enough already, skip the rest of the 17x3x17 scan
            }
        }
        return n;
    }
}
