/*
 * Models a spike block whose state combines a part (tip, frustum, middle, root), a pointing
 * direction and a smoking flag, and whose same-direction stacks form columns that grow one block
 * at a time from the tip. Scheduled ticks drive growth toward a deterministic per-column target
 * length, slowed by local light and blocked by nearby spikes, while random ticks near a
 * light-emitting block mark the spike as smoking and a later scheduled tick collapses it if the
 * light is still there. Removing a block destroys the spikes above an upward column or drops the
 * spikes below a downward one as a falling column, guarded by the static EON_COLLAPSING flag, and
 * then re-labels the remaining parts. Downward tips also drop their whole column when a living
 * non-void entity is below, and only tips deal contact damage.
 */
package com.weldelio.block;

import com.weldelio.combat.EonSpikeFalling;
import com.weldelio.combat.VoidCreature;

import java.lang.reflect.Field;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** 지란석 스파이크. 상향/하향 column으로 성장하고, 광원 근처에서 연기 후 붕괴하며,
 *  하향 column은 아래 엔티티가 있으면 낙하한다. tip part만 접촉 데미지, 보이드 엔티티는 통과/면제. */
public class JiranSpikeBlock extends Block {

    public static final String EON_C176_SPIKE = "EONC177SPIKE";

    /**
     * Declared from the pointed end back to the base; the promotion and the index-based
     * relabelling both rely on this order, and the serialized value is the lower-case constant
     * name.
     */
    public enum Part implements StringRepresentable {
        TIP, FRUSTUM, MIDDLE, ROOT;
        @Override public String m_7912_() { return name().toLowerCase(Locale.ROOT); }
    }
    public enum Dir implements StringRepresentable {
        UP, DOWN;
        @Override public String m_7912_() { return name().toLowerCase(Locale.ROOT); }
    }
    public static final EnumProperty<Part> PART = EnumProperty.m_61587_("part", Part.class);
    /**
     * The property key is "pointing", so the direction is serialized as "up" or "down".
     */
    public static final EnumProperty<Dir> DIR = EnumProperty.m_61587_("pointing", Dir.class);
    public static final BooleanProperty SMOKING = BooleanProperty.m_61465_("smoking");

    // part별 충돌 형상. tip에서 root로 갈수록 굵어짐.
    private static final VoxelShape S_TIP = Block.m_49796_(6.5D, 0.0D, 6.5D, 9.5D, 16.0D, 9.5D);
    /**
     * Sizes are in sixteenths of a block, all full height and centred: the tip is 3 wide, the
     * frustum 4, the middle 6 and the root 8.
     */
    private static final VoxelShape S_FRUSTUM = Block.m_49796_(6.0D, 0.0D, 6.0D, 10.0D, 16.0D, 10.0D);
    private static final VoxelShape S_MIDDLE = Block.m_49796_(5.0D, 0.0D, 5.0D, 11.0D, 16.0D, 11.0D);
    private static final VoxelShape S_ROOT = Block.m_49796_(4.0D, 0.0D, 4.0D, 12.0D, 16.0D, 12.0D);

    /**
     * Set by the constructor to the most recently built instance, so that static helpers can build
     * states without a block reference.
     */
    private static JiranSpikeBlock INSTANCE;
    /**
     * Shared by every instance; while true, the removal override skips its own cascade, so
     * clearing many column blocks in a loop does not start a new cascade for each one.
     */
    private static boolean EON_COLLAPSING = false;
    /**
     * Reflective field found by the first context scan, reused for every later context.
     */
    private static Field CTX_FIELD = null;
    private static boolean CTX_SCANNED = false;

