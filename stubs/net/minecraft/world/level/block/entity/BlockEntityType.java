// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntityType.
package net.minecraft.world.level.block.entity;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    // Vanilla container types the mod compares against (chests, furnaces, barrels, ...).
    public static final BlockEntityType<?> f_58906_ = vanilla(), f_58907_ = vanilla(), f_58917_ = vanilla(), f_58918_ = vanilla(),
            f_58919_ = vanilla(), f_58922_ = vanilla(), f_58923_ = vanilla(), f_58927_ = vanilla(), f_58933_ = vanilla(), f_58942_ = vanilla();
    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;

    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
        this.factory = factory;
        this.validBlocks = validBlocks;
    }

    /**
     * The named types here create null and list no valid blocks, unlike Minecraft's, which build
     * their own block entity for their own blocks.
     */
    private static BlockEntityType<?> vanilla() { return new BlockEntityType<>((p, s) -> null, Set.of()); }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T m_155267_(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory;
        private final Set<Block> validBlocks;

        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
            this.factory = factory;
            this.validBlocks = validBlocks;
        }

        public static <T extends BlockEntity> Builder<T> m_155273_(BlockEntitySupplier<? extends T> factory, Block... blocks) {
            return new Builder<>(factory, Set.of(blocks));
        }

        /** dataType: DataFixerUpper's type, always null here. */
        public BlockEntityType<T> m_58966_(Object dataType) { return new BlockEntityType<>(factory, validBlocks); }
    }
}
