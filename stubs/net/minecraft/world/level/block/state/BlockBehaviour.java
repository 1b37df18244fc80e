// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockBehaviour.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    // Hooks the host calls (SRG names); each default calls the readable name where the mod overrides that one.
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) { randomTick(state, level, pos, random); }

    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}

    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) { tick(state, level, pos, random); }

    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}

    public boolean m_6724_(BlockState state) { return isRandomlyTicking(state); }

    public boolean isRandomlyTicking(BlockState state) { return properties.isRandomlyTicking; }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return Shapes.m_83144_(); }

    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return properties.hasCollision ? m_5940_(state, level, pos, ctx) : Shapes.m_83040_();
    }

    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) { onPlace(state, level, pos, oldState, moving); }

    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {}

    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        if (state.m_155947_() && !state.m_60713_(newState.m_60734_())) level.removeBlockEntity(pos);
    }

    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return updateShape(state, dir, neighbor, level, pos, neighborPos);
    }

    public BlockState updateShape(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) { return state; }

    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) { entityInside(state, level, pos, entity); }

    public void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {}

    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { return true; }

    /**
     * Ignores the player, unlike Minecraft, which divides the player's dig speed by destroy time
     * and then by 30 with the right tool or 100 without. Here the speed is taken as 1 with the
     * right tool, so stone's 1.5 gives 1/1.5/30 ≈ 0.022 per tick. Destroy time 0 gives 1 here.
     */
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        float h = properties.destroyTime;
        return h < 0 ? 0 : h == 0 ? 1 : 1 / h / 30;
    }

    /**
     * Always an empty list here, whereas Minecraft rolls the block's loot table.
     */
    public List<net.minecraft.world.item.ItemStack> m_49635_(BlockState state, LootParams.Builder params) { return List.of(); }

    public FluidState m_5888_(BlockState state) { return getFluidState(state); }

    public FluidState getFluidState(BlockState state) { return Fluids.EMPTY.m_76145_(); }

    public boolean m_6104_(BlockState state, BlockState adjacent, Direction side) { return false; }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) { return InteractionResult.PASS; }

    public BlockState m_6843_(BlockState state, Rotation rotation) { return state; }

    public BlockState m_6943_(BlockState state, Mirror mirror) { return state; }

    /**
     * Minecraft's default returns null and leaves the block-entity lookup to entity blocks; here
     * every block hands back its block entity when that is a MenuProvider.
     */
    public MenuProvider m_7246_(BlockState state, Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof MenuProvider m ? m : null;
    }

    public float m_7325_() { return properties.explosionResistance; }

    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    public enum OffsetType { NONE, XZ }

    public interface StatePredicate {
        boolean test(BlockState state, BlockGetter level, BlockPos pos);
    }

    public static class Properties {
        MapColor mapColor;
        SoundType soundType = SoundType.f_56742_;
        float destroyTime, explosionResistance;
        boolean hasCollision = true, canOcclude = true, isRandomlyTicking, requiresCorrectToolForDrops, dynamicShape, noLootTable, replaceable, air;
        ToIntFunction<BlockState> lightEmission = s -> 0;
        OffsetType offsetType = OffsetType.NONE;
        StatePredicate isSuffocating, isViewBlocking;

        public static Properties of() { return new Properties(); }

        public static Properties m_284310_() { return of(); }

        public Properties mapColor(MapColor c) { mapColor = c; return this; }

        public Properties m_284180_(MapColor c) { return mapColor(c); }

        public Properties sound(SoundType s) { soundType = s; return this; }

        public Properties m_60918_(SoundType s) { return sound(s); }

        public Properties strength(float destroy, float resist) { destroyTime = destroy; explosionResistance = Math.max(0, resist); return this; }

        public Properties m_60913_(float destroy, float resist) { return strength(destroy, resist); }

        public Properties m_60978_(float both) { return strength(both, both); }

        public Properties m_60966_() { return strength(0, 0); }

        public Properties m_60953_(ToIntFunction<BlockState> light) { lightEmission = light; return this; }

        public Properties m_60955_() { canOcclude = false; return this; }

        public Properties m_60910_() { hasCollision = false; canOcclude = false; return this; }

        public Properties m_60977_() { isRandomlyTicking = true; return this; }

        public Properties m_60999_() { requiresCorrectToolForDrops = true; return this; }

        public Properties m_60988_() { dynamicShape = true; return this; }

        public Properties m_222994_() { noLootTable = true; return this; }

        public Properties m_222979_(OffsetType t) { offsetType = t; return this; }

        public Properties m_60960_(StatePredicate p) { isSuffocating = p; return this; }

        public Properties m_60971_(StatePredicate p) { isViewBlocking = p; return this; }

        /** Host side (vanilla blocks): air, and blocks that placing replaces. */
        public Properties air() { air = true; return m_60910_(); }

        public Properties replaceable() { replaceable = true; return this; }
    }
}