    public JiranSpikeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        INSTANCE = this;
        // Default state is an upward, non-smoking tip; with 4 parts, 2 directions and 2 smoking
        // values, the block has 16 states.
        this.m_49959_(this.f_49792_.m_61090_()
            .m_61124_(PART, Part.TIP)
            .m_61124_(DIR, Dir.UP)
            .m_61124_(SMOKING, Boolean.FALSE));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(new Property[]{PART, DIR, SMOKING});
    }

    /** 주어진 방향의 TIP 기본 상태. 블록 미등록 시 공기. */
    public static BlockState eonDefault(Dir dir) {
        // Returns air when no instance has been constructed yet, so callers that place the result
        // get nothing visible instead of an error.
        JiranSpikeBlock b = INSTANCE;
        if (b == null) return Blocks.f_50016_.m_49966_();
        return b.m_49966_().m_61124_(PART, Part.TIP).m_61124_(DIR, dir).m_61124_(SMOKING, Boolean.FALSE);
    }

    private static Field eonFindEntityField(Class<?> cls) {
        // Walks from the runtime class up through its superclasses and returns the first declared
        // field whose type is Entity or a subtype, or null when none exists before Object.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (Entity.class.isAssignableFrom(f.getType())) {
                    try { f.setAccessible(true); } catch (Throwable ignored) {}
                    return f;
                }
        return null;
    }

    private static Entity eonCtxEntity(CollisionContext ctx) {
        if (ctx == null) return null;
        // The scan runs once and the found field is cached, so the cache is tied to the class of
        // the first context seen; a later context of another class makes get throw, which yields
        // null.
        if (!CTX_SCANNED) {
            CTX_SCANNED = true;
            try { CTX_FIELD = eonFindEntityField(ctx.getClass()); } catch (Throwable t) { CTX_FIELD = null; }
            if (CTX_FIELD != null) try { CTX_FIELD.setAccessible(true); } catch (Throwable ignored) {}
            try { System.out.println("[EoN-C176] spike-pass ctx-field=" + (CTX_FIELD == null ? "FAIL" : (CTX_FIELD.getDeclaringClass().getSimpleName() + "." + CTX_FIELD.getName()))); } catch (Throwable ignored) {}
        }
        // A failed scan clears the flag, so the next call scans and logs again.
        if (CTX_FIELD == null) { CTX_SCANNED = false; return null; }
        try { Object v = CTX_FIELD.get(ctx); return v instanceof Entity ? (Entity) v : null; } catch (Throwable t) { return null; }
    }

    public static boolean eonIsVoidEntity(Entity e) {
        // Null never counts as void; the VoidCreature check is tried first and any throw from it
        // falls through to the class-name test.
        if (e == null) return false;
        try { if (VoidCreature.isVoid(e)) return true; } catch (Throwable ignored) {}
        try {
            // Any entity whose class is in the com.weldelio package counts as void, even
            // when VoidCreature.isVoid says no or throws.
            String cn = e.getClass().getName();
            return cn.startsWith("com.weldelio.");
        } catch (Throwable ignored) { return false; }
    }

    private static VoxelShape eonShape(BlockState state) {
        // Maps the part to its shape; anything that is not TIP, FRUSTUM or MIDDLE gets the widest
        // root shape.
        switch (state.m_61143_(PART)) {
            case TIP: return S_TIP;
            case FRUSTUM: return S_FRUSTUM;
            case MIDDLE: return S_MIDDLE;
            default: return S_ROOT;
        }
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        try {
            // When the context holds a void entity, it gets the empty shape and passes through;
            // any failure in the lookup falls back to the normal part shape.
            Entity e = eonCtxEntity(context);
            if (e != null && eonIsVoidEntity(e)) return Shapes.m_83040_();
        } catch (Throwable ignored) {}
        return eonShape(state);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        Direction face = ctx.m_43719_();
        BlockPos pos = ctx.m_8083_();
        Level level = ctx.m_43725_();
        Dir dir;
        // The face reported by the place context decides the direction directly when it is DOWN or
        // UP; for a side face the blocks below and above are tested for a sturdy face toward this
        // position.
        if (face == Direction.DOWN) dir = Dir.DOWN;
        else if (face == Direction.UP) dir = Dir.UP;
        else {
            boolean upOk = level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP);
            boolean downOk = level.m_8055_(pos.m_7494_()).m_60783_(level, pos.m_7494_(), Direction.DOWN);
            // When both sides can support the spike it points up; when neither can, placement is
            // refused with null.
            if (upOk && !downOk) dir = Dir.UP;
            else if (downOk && !upOk) dir = Dir.DOWN;
            else if (upOk) dir = Dir.UP;
            else return null;
        }
        BlockState st = eonDefault(dir);
        // The chosen state must also pass its own survival check, so a side placement with no
        // sturdy support still fails.
        if (!st.m_60710_(level, pos)) return null;
        return st;
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        Dir d = state.m_61143_(DIR);
        // An upward spike rests on the block below, a downward one hangs from the block above.
        BlockPos support = d == Dir.UP ? pos.m_7495_() : pos.m_7494_();
        BlockState s = level.m_8055_(support);
        // A same-direction spike behind counts as support, which is what lets a column stand on
        // its own lower block; otherwise the support must offer a sturdy face toward this block.
        if (s.m_60734_() == this && s.m_61143_(DIR) == d) return true;
        return s.m_60783_(level, support, d == Dir.UP ? Direction.UP : Direction.DOWN);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Returns air as soon as the support test fails, so the block is removed and the removal
        // override then handles the rest of the column.
        if (!m_7898_(state, level, pos)) return Blocks.f_50016_.m_49966_();
        return super.m_7417_(state, direction, neighbor, level, pos, neighborPos);
    }

    private static Part eonPromote(Part p) {
        // Advances one part toward the base; ROOT stays ROOT, so a long column keeps root blocks
        // below its top three.
        switch (p) {
            case TIP: return Part.FRUSTUM;
            case FRUSTUM: return Part.MIDDLE;
            default: return Part.ROOT;
        }
    }

    public static int eonColumnLength(Level level, BlockPos tipPos, Dir dir) {
        Direction back = dir == Dir.UP ? Direction.DOWN : Direction.UP;
        int n = 0; BlockPos p = tipPos;
        // Counts from the tip back toward the base while blocks are spikes with the same
        // direction, capped at 64; a tip position that is not such a spike gives 0.
        for (int g = 0; g < 64; g++) {
            BlockState s = level.m_8055_(p);
            if (!(s.m_60734_() instanceof JiranSpikeBlock) || s.m_61143_(DIR) != dir) break;
            n++; p = p.m_121945_(back);
        }
        return n;
    }

    /** 목표 길이(원점 위치·월드 시드 기반 결정적; 상향 1~4, 하향 2~7) */
    public static int eonStopLen(Level level, BlockPos tipPos, Dir dir) {
        Direction back = dir == Dir.UP ? Direction.DOWN : Direction.UP;
        BlockPos base = tipPos; int len = 0;
        for (int g = 0; g < 64; g++) {
            BlockState s = level.m_8055_(base);
            if (!(s.m_60734_() instanceof JiranSpikeBlock) || s.m_61143_(DIR) != dir) break;
            len++; base = base.m_121945_(back);
        }
        // The walk stops one past the base, so stepping back once gives the column's lowest block
        // for UP or highest for DOWN; this anchor stays fixed as the column grows, keeping the
        // target length stable.
        BlockPos origin = base.m_121945_(dir == Dir.UP ? Direction.UP : Direction.DOWN);
        // Outside a server level the seed stays 0, so the result there depends only on the anchor
        // position and direction.
        long seed = 0L; try { if (level instanceof ServerLevel) seed = ((ServerLevel) level).m_7328_(); } catch (Throwable ignored) {}
        long h = (origin.m_123341_() * 73856093L) ^ (origin.m_123342_() * 19349663L) ^ (origin.m_123343_() * 83492791L) ^ (seed * 6364136223846793005L);
        h ^= (dir == Dir.UP ? -7046029254386353131L : 2685821657736338717L);
        h ^= (h >>> 29);
        int min = (dir == Dir.UP) ? 1 : 2;
        int span = (dir == Dir.UP) ? 4 : 6;
        // floorMod keeps the remainder non-negative even when h is negative; for an upward column
        // a remainder of 2 gives a target of 1 + 2 = 3.
        return min + (int) Math.floorMod(h, (long) span);
    }

    /**
     * Promotes every block of the column by one part and then places a new tip one step beyond the
     * old one; for example TIP, FRUSTUM, MIDDLE becomes FRUSTUM, MIDDLE, ROOT with a new TIP in
     * front.
     */
    public static void eonCascadeExtend(Level level, BlockPos tipPos, Dir dir) {
        Direction back = dir == Dir.UP ? Direction.DOWN : Direction.UP;
        java.util.List<BlockPos> column = new java.util.ArrayList<>();
        BlockPos p = tipPos;
        for (int g = 0; g < 64; g++) {
            BlockState s = level.m_8055_(p);
            if (!(s.m_60734_() instanceof JiranSpikeBlock) || s.m_61143_(DIR) != dir) break;
            column.add(p); p = p.m_121945_(back);
        }
        for (BlockPos q : column) {
            BlockState s = level.m_8055_(q);
            if (!(s.m_60734_() instanceof JiranSpikeBlock)) continue;
            Part np = eonPromote(s.m_61143_(PART));
            // Writes only blocks whose part changes, so root blocks are left untouched.
            if (np != s.m_61143_(PART)) level.m_7731_(q, s.m_61124_(PART, np), 3);
        }
        Direction grow = dir == Dir.UP ? Direction.UP : Direction.DOWN;
        BlockPos target = tipPos.m_121945_(grow);
        // The new tip is placed only when the target passes the m_247087_ check; the caller checks
        // this beforehand.
        if (level.m_8055_(target).m_247087_()) level.m_7731_(target, eonDefault(dir), 3);
    }

    /**
     * Rebuilds the part labels from a new front block backward: index 0 becomes TIP, 1 FRUSTUM, 2
     * MIDDLE and the rest ROOT, so the block behind a removed one becomes the new tip.
     */
    private static void eonRenormalize(Level level, BlockPos start, Dir dir) {
        if (level == null || start == null) return;
        Direction away = dir == Dir.UP ? Direction.DOWN : Direction.UP;
        java.util.List<BlockPos> col = new java.util.ArrayList<>();
        BlockPos p = start;
        for (int g = 0; g < 64; g++) {
            BlockState s = level.m_8055_(p);
            if (!(s.m_60734_() instanceof JiranSpikeBlock) || s.m_61143_(DIR) != dir) break;
            col.add(p); p = p.m_121945_(away);
        }
        for (int i = 0; i < col.size(); i++) {
            BlockPos q = col.get(i);
            BlockState s = level.m_8055_(q);
            if (!(s.m_60734_() instanceof JiranSpikeBlock) || s.m_61143_(DIR) != dir) continue;
            Part want = (i == 0) ? Part.TIP : (i == 1) ? Part.FRUSTUM : (i == 2) ? Part.MIDDLE : Part.ROOT;
            // Changing only the part keeps the same block, so the removal override does not treat
            // these writes as removals.
            if (s.m_61143_(PART) != want) level.m_7731_(q, s.m_61124_(PART, want), 3);
        }
    }

    // ===== 광원 게이팅(연기/붕괴) + 스파이크 간 분리 스페이서 =====
    /** 반경 6 내 유광원 존재 여부. 예외 내부흡수(보수적=false). */
    private static boolean eonHasLightSource(Level level, BlockPos pos) {
        try {
            for (int dx = -6; dx <= 6; dx++) for (int dy = -6; dy <= 6; dy++) for (int dz = -6; dz <= 6; dz++) {
                // Keeps only offsets within a sphere of radius 6, and skips unloaded positions and
                // air; any block with light emission above 0 counts, and any exception reports no
                // light.
                if (dx*dx + dy*dy + dz*dz > 36) continue;
                BlockPos q = pos.m_7918_(dx, dy, dz);
                if (!level.m_46805_(q)) continue;
                BlockState s = level.m_8055_(q);
                if (s.m_60795_()) continue;
                if (s.getLightEmission(level, q) > 0) return true;
            }
            return false;
        } catch (Throwable t) { return false; }
    }

    /** 자신 column 위치 집합. */
    private static java.util.HashSet<Long> eonColumnSet(Level level, BlockPos tipPos, Dir dir) {
        // Positions are stored as packed longs from the tip back to the base, capped at 64, so
        // they can be excluded from the spacing check.
        java.util.HashSet<Long> eonSet = new java.util.HashSet<>();
        Direction back = dir == Dir.UP ? Direction.DOWN : Direction.UP;
        BlockPos p = tipPos;
        for (int g = 0; g < 64; g++) {
            BlockState s = level.m_8055_(p);
            if (!(s.m_60734_() instanceof JiranSpikeBlock) || s.m_61143_(DIR) != dir) break;
            eonSet.add(p.m_121878_()); p = p.m_121945_(back);
        }
        return eonSet;
    }

    /** 반경 2 수평, y±2. exclude column 흡수. */
    private static boolean eonSpikeNear(Level level, BlockPos center, java.util.HashSet<Long> excl) {
        try {
            for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
                // Checks a horizontal disc of radius 2 (13 columns) over five heights, 65
                // positions in all; a spike of either direction counts unless its position is in
                // the excluded set.
                if (dx*dx + dz*dz > 4) continue;
                for (int dy = -2; dy <= 2; dy++) {
                    BlockPos q = center.m_7918_(dx, dy, dz);
                    if (!level.m_46805_(q)) continue;
                    if (excl != null && excl.contains(q.m_121878_())) continue;
                    BlockState s = level.m_8055_(q);
                    if (s.m_60734_() instanceof JiranSpikeBlock) return true;
                }
            }
            return false;
        } catch (Throwable t) { return false; }
    }

    public static void eonTryNaturalSpawn(Level level, BlockPos probe, RandomSource random, boolean hanging) {
        try {
            // Runs only on a server level and needs the stone block at the probe or directly below
            // it.
            if (!(level instanceof ServerLevel)) return;
            Block stone = com.weldelio.registry.ModBlocks.JIRAN_STONE.get();
            BlockPos stonePos = null;
            if (level.m_8055_(probe).m_60713_(stone)) stonePos = probe;
            else if (level.m_8055_(probe.m_7495_()).m_60713_(stone)) stonePos = probe.m_7495_();
            if (stonePos == null) return;
            // A standing spike goes on top of the stone when that space passes the m_247087_ check
            // and no spike is near.
            if (!hanging) {
                BlockPos up = stonePos.m_7494_();
                if (level.m_8055_(up).m_247087_()) {
                    if (eonSpikeNear(level, up, null)) return;
                    BlockState st = eonDefault(Dir.UP);
                    if (st.m_60710_(level, up)) level.m_7731_(up, st, 3);
                } else {
                    // When the space above is blocked, the hanging path is tried for a share of
                    // calls given by the random value below 4 out of 10, with the stone itself as
                    // the probe so that it is found at once.
                    if (random.m_188503_(10) < 4) eonTryNaturalSpawn(level, stonePos, random, true);
                }
            } else {
                BlockPos down = stonePos.m_7495_();
                // A hanging spike needs the block under the stone to pass the m_247087_ check, no
                // nearby spike and a surviving downward tip state.
                if (!level.m_8055_(down).m_247087_()) return;
                if (eonSpikeNear(level, down, null)) return;
                BlockState st = eonDefault(Dir.DOWN);
                if (st.m_60710_(level, down)) level.m_7731_(down, st, 3);
            }
        } catch (Throwable t) { /* accept */ }
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.m_6807_(state, level, pos, oldState, movedByPiston);
        // Only the server schedules growth; client-side calls return after the superclass call.
        if (level.m_5776_()) return;
        // tip 설치 시 첫 성장 틱 예약
        if (state.m_61143_(PART) == Part.TIP) level.m_186460_(pos, this, 40 + level.f_46441_.m_188503_(61));
    }

    /**
     * Returns true for every state, whatever its part, direction or smoking value.
     */
    @Override
    public boolean m_6724_(BlockState state) { return true; }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // 광원 근처면 연기 시작 + 붕괴 판정 틱 예약
        if (!eonHasLightSource(level, pos)) return;
        // The first sighting of light sets smoking and schedules the collapse check; later random
        // ticks while smoking only schedule one when none is pending, so an existing check is not
        // replaced.
        boolean smoking = state.m_61143_(SMOKING);
        if (!smoking) {
            level.m_7731_(pos, state.m_61124_(SMOKING, Boolean.TRUE), 3);
            level.m_186460_(pos, this, 80 + random.m_188503_(121));
        } else if (!level.m_183326_().m_183582_(pos, this)) {
            level.m_186460_(pos, this, 40 + random.m_188503_(60));
        }
        // Emits 5 particles centred over the top of the block each time light is found, smoking or
        // not.
        level.m_8767_(ParticleTypes.f_123777_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5, 5,
                0.12, 0.15, 0.12, 0.01);
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // smoking 상태에서 광원이 남아 있으면 붕괴, 없으면 연기 해제.
        if (state.m_61143_(SMOKING)) {
            // Light still present at the scheduled tick collapses the block; once the light is
            // gone the flag is cleared and growth goes on.
            if (eonHasLightSource(level, pos)) {
                eonCollapse(level, pos, state);
                return;
            }
            state = state.m_61124_(SMOKING, Boolean.FALSE);
            level.m_7731_(pos, state, 3);
        }
        // Only the tip continues past here, so promoted blocks stop ticking once they leave the
        // tip role.
        if (state.m_61143_(PART) != Part.TIP) return;
        Dir dir = state.m_61143_(DIR);
        Direction grow = dir == Dir.UP ? Direction.UP : Direction.DOWN;
        // 하향 tip: 20틱마다 재예약, 아래에 엔티티가 있으면 확률적으로 column 전체 낙하
        if (dir == Dir.DOWN) {
            // A downward tip always reschedules itself 20 ticks ahead, so its check for entities
            // below keeps running even after growth stops.
            level.m_186460_(pos, this, 20);
            // A living non-void entity below gives a random draw a chance of 1 in 5 of dropping
            // the whole column on each such tick.
            if (eonHasEntityBelow(level, pos) && random.m_188503_(5) == 0) {
                eonCollapseWholeFromTop(level, pos);
                return;
            }
        }
        int stop = eonStopLen(level, pos, dir);
        int len = eonColumnLength(level, pos, dir);
        // Another growth tick is scheduled only while the column is shorter than its target and
        // the space ahead passes the m_247087_ check.
        if (len < stop) {
            BlockPos target = pos.m_121945_(grow);
            if (level.m_8055_(target).m_247087_()) {
                level.m_186460_(pos, this, 30 + random.m_188503_(50));
            }
        }
        eonTryGrow(level, pos, state, random);
    }

    private void eonTryGrow(ServerLevel level, BlockPos pos, BlockState state, RandomSource random) {
        Dir dir = state.m_61143_(DIR);
        Direction grow = dir == Dir.UP ? Direction.UP : Direction.DOWN;
        BlockPos target = pos.m_121945_(grow);
        int stop = eonStopLen(level, pos, dir);
        int len = eonColumnLength(level, pos, dir);
        // Stops once the column reaches its target length from eonStopLen, or when the space ahead
        // fails the m_247087_ check.
        if (len >= stop) return;
        if (!level.m_8055_(target).m_247087_()) return;
        // ===== 성장 광원 스케일링 + 자신column 제외 스페이서 =====
        int eonL = level.m_46803_(pos); if (eonL < 0) eonL = 0; if (eonL > 15) eonL = 15;
        float eonMul = 1.0F - (float) eonL / 15.0F;
        if (eonMul <= 0.0F) return;
        java.util.HashSet<Long> eonOwn = eonColumnSet(level, pos, dir);
        // The own column is excluded so a spike does not block itself; any other spike near the
        // target space stops growth.
        if (eonSpikeNear(level, target, eonOwn)) return;
        if (dir == Dir.UP) {
            if (random.m_188501_() < 0.3667F * eonMul) eonCascadeExtend(level, pos, dir);
        } else {
            float r = random.m_188501_();
            if (r < 0.2333F * eonMul) eonCascadeExtend(level, pos, dir);
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Runs only on the server, only when the block is replaced by a different block, and not
        // while a cascade is already in progress.
        if (!level.m_5776_() && !EON_COLLAPSING && !newState.m_60713_(state.m_60734_())) {
            Dir dir = state.m_61143_(DIR);
            EON_COLLAPSING = true;
            try {
                // An upward removal destroys every spike above it; a downward non-tip removal
                // drops everything below it as a falling column, and a removed downward tip has
                // nothing below to drop.
                if (dir == Dir.UP) eonDestroyUpwards(level, pos, false);
                else {
                    if (state.m_61143_(PART) != Part.TIP) eonCollapseDownFrom(level, pos.m_7495_());
                }
            } finally { EON_COLLAPSING = false; }
            // Relabels the remaining column starting at its support side, so the block behind the
            // removed one becomes the new tip.
            eonRenormalize(level, dir == Dir.UP ? pos.m_7495_() : pos.m_7494_(), dir);
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    // 상향은 자신부터 위로 파괴, 하향은 자신부터 아래로 낙하. 남은 column part 재정렬.
    private static void eonCollapse(ServerLevel level, BlockPos pos, BlockState state) {
        Dir dir = state.m_61143_(DIR);
        // Saves and restores the previous flag value instead of clearing it, so a collapse started
        // inside another cascade keeps the outer guard in place.
        boolean prev = EON_COLLAPSING; EON_COLLAPSING = true;
        try {
            if (dir == Dir.UP) eonDestroyUpwards(level, pos, true);
            else eonCollapseDownFrom(level, pos);
        } finally { EON_COLLAPSING = prev; }
        // Upward collapse removes this block and all above; downward collapse drops this block and
        // all below; the remaining column is then relabelled from the neighbour on the support
        // side.
        if (dir == Dir.UP) eonRenormalize(level, pos.m_7495_(), Dir.UP);
        else eonRenormalize(level, pos.m_7494_(), Dir.DOWN);
    }

    private static void eonDestroyUpwards(Level level, BlockPos pos, boolean includeSelf) {
        // With includeSelf false the walk starts one block above; each upward spike is set to air
        // until a different block or 64 steps.
        BlockPos p = includeSelf ? pos : pos.m_7494_();
        for (int g = 0; g < 64; g++) {
            BlockState s = level.m_8055_(p);
            if (!(s.m_60734_() instanceof JiranSpikeBlock) || s.m_61143_(DIR) != Dir.UP) break;
            level.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
            p = p.m_7494_();
        }
    }

    private static void eonCollapseDownFrom(Level level, BlockPos pos) {
        // Collects downward spikes from pos going down, top first, and drops them only when at
        // least one was found.
        java.util.List<BlockPos> parts = new java.util.ArrayList<>();
        BlockPos p = pos;
        for (int g = 0; g < 64; g++) {
            BlockState s = level.m_8055_(p);
            if (!(s.m_60734_() instanceof JiranSpikeBlock) || s.m_61143_(DIR) != Dir.DOWN) break;
            parts.add(p); p = p.m_7495_();
        }
        if (!parts.isEmpty()) eonDropColumn(level, parts);
    }

    // 하향 column 전체를 최상단부터 낙하.
    private static void eonCollapseWholeFromTop(ServerLevel level, BlockPos tipPos) {
        // Climbs from the tip to the highest downward spike, capped at 64 steps, and then gathers
        // the column back down so the whole column falls together.
        BlockPos top = tipPos;
        for (int g = 0; g < 64; g++) {
            BlockPos q = top.m_7494_();
            BlockState s = level.m_8055_(q);
            if (!(s.m_60734_() instanceof JiranSpikeBlock) || s.m_61143_(DIR) != Dir.DOWN) break;
            top = q;
        }
        java.util.List<BlockPos> parts = new java.util.ArrayList<>();
        BlockPos p = top;
        for (int g = 0; g < 64; g++) {
            BlockState s = level.m_8055_(p);
            if (!(s.m_60734_() instanceof JiranSpikeBlock) || s.m_61143_(DIR) != Dir.DOWN) break;
            parts.add(p); p = p.m_7495_();
        }
        if (!parts.isEmpty()) eonDropColumn(level, parts);
    }

    // 월드 블록을 즉시 비우고 낙하 연출(EonSpikeFalling)로 넘김. 서버에서만.
    private static void eonDropColumn(Level level, java.util.List<BlockPos> parts) {
        // Nothing happens outside a server level, so the column blocks stay in place there.
        if (level instanceof ServerLevel) {
            ServerLevel sl = (ServerLevel) level;
            BlockPos top = parts.get(0);
            BlockPos bottom = parts.get(parts.size() - 1);
            // The visual state is read from the bottom block before clearing, falling back to the
            // top block when the bottom is already air.
            BlockState visual = level.m_8055_(bottom);
            if (visual.m_60795_()) visual = level.m_8055_(top);
            // 즉시 전부 비움(EON_COLLAPSING으로 연쇄 파괴 차단)
            boolean prev = EON_COLLAPSING; EON_COLLAPSING = true;
            try { for (BlockPos q : parts) level.m_7731_(q, Blocks.f_50016_.m_49966_(), 3); }
            finally { EON_COLLAPSING = prev; }
            // The landing height is found after clearing, so the column's own blocks are not
            // counted as ground.
            double landY = eonFindLandingY(sl, bottom);
            EonSpikeFalling.start(sl, bottom.m_123341_() + 0.5, bottom.m_123343_() + 0.5,
                    top.m_123342_(), bottom.m_123342_(), landY, parts.size(), visual);
        }
    }

    /**
     * Steps down from the block under the bottom of the column, up to 64 blocks and never below
     * the level's m_141937_ value, and returns the top of the first block with a non-empty
     * collision shape; otherwise returns m_141937_.
     */
    private static double eonFindLandingY(ServerLevel level, BlockPos bottom) {
        for (int i = 1; i <= 64; i++) {
            BlockPos q = bottom.m_6625_(i);
            if (q.m_123342_() < level.m_141937_()) break;
            BlockState s = level.m_8055_(q);
            if (!s.m_60812_(level, q).m_83281_()) return q.m_123342_() + 1.0;
        }
        return level.m_141937_();
    }

    private static boolean eonHasEntityBelow(ServerLevel level, BlockPos tipPos) {
        // The box spans the 3 by 3 columns centred on the tip, from 32 blocks below it to the
        // tip's top face.
        AABB box = new AABB(
            tipPos.m_123341_() - 1.0D, tipPos.m_123342_() - 32.0D, tipPos.m_123343_() - 1.0D,
            tipPos.m_123341_() + 2.0D, tipPos.m_123342_() + 1.0D, tipPos.m_123343_() + 2.0D);
        for (LivingEntity le : level.m_45976_(LivingEntity.class, box)) {
            // Only entities that pass m_6084_ and are not void count; one such entity is enough.
            if (!le.m_6084_()) continue;
            if (eonIsVoidEntity(le)) continue;
            return true;
        }
        return false;
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Damage is applied only on the server and only by tips, and only to living entities.
        if (level.m_5776_()) return;
        // tip part일 때만 데미지
        if (state.m_61143_(PART) != Part.TIP) return;
        if (!(entity instanceof LivingEntity)) return;
        LivingEntity le = (LivingEntity) entity;
        // 보이드 엔티티 면제 + 20틱 데미지 스로틀
        if (eonIsVoidEntity(le)) return;
        long now = level.m_46467_();
        // The next allowed hit time is kept in the entity's persistent data; a missing key reads
        // as 0, so the first touch always hits, and a hit at game time 1000 blocks further hits
        // until 1020.
        long next = le.getPersistentData().m_128454_("eonSpikeNext");
        if (now < next) return;
        le.getPersistentData().m_128356_("eonSpikeNext", now + 20);
        // f_19802_ is zeroed before the hit.
        le.f_19802_ = 0;
        boolean ok = le.m_6469_(level.m_269111_().m_269264_(), 3.0F);
        // When the hit is refused and m_21254_ is true, the extra true damage and the infection
        // are skipped; a refused hit without it still applies both.
        if (!ok && le.m_21254_()) return;
        // 추가 고정 피해 + 보이드 감염
        try { com.weldelio.combat.TrueDamage.apply(le, 0.50F); } catch (Throwable ignored) {}
        try { com.weldelio.combat.VoidInfection.apply(le, 1, 100); } catch (Throwable ignored) {}
    }
}
