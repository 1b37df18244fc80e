package com.weldelio.block;

import com.weldelio.registry.ModBlockTags;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** 파괴된 블록 자리에 남는 베인. 어두우면 TARGET 블록으로 변하고, 밝으면 사라진다. */
public class JiranVeinBlock extends Block implements SimpleWaterloggedBlock, EntityBlock {
    /**
     * Index into EON_IDS, so its 0..15 range matches the sixteen ids; 1, 2 and 3 all name the same
     * log and differ only in the axis eonResultFor applies.
     */
    public static final IntegerProperty TARGET = IntegerProperty.create("target", 0, 15);
    /**
     * Values below 128 count dark ticks, and 128..134 count bright ticks; tick dissolves the vein
     * before it would store 135.
     */
    public static final IntegerProperty PHASE = IntegerProperty.create("phase", 0, 135);
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public JiranVeinBlock(Properties properties) {
        super(properties);
        // A freshly registered vein has category 0 and no progress and is not waterlogged;
        // eonPlace overrides TARGET and WATERLOGGED when it places one.
        this.registerDefaultState(this.stateDefinition.any().setValue(TARGET, 0).setValue(PHASE, 0).setValue(WATERLOGGED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(TARGET, PHASE, WATERLOGGED);
    }

    @Override
    public net.minecraft.world.level.material.FluidState getFluidState(BlockState state) {
        // A waterlogged vein reports a still water source, so the water stays in the cell
        // alongside the block.
        if(state.getValue(WATERLOGGED)) return net.minecraft.world.level.material.Fluids.WATER.getSource(false);
        return super.getFluidState(state);
    }

    @Override
    public BlockState updateShape(BlockState state, net.minecraft.core.Direction dir, BlockState neighborState, net.minecraft.world.level.LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if(state.getValue(WATERLOGGED)) {
            // Scheduling a water tick on every neighbour change lets surrounding water keep
            // spreading into or out of a waterlogged vein.
            level.scheduleTick(pos, net.minecraft.world.level.material.Fluids.WATER, net.minecraft.world.level.material.Fluids.WATER.getTickDelay(level));
        }
        return super.updateShape(state, dir, neighborState, level, pos, neighborPos);
    }

    @Override
    public BlockState getStateForPlacement(net.minecraft.world.item.context.BlockPlaceContext ctx) {
        try {
            // isSame accepts both source and flowing water, so placing into any water waterlogs
            // the vein; on any exception the plain default state is used.
            boolean w344 = ctx.getLevel().getFluidState(ctx.getClickedPos()).getType().isSame(net.minecraft.world.level.material.Fluids.WATER);
            return this.defaultBlockState().setValue(WATERLOGGED, w344);
        } catch (Throwable ignored) {
            return this.defaultBlockState();
        }
    }

    private static final String EON_NS = "echo_of_nothingness";
    // 인덱스 = TARGET 값
    private static final String[] EON_IDS = {
        "decayed_leaves",
        "jiran_log", "jiran_log", "jiran_log",
        "jiran_grass_block", "jiran_dirt", "jiran_dust",
        "jiran_stone", "shadow_devourer_grass", "jiran_coal_ore", "jiran_iron_ore", "jiran_gold_ore", "jiran_diamond_ore", "jiran_emerald_ore",
        "soft_jiran_matter", "hard_jiran_matter"
    };
    private static final int EON_BRIGHT_BASE = 128;   // 광원 > LIGHT_LIMIT 밝음 누적 시작
    private static final int EON_DISSOLVE_AT = 135;   // 밝음 7단계(128~134) 후 소멸
    private static final int EON_LIGHT_LIMIT = 8;     // 광원이 이 값을 넘으면 밝음 단계로
    private static final int EON_MIN_DARK = 60;       // 어둠 전환 최소 단계 수
    private static final int EON_DARK_RANGE = 61;     // 위치 해시로 더하는 단계 범위

    /**
     * Lazily cached lookup of the vein block itself; while the registry returns null the cache
     * stays null and the lookup repeats on the next call.
     */
    private static Block EON_SELF;

    private static Block eonSelf() {
        if (EON_SELF == null) EON_SELF = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getValue(new net.minecraft.resources.ResourceLocation(EON_NS, "jiran_vein"));
        return EON_SELF;
    }

    private static Block eonBlock(String id) {
        // A null or empty id yields null without touching the registry.
        if(id == null || id.isEmpty()) return null;
        return net.minecraftforge.registries.ForgeRegistries.BLOCKS.getValue(new net.minecraft.resources.ResourceLocation(EON_NS, id));
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Only the server starts the 10-tick chain that tick keeps alive.
        if(level instanceof ServerLevel sl) sl.scheduleTick(pos, this, 10);
    }

    @Override
    public boolean isRandomlyTicking(BlockState state) { return true; }

    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // While a living void creature is within 8 blocks, a random tick does not restart the
        // chain.
        if (eonPauseByVoidNear(level,pos)) return;
        // The hasScheduledTick check stops random ticks from stacking extra scheduled ticks on top
        // of the running chain.
        if(!level.getBlockTicks().hasScheduledTick(pos, this)) level.scheduleTick(pos, this, 10);
    }

    /**
     * Each call either moves PHASE one step and reschedules, or ends the chain by dissolving or
     * converting the block; only the dark path checks for a creature inside.
     */
    @Override
    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int phase = state.getValue(PHASE);

        if(level.getMaxLocalRawBrightness(pos) > EON_LIGHT_LIMIT) {
            // 밝음: 128부터 한 단계씩 전진, DISSOLVE_AT에서 소멸
            int next = (phase < EON_BRIGHT_BASE) ? EON_BRIGHT_BASE : phase + 1;
            // From any dark phase the first bright tick stores 128, the following ticks store
            // 129..134, and the eighth bright tick in a row computes 135 and dissolves.
            if(next >= EON_DISSOLVE_AT) {
                eonDissolve(level, pos);
                return;
            }
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.SMOKE,
                pos.getX() + 0.5D, pos.getY() + 0.85D, pos.getZ() + 0.5D,
                1, 0.28D, 0.15D, 0.28D, 0.005D);
            // Flag 3 updates the block and notifies clients; the new PHASE is saved in the block
            // state itself.
            level.setBlock(pos, state.setValue(PHASE, next), 3);
            level.scheduleTick(pos, this, 10);
            return;
        }

