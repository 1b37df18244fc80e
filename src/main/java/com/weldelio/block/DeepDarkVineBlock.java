/*
 * Defines a thin vine column with no collision that hurts non-void living entities inside it and
 * tears down its own column when removed. Contact slows the entity on both sides. On the server it
 * throttles damage per entity through a static weak map of last-contact game times, then applies
 * normal damage, true damage and possible infection. On removal, a vine behind becomes an end
 * piece and vines ahead in the growth direction are broken, up to 64 blocks. The DOWN property,
 * chosen at placement from the clicked face, decides which way is behind and which way is ahead.
 */
package com.weldelio.block;

import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidInfection;
import com.weldelio.registry.ModBlocks;
import com.weldelio.util.vx.TrueDamageEntry;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * 幽暗深处幽藤（deep_dark_vine）方块。
 *
 * <p>带 {@link #DOWN} 状态的藤蔓，没有碰撞箱：
 *
 * <ul>
 *   <li>非虚空生物进入时被减速，并每 {@value #CONTACT_INTERVAL_TICKS} tick 至多受一次接触伤害，
 *       附加真实伤害，有概率感染虚空；</li>
 *   <li>重写 {@link #m_5880_ getDestroyProgress} — 挖掘速度除以固定硬度与 30 / 100 的除数；</li>
 *   <li>被移除时沿生长方向连锁破坏相连的藤蔓。</li>
 * </ul>
 *
 * @see DeepDarkLotusBlock
 */
public class DeepDarkVineBlock extends Block {

    /**
     * True when the vine grows downward; removal reads it to pick the behind and ahead directions.
     */
    public static final BooleanProperty DOWN = BooleanProperty.m_61465_("down");

    /** 同一实体两次接触伤害之间的最小间隔（tick）。 */
    public static final int CONTACT_INTERVAL_TICKS = 10;

    public static final float CONTACT_DAMAGE = 1.5F;
    public static final float CONTACT_TRUE_DAMAGE = 0.10F;
    public static final float CONTACT_INFECTION_CHANCE = 0.15F;
    public static final int CONTACT_INFECTION_TICKS = 100;

    protected static final VoxelShape SHAPE = Block.m_49796_(2D, 0D, 2D, 14D, 16D, 14D);

    /**
     * Entity keys are weak, so entries do not keep removed entities in memory. The map is static
     * and shared by all vine blocks, including the lotus subclass, and it is not synchronized.
     */
    private static final Map<LivingEntity, Long> LAST_CONTACT = new WeakHashMap<>();

    public DeepDarkVineBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state has DOWN false, meaning upward growth, unless placement sets it
        // otherwise.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(DOWN, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(DOWN);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return this.m_49966_().m_61124_(DOWN, context.m_43719_() == Direction.DOWN);
    }

    /** 外形：居中的细柱。 */
    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /** 无碰撞箱，实体可穿过。 */
    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83040_();
    }

    /**
     * 重写销毁进度计算 — 挖掘速度除以有效硬度 1.334，再按能否正确采集除以 30 或 100。
     */
    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        float effective = 1.334F;
        // Example: dig speed 6 with m_36298_ true gives 6 / 1.334 / 30 ≈ 0.15 per tick, about 7
        // ticks to break; with it false, 6 / 1.334 / 100 ≈ 0.045, about 23 ticks.
        int divisor = player.m_36298_(state) ? 30 : 100;
        return (player.m_36281_(state) / effective / divisor);
    }

    /**
     * 实体处于方块内：非虚空生物被减速；服务端按间隔施加接触伤害。
     */
    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (entity instanceof LivingEntity living) {
            if (VoidCreature.isVoid(living)) return;
            living.m_7601_(state, new Vec3(0.8D, 0.75D, 0.8D));
            // The slowdown above runs on both sides; the client returns here, so damage timing and
            // map writes happen only on the server.
            if (level.m_5776_()) return;

            long now = level.m_46467_();
            Long last = LAST_CONTACT.get(living);
            // Example: with the last hit at game time 100, ticks 101 to 109 are skipped and 110
            // deals damage again. The time is stored before damage, so a hit the entity rejects
            // still starts the interval.
            if (last != null && now - last < CONTACT_INTERVAL_TICKS) return;
            LAST_CONTACT.put(living, now);

            applyContactDamage(living);
        }
    }

    /**
     * 播放音效，清零无敌帧后造成接触伤害；命中后附加真实伤害，并有概率感染虚空。
     */
    private static void applyContactDamage(LivingEntity living) {
        Level level = living.m_9236_();
        level.m_5594_(
                null,
                living.m_20183_(),
                SoundEvents.f_12457_,
                SoundSource.BLOCKS,
                1.0F, 1.0F
        );
        // Zeroing the timer lets the contact hit land even while the entity's invulnerability
        // window is running, because the map already limits the rate.
        living.f_19802_ = 0;
        boolean hurtApplied = living.m_6469_(level.m_269111_().m_269555_(), CONTACT_DAMAGE);
        // True damage and the infection roll need the normal hit to be accepted, and the infection
        // also needs the entity to still be alive afterwards.
        if (!hurtApplied) return;
        TrueDamageEntry.apply(living, CONTACT_TRUE_DAMAGE);
        if (living.m_6084_() && living.m_217043_().m_188501_() < CONTACT_INFECTION_CHANCE) {
            VoidInfection.apply(living, 1, CONTACT_INFECTION_TICKS);
        }
    }

    /**
     * 方块被非藤蔓方块替换时：若根部一侧仍是同朝向的幽藤，则将该幽藤替换为藤蔓末端；
     * 并沿生长方向连锁破坏后续藤蔓（最多 64 格）。
     */
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (!level.f_46443_ && !(newState.m_60734_() instanceof DeepDarkVineBlock)) {
            // Behind is the opposite of the growth direction, so a downward vine's root lies above
            // it.
            Direction backDir = state.m_61143_(DOWN) ? Direction.UP : Direction.DOWN;
            BlockPos behindPos = pos.m_121945_(backDir);
            BlockState behind = level.m_8055_(behindPos);
            // Only a DEEP_DARK_VINE behind with the same DOWN value is turned into
            // DEEP_DARK_VINE_END. Any other block behind is left as it is.
            if (behind.m_60734_() == ModBlocks.DEEP_DARK_VINE.get()
                    && behind.m_61143_(DOWN).equals(state.m_61143_(DOWN))) {
                level.m_46597_(behindPos, ModBlocks.DEEP_DARK_VINE_END.get()
                        .m_49966_()
                        .m_61124_(DOWN, state.m_61143_(DOWN)));
            }
        }

        if (!level.f_46443_ && !(newState.m_60734_() instanceof DeepDarkVineBlock)) {
            Direction dir = state.m_61143_(DOWN) ? Direction.DOWN : Direction.UP;
            BlockPos.MutableBlockPos cursor = pos.m_122032_().m_122173_(dir);
            // guard is tested before the block check, so at most 64 vines are broken, and the loop
            // stops early at the first block that is not a vine.
            for (int guard = 0;
                 guard++ < 64 && level.m_8055_(cursor).m_60734_() instanceof DeepDarkVineBlock;) {
                // The position is copied before the cursor advances, so the break hits the current
                // vine rather than the next one.
                BlockPos target = cursor.m_7949_();
                cursor.m_122173_(dir);
                level.m_46961_(target, false);
            }
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
