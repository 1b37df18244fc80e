/*
 * Defines a lichen that sits on the top or the underside of a host block, hurts and may infect
 * non-void living entities that touch it, and spreads on random ticks around jiran stone.
 * Placement and survival pick the side through HANGING, and a neighbour update turns the lichen to
 * air once its host is gone. Contact uses the entity's own hurt-cooldown field as its rate limit,
 * so no map is kept. Spreading tries one random candidate, checks its host and replaceability,
 * counts nearby lichen against a cap of five, then places a small cluster in the 3x3 around that
 * candidate.
 */
package com.weldelio.block;

import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidInfection;
import com.weldelio.registry.ModBlocks;
import com.weldelio.util.vx.TrueDamageEntry;

import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * 深紫苔藓方块。
 *
 * 长在寂然石等基质的上表面或下表面（{@link #HANGING}）。非虚空生物接触时被减速、受伤、
 * 附加真实伤害，并有概率感染虚空；随机刻时在附近寂然石上蔓延，周边数量达到上限后停止。
 */
public class DeepPurpleLichenBlock extends Block {

    public static final String EONM327_LICHEN = "EONM327LICHEN";

    /**
     * 悬挂状态：true=长在天花板上，false=长在地面上。
     */
    public static final BooleanProperty HANGING = BlockStateProperties.f_61435_;

    /**
     * The shape reaches 0.8 pixel past each horizontal side, so the outline slightly overlaps
     * neighbouring blocks.
     */
    public static final VoxelShape SHAPE = Block.m_49796_(-0.8D, 0.0D, -0.8D, 16.8D, 16.0D, 16.8D);

    public static final int EON_DAMAGE_INTERVAL = 10;
    public static final float EON_DAMAGE = 2.0F;
    public static final float EON_TRUE_DAMAGE = 0.5F;
    public static final double EON_SLOW = 0.5D;
    public static final int EON_INFECT_TICKS = 160;
    public static final float EON_INFECT_CHANCE = 0.30F;
    /**
     * Caps the lichen counted in a 17 by 17 by 3 box around a growth base: EON_NEAR_R blocks
     * horizontally and one block up and down.
     */
    public static final int EON_MAX_NEAR = 5;
    public static final int EON_NEAR_R = 8;

    public DeepPurpleLichenBlock(BlockBehaviour.Properties props) {
        super(props);
        // 默认长在地面（HANGING = false）。
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(HANGING, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(HANGING);
    }

    /** 朝下放置且上方为寂然石时悬挂，否则长在地面。 */
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        if (ctx.m_43719_() == Direction.DOWN) {
            // Only plain jiran stone above makes the lichen hang at placement, even though
            // survival also accepts the covered hosts; clicking any other face gives the floor
            // state.
            var up = ctx.m_43725_().m_8055_(ctx.m_8083_().m_7494_());
            if (up.m_60713_(ModBlocks.JIRAN_STONE.get())) {
                return this.m_49966_().m_61124_(HANGING, true);
            }
        }
        return this.m_49966_();
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos,
            CollisionContext context) {
        return SHAPE;
    }

    /** 需要依附的基质：悬挂时看上方，否则看下方。 */
    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        if (state.m_61143_(HANGING))
            return eonHost(level.m_8055_(pos.m_7494_()));
        return eonHost(level.m_8055_(pos.m_7495_()));
    }

    private static boolean eonHost(BlockState s) {
        return s.m_60713_(ModBlocks.JIRAN_STONE.get())
                || s.m_60713_(ModBlocks.COVERED_JIRAN_STONE.get())
                || s.m_60713_(ModBlocks.COVERED_HARD_MATTER.get())
                || s.m_60713_(ModBlocks.COVERED_SOFT_MATTER.get());
    }

    /** 基质消失、无法存活时变为空气。 */
    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighborState,
            LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if (!state.m_60710_(level, pos)) {
            return Blocks.f_50016_.m_49966_();
        }
        return super.m_7417_(state, dir, neighborState, level, pos, neighborPos);
    }

    /** 挖掘速度：手持标签内工具或指定物品时立即破坏，否则按默认进度。 */
    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        ItemStack held = player.m_21205_();
        if (held.m_204117_(ItemTags.f_271388_)
                || held.m_150930_(Items.f_42574_)) {
            // Returning 1.0 fills the break progress in one tick; any other held item falls back
            // to the default calculation.
            return 1.0F;
        }
        return super.m_5880_(state, player, level, pos);
    }

    /** 破坏后掉落 1 个自身物品。 */
    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
        return Collections.singletonList(new ItemStack(this));
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        // The slowdown and upward-speed reset run on both sides; every other effect is server-only.
        if (entity instanceof LivingEntity living) {
            boolean eonVoid = false;
            // Any Throwable from the void check is swallowed and leaves eonVoid false, so the
            // entity is then treated as non-void.
            try { eonVoid = VoidCreature.isVoid(living); } catch (Throwable ig) {}
            if (eonVoid) return; // 虚空生物不受影响

            // Horizontal speed is halved while vertical speed is left at full, and the next step
            // cancels upward motion whenever contact runs.
            living.m_7601_(state, new Vec3(0.5D, 1.0D, 0.5D));

            // 清除向上的速度。
            Vec3 dm = living.m_20184_();
            if (dm.f_82480_ > 0.0D) {
                living.m_20334_(dm.f_82479_, 0.0D, dm.f_82481_);
            }
            if (level.m_5776_()) return;

            // The entity's hurt-cooldown field doubles as the rate limit: any positive value,
            // whether set here or by another source, skips every server-side effect, and a hit
            // then sets the field to 10 ticks.
            if (living.f_19802_ > 0) return;
            living.m_6469_(level.m_269111_().m_269425_(), EON_DAMAGE);
            living.f_19802_ = EON_DAMAGE_INTERVAL;

            // TrueDamageEntry.apply and the infection roll run whether or not m_6469_ accepted the damage.
            TrueDamageEntry.apply(living, EON_TRUE_DAMAGE);

            // Rolls with the level's random, not the entity's; 0.30 means about 3 in 10 contacts
            // that pass the cooldown call VoidInfection.apply with 1 and 160 ticks.
            if (level.f_46441_.m_188501_() < EON_INFECT_CHANCE)
                VoidInfection.apply(
                        living, 1, EON_INFECT_TICKS);
            if (level instanceof ServerLevel sl) {
                sl.m_5594_(null, pos, state.m_60827_().m_56776_(), SoundSource.BLOCKS, 0.55F, 0.9F);
            }
        }
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (random.m_188503_(26) != 0) {
            return; // 约 1/26 的随机刻尝试蔓延
        }
        // 每次只尝试一个候选点。
        for (int i = 0; i < 1; i++) {
            int dx = random.m_188503_(9) - 4;
            int dz = random.m_188503_(9) - 4;
            int dy = random.m_188503_(3) - 1;
            // The loop runs once, so any continue here or below ends the tick without growth.
            // Offsets range from -4 to 4 horizontally and from -1 to 1 vertically.
            if (dx == 0 && dz == 0)
                continue;
            BlockPos base = pos.m_7918_(dx, dy, dz);
            if (!eonCanGrow(level, base))
                continue;
            // 附近已达上限，或再长 3 块会超过上限时不生长。
            if (eonCountNear(level, base) >= EON_MAX_NEAR)
                return;
            // Together with the check above, growth is allowed only when at most 2 lichen are
            // counted: a count of 2 gives 2 + 3 = 5, which is allowed, and a count of 3 gives 6,
            // which is refused.
            if (eonCountNear(level, base) + 3 > EON_MAX_NEAR)
                return;
            // Example: a count of 0 with a roll of 2 gives min(5, 5) = 5, and a count of 2 with
            // any roll gives min(3 to 5, 3) = 3.
            int eonWant = Math.min(3 + random.m_188503_(3), EON_MAX_NEAR - eonCountNear(level, base)); // 3-5, capped
            int eonPut = 0;
            // At most 10 tries pick spots in the 3x3 square at base height. Failed tries still use
            // up attempts, so fewer than eonWant lichen may be placed.
            for (int eonN = 0; eonN < 10 && eonPut < eonWant; eonN++) {
                BlockPos eonT = base.m_7918_(random.m_188503_(3) - 1, 0, random.m_188503_(3) - 1);
                if (!eonCanGrow(level, eonT)) continue;
                // A spot hangs only when jiran stone is above it and not below; with stone on both
                // sides, the lichen is placed on the floor.
                boolean eonHang = level.m_8055_(eonT.m_7494_()).m_60713_(ModBlocks.JIRAN_STONE.get())
                        && !level.m_8055_(eonT.m_7495_()).m_60713_(ModBlocks.JIRAN_STONE.get());
                level.m_46597_(eonT, ModBlocks.DEEP_PURPLE_LICHEN.get().m_49966_().m_61124_(HANGING, eonHang));
                eonPut++;
            }
            return;
        }
    }

    private static boolean eonCanGrow(ServerLevel level, BlockPos base) {
        if (!level.m_46749_(base))
            return false;
        // Only plain jiran stone counts as floor or ceiling here, not the covered hosts that
        // survival accepts.
        boolean floor = level.m_8055_(base.m_7495_()).m_60713_(ModBlocks.JIRAN_STONE.get());
        boolean ceil  = level.m_8055_(base.m_7494_()).m_60713_(ModBlocks.JIRAN_STONE.get());
        if (!floor && !ceil)
            return false; // 寂然石需在下方或上方
        return eonReplaceable(level, base);
    }

    private static boolean eonReplaceable(ServerLevel level, BlockPos pos) {
        // The order of checks matters: air is accepted first, any fluid refuses next, then the
        // named blocks are checked. Shadow devourer grass is accepted before the solidity and
        // hardness tests could reject it.
        BlockState st = level.m_8055_(pos);
        // 空气可直接替换；含流体的方块不可替换。
        if (st.m_60795_())
            return true;
        if (!st.m_60819_().m_76178_())
            return false;
        if (st.m_60713_(ModBlocks.SHADOW_DEVOURER_GRASS.get())) return true;
        if (st.m_60713_(ModBlocks.SHADOW_CONE_GRASS.get())) return false;
        if (st.m_60713_(ModBlocks.DREAMSTILL_LOTUS.get())) return false;
        if (eonInfected(st.m_60734_())) return false;
        if (st.m_60804_(level, pos)) return false;
        float h = st.m_60800_(level, pos);
        // Hardness must be in [0, 0.5): a value of 0 passes, 0.5 fails, and a negative hardness
        // such as -1 fails.
        return h >= 0.0F && h < 0.5F;
    }

    private static boolean eonInfected(Block b) {
        // Lichen never replaces these blocks, including jiran stone itself, the vines and the
        // lotus.
        return b == ModBlocks.JIRAN_GRASS_BLOCK.get() || b == ModBlocks.JIRAN_DIRT.get()
                || b == ModBlocks.JIRAN_DUST.get() || b == ModBlocks.JIRAN_LOG.get()
                || b == ModBlocks.JIRAN_STONE.get() || b == ModBlocks.JIRAN_VEIN.get()
                || b == ModBlocks.JIRAN_BERRY_BUSH.get() || b == ModBlocks.JIRAN_BERRY_BUSH_RIPE.get()
                || b == ModBlocks.DECAYED_LEAVES.get() || b == ModBlocks.DEEP_DARK_VINE.get()
                || b == ModBlocks.DEEP_DARK_VINE_END.get() || b == ModBlocks.DEEP_DARK_LOTUS.get();
    }

    private static int eonCountNear(ServerLevel level, BlockPos base) {
        int n = 0;
        for (int dx = -EON_NEAR_R; dx <= EON_NEAR_R; dx++)
            for (int dz = -EON_NEAR_R; dz <= EON_NEAR_R; dz++)
                for (int dy = -1; dy <= 1; dy++) {
                    if (level.m_8055_(base.m_7918_(dx, dy, dz)).m_60713_(ModBlocks.DEEP_PURPLE_LICHEN.get())) {
                        // Counting stops as soon as the cap is reached, so the result is at most
                        // EON_MAX_NEAR, and callers cannot tell 5 from more.
                        if (++n >= EON_MAX_NEAR)
                            return n;
                    }
                }
        return n;
    }
}