        // Any bright progress is discarded on return to darkness, so the dark count restarts at 0.
        int dark = (phase < EON_BRIGHT_BASE) ? phase : 0;

        // 보이드 생물이 안에 있으면 대기
        if(eonCreatureInside(level, pos)) { level.scheduleTick(pos, this, 20); return; }

        // Waiting for a creature does not advance the count, so the conversion is only delayed.
        int nextDark = dark + 1;
        // The threshold falls in 60..120 and is fixed per position; for a hash of 100,
        // floorMod(100, 61) = 39 gives 99, and the vein converts on the tick whose stored phase is
        // 98.
        int threshold = EON_MIN_DARK + Math.floorMod(eonHash(pos), EON_DARK_RANGE);
        if(nextDark >= threshold) {
            BlockState result = eonResultFor(state.getValue(TARGET));
            if(result == null) { level.scheduleTick(pos, this, 200); return; } // 대상 블록이 없으면 나중에 다시 시도
            // Replacing the vein ends the chain because no tick is rescheduled for the new block.
            level.setBlock(pos, result, 3);
            return;
        }

        // The dark count is stored in PHASE so progress survives between ticks.
        level.setBlock(pos, state.setValue(PHASE, nextDark), 3);
        level.scheduleTick(pos, this, 10);
    }

    private void eonDissolve(ServerLevel level, BlockPos pos) {
        // The vein is removed before the sound and particles play at its centre.
        level.removeBlock(pos, false);
        level.playSound(null, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D,
            net.minecraft.sounds.SoundEvents.FIRE_EXTINGUISH, net.minecraft.sounds.SoundSource.BLOCKS,
            0.45F, 0.9F + level.random.nextFloat() * 0.2F);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.SMOKE,
            pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, 6, 0.32D, 0.32D, 0.32D, 0.01D);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.LARGE_SMOKE,
            pos.getX() + 0.5D, pos.getY() + 0.7D, pos.getZ() + 0.5D, 1, 0.2D, 0.12D, 0.2D, 0.005D);
    }

    private boolean eonCreatureInside(ServerLevel level, BlockPos pos) {
        // The box reaches 0.2 beyond each face of the cell, so creatures just overlapping its edge
        // also count.
        net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(pos.getX() - 0.2D, pos.getY() - 0.2D, pos.getZ() - 0.2D,
            pos.getX() + 1.2D, pos.getY() + 1.2D, pos.getZ() + 1.2D);
        for(net.minecraft.world.entity.LivingEntity e : level.getEntitiesOfClass(net.minecraft.world.entity.LivingEntity.class, box)) {
            if(e.isAlive() && eonIsVoid(e)) return true;
        }
        return false;
    }

    // 보이드 엔티티는 com.weldelio.* 패키지 소속.
    private static boolean eonIsVoid(net.minecraft.world.entity.Entity e) {
        // This test checks only the entity's class name, while eonPauseByVoidNear uses
        // VoidCreature and VoidBiomass instead.
        return e.getClass().getName().startsWith("com.weldelio.");
    }

    /**
     * Only void creatures whose block position is this cell are pushed, and only on the server.
     */
    @Override
    public void entityInside(BlockState state, Level level, BlockPos pos, net.minecraft.world.entity.Entity entity) {
        if(level.isClientSide) return;
        if(!(entity instanceof net.minecraft.world.entity.LivingEntity)) return;
        if(!eonIsVoid(entity)) return;
        if(!entity.blockPosition().equals(pos)) return;
        net.minecraft.world.phys.Vec3 mv = entity.getDeltaMovement();
        double dx = entity.getX() - (pos.getX() + 0.5D);
        double dz = entity.getZ() - (pos.getZ() + 0.5D);
        // An entity sitting exactly at the centre has no direction to be pushed in, so a random ±x
        // offset is chosen.
        if(Math.abs(dx) < 0.0001D && Math.abs(dz) < 0.0001D) {
            dx = level.random.nextBoolean() ? 0.5D : -0.5D;
        }
        // The divisor never drops below 0.25, so short offsets give a weaker push. An offset of
        // (0.1, 0) becomes (0.4, 0) and adds 0.022 to x, while (0.4, 0.3) has length 0.5 and adds
        // (0.044, 0.033).
        double d = Math.max(0.25D, Math.sqrt(dx * dx + dz * dz));
        dx /= d;
        dz /= d;
        // 보이드 생물을 셀 중심 바깥으로 살짝 밀어내고, 위가 베인이 아니면 조금 띄움
        Block self = eonSelf();
        // The lift is skipped when another vein sits above; if the vein block cannot be looked up,
        // the space above counts as free.
        boolean upFree = (self == null) || (level.getBlockState(pos.above()).getBlock() != self);
        entity.setDeltaMovement(mv.x + dx * 0.055D, mv.y + (upFree ? 0.03D : 0.0D), mv.z + dz * 0.055D);
    }

    /**
     * Passes remember = false, so a vein placed this way never records a restore.
     */
    public static void placeAfterBreakMob(Level level, BlockPos pos, BlockState brokenState) {
        eonPlace(level, pos, brokenState, false);
    }

    /**
     * Passes remember = true, so the block entity records a restore when the broken block carries
     * the VOID tag.
     */
    public static void placeAfterBreak(Level level, BlockPos pos, BlockState brokenState) {
        eonPlace(level, pos, brokenState, true);
    }

    /**
     * The vein only fills a cell that is air. Veins are never replaced by veins, and blocks that
     * eonCategory rejects leave the cell empty.
     */
    private static void eonPlace(Level level, BlockPos pos, BlockState brokenState, boolean remember) {
        if (level.isClientSide) return;
        if(brokenState == null || brokenState.isAir()) return;
        Block self = eonSelf();
        if(self == null) return;
        if(brokenState.getBlock() == self) return;
        if(!level.getBlockState(pos).isAir()) return;
        int category = eonCategory(level, pos, brokenState);
        if(category < 0) return;
        // The cell is waterlogged when any water fluid is present at pos.
        boolean w272 = level.getFluidState(pos).getType().isSame(net.minecraft.world.level.material.Fluids.WATER);
        level.setBlock(pos, self.defaultBlockState()
            .setValue(TARGET, category).setValue(WATERLOGGED, w272), 3);
        // The block entity exists because setBlock created it. A restore is recorded only for
        // VOID-tagged blocks and only when remember is true.
        if (remember && level.getBlockEntity(pos) instanceof JiranVeinBlockEntity vbe
                && brokenState.is(ModBlockTags.VOID)) {
            vbe.setOrigin(brokenState, level.getGameTime());
        }
    }

    @Override
    public net.minecraft.world.level.block.entity.BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new JiranVeinBlockEntity(pos, state);
    }

    /**
     * The client gets no ticker; on the server every tick of a vein block entity runs tick340.
     */
    @Override
    public <T extends net.minecraft.world.level.block.entity.BlockEntity> net.minecraft.world.level.block.entity.BlockEntityTicker<T> getTicker(Level level, BlockState state, net.minecraft.world.level.block.entity.BlockEntityType<T> type) {
        if(level.isClientSide) return null;
        return (lvl, pos, st, be) -> {
            if(be instanceof JiranVeinBlockEntity v) v.tick340();
        };
    }

    // 파괴된 블록의 TARGET 카테고리. -1 = 변환 불가.
    private static int eonCategory(Level level, BlockPos pos, BlockState state) {
        // Checks run in order and the first match wins: ores, then leaves, logs and planks, shadow
        // grass, grass-like blocks, the DIRT tag, then sand and gravel. Grass, path and mycelium
        // are tested before the DIRT tag, so they get 4 even if that tag also covers them.
        if(state.is(Blocks.COAL_ORE) || state.is(Blocks.DEEPSLATE_COAL_ORE)) return 9;
        if(state.is(Blocks.IRON_ORE) || state.is(Blocks.DEEPSLATE_IRON_ORE)) return 10;
        if(state.is(Blocks.GOLD_ORE) || state.is(Blocks.DEEPSLATE_GOLD_ORE) || state.is(Blocks.NETHER_GOLD_ORE)) return 11;
        if(state.is(Blocks.DIAMOND_ORE) || state.is(Blocks.DEEPSLATE_DIAMOND_ORE)) return 12;
        if(state.is(Blocks.EMERALD_ORE) || state.is(Blocks.DEEPSLATE_EMERALD_ORE)) return 13;
        if (state.is(BlockTags.LEAVES) || state.getBlock() == eonBlock(EON_IDS[0])) return 0;
        // Planks and vertical logs have no X or Z axis and land in 1, X logs in 2, and Z logs in
        // 3.
        if (state.is(BlockTags.LOGS) || state.is(BlockTags.PLANKS) || state.getBlock() == eonBlock(EON_IDS[1])) {
            // 통나무 축 방향 유지
            if (state.hasProperty(RotatedPillarBlock.AXIS)) {
                Direction.Axis axis = state.getValue(RotatedPillarBlock.AXIS);
                if (axis == Direction.Axis.X) return 2;
                if (axis == Direction.Axis.Z) return 3;
            }
            return 1;
        }

        if (state.getBlock() == eonBlock(EON_IDS[8])) return 8;

        if (state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT_PATH) || state.is(Blocks.MYCELIUM)
                || state.getBlock() == eonBlock(EON_IDS[4])) return 4;
        if (state.is(BlockTags.DIRT) || state.getBlock() == eonBlock(EON_IDS[5])) return 5;
        if (state.is(Blocks.SAND) || state.is(Blocks.RED_SAND) || state.is(Blocks.GRAVEL)
                || state.getBlock() == eonBlock(EON_IDS[6])) return 6;

        // After the named cases, blocks with no collision shape are rejected.
        if (state.getCollisionShape(level, pos).isEmpty()) return -1;

        net.minecraft.resources.ResourceLocation eonRl = state.getBlock().builtInRegistryHolder().key().location();
        // Any registry path containing one of these substrings maps to 7, so names like
        // cobblestone or sandstone also land here.
        String eonPath = eonRl == null ? "" : eonRl.getPath();
        if(eonPath.contains("stone") || eonPath.contains("granite") || eonPath.contains("diorite") || eonPath.contains("andesite")
                || state.getBlock() == eonBlock(EON_IDS[7])) {
            return 7;
        }
        float hardness = state.getDestroySpeed(level, pos);
        // As an example, hardness 0.5 gives 14 and hardness 3.0 gives 15. Hardness 50, or a
        // negative value for an unbreakable block, gives -1.
        if (hardness < 0 || hardness > 10) return -1;
        return (hardness < 1.0F) ? 14 : 15;
    }

    private static int eonHash(BlockPos pos) {
        // Mixes the three coordinates into one int that always comes out the same for the same
        // position; floorMod in tick turns a negative result into a non-negative offset.
        return (int) ((pos.getX() * 73856093L) ^ (pos.getY() * 19349663L) ^ (pos.getZ() * 83492791L));
    }

    // TARGET 카테고리에 해당하는 결과 블록 상태.
    private static BlockState eonResultFor(int category) {
        // Returns null for an out-of-range category or an unregistered block, and tick then
        // retries after 200 ticks.
        if (category < 0 || category >= EON_IDS.length) return null;
        Block block = eonBlock(EON_IDS[category]);
        if (block == null) return null;
        BlockState result = block.defaultBlockState();
        // Categories 1..3 restore the log axis that eonCategory read, with Y, X and Z in that
        // order.
        if (category >= 1 && category <= 3 && result.hasProperty(net.minecraft.world.level.block.RotatedPillarBlock.AXIS)) {
            net.minecraft.core.Direction.Axis axis = net.minecraft.core.Direction.Axis.Y;
            if (category == 2) axis = net.minecraft.core.Direction.Axis.X;
            if (category == 3) axis = net.minecraft.core.Direction.Axis.Z;
            result = result.setValue(net.minecraft.world.level.block.RotatedPillarBlock.AXIS, axis);
        }
        return result;
    }

    public static void eonOnBlockBroken(BlockState oldState, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Acts only when a non-vein block on the server is replaced by air without a piston move.
        if(movedByPiston || level == null || level.isClientSide) return;
        if(oldState == null || oldState.isAir() || !newState.isAir()) return;
        if(oldState.getBlock() instanceof JiranVeinBlock) return;
        if (!(level instanceof ServerLevel serverLevel)) return;
        // 다음 서버 작업에서 베인 배치 (최대 3회 재시도)
        BlockState __eonOld = oldState;
        // The position is copied with immutable() because the task runs later and the caller's
        // BlockPos may change in the meantime.
        BlockPos __eonPos = pos.immutable();
        // Placement runs as a later server task rather than inside this call, and the chain of
        // calls allows up to four attempts in total (tries 3, 2, 1, 0).
        serverLevel.getServer().execute(() -> eonDeliverVein(serverLevel, __eonPos, __eonOld, 3));
    }

    private static void eonDeliverVein(ServerLevel level, BlockPos pos, BlockState oldState, int tries) {
        // Each attempt stops as soon as the cell holds something, whether that happened before or
        // because of the attempt.
        if(!level.getBlockState(pos).isAir()) return;
        JiranVeinBlock.placeAfterBreak(level, pos, oldState);
        if(!level.getBlockState(pos).isAir()) return;
        if(tries > 0) level.getServer().execute(() -> eonDeliverVein(level, pos, oldState, tries - 1));
    }

    // 8블록 안에 살아있는 보이드 생물이 있으면 true.
    public static boolean eonPauseByVoidNear(Level level, BlockPos center) {
        if (level == null || center == null) return false;
        // Inflating the one-block box by 8 on every side searches a 17×17×17 region centred on the
        // cell; a null level or position yields false.
        net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(center).inflate(8.0D);
        for (net.minecraft.world.entity.Entity __e : level.getEntitiesOfClass(net.minecraft.world.entity.Entity.class, box)) {
            if (__e instanceof net.minecraft.world.entity.LivingEntity __le && __le.isAlive()
                && (com.weldelio.combat.VoidCreature.isVoid(__le) || com.weldelio.combat.VoidBiomass.capOf(__le) > 0.0F)) return true;
        }
        return false;
    }
}
