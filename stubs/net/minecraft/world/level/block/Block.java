// Stand-in for Minecraft's net.minecraft.world.level.block.Block.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    private static final List<BlockState> IDS = new ArrayList<>();
    protected final StateDefinition<Block, BlockState> f_49792_;
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> b = new StateDefinition.Builder<>(this);
        m_7926_(b);
        f_49792_ = stateDefinition = b.create(BlockState::new);
        defaultState = f_49792_.any();
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { createBlockStateDefinition(builder); }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}

    protected final void m_49959_(BlockState state) { defaultState = state; }

    protected final void registerDefaultState(BlockState state) { m_49959_(state); }

    public final BlockState m_49966_() { return defaultState; }

    public final BlockState defaultBlockState() { return m_49966_(); }

    public BlockState m_5573_(BlockPlaceContext ctx) { return getStateForPlacement(ctx); }

    public BlockState getStateForPlacement(BlockPlaceContext ctx) { return m_49966_(); }

    public void m_141947_(Level level, BlockPos pos, BlockState state, Entity entity) {}

    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {}

    /**
     * Falls back to "block.unregistered" here when the block has no id.
     */
    public String m_7912_() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? "block.unregistered" : "block." + id.m_135827_() + "." + id.m_135815_();
    }

    /** The item registered under the block's id (air when none). */
    @Override
    public Item m_5456_() { return BuiltInRegistries.f_257033_.getValue(BuiltInRegistries.BLOCK.getKey(this)); }

    /**
     * A new holder is made on each call here; Minecraft keeps one holder per block, made when the
     * block is constructed.
     */
    public Holder.Reference<Block> builtInRegistryHolder() {
        return new Holder.Reference<>(ResourceKey.m_135785_(Registries.f_256747_, BuiltInRegistries.BLOCK.getKey(this)), this);
    }

    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.m_83048_(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16);
    }

    /**
     * Ids here go out in the order states are first asked for, so they depend on call order;
     * Minecraft numbers states when blocks register.
     */
    public static synchronized int m_49956_(BlockState state) {
        int i = IDS.indexOf(state);
        if (i < 0) { IDS.add(state); i = IDS.size() - 1; }
        return i;
    }

    @Override
    public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
