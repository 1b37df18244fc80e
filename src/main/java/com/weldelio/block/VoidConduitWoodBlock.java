/*
 * Pillar log block with a GROWING flag that keeps EonWorldData in step with placed conduits. On
 * real placement it records the position and game time, and it drops that record when the block
 * becomes something else. A GROWING conduit also gets a VoidGrowthBlockEntity, which is ticked
 * only on the server.
 */
package com.weldelio.block;

import com.weldelio.world.EonWorldData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;

// Conduit log. In the GROWING state it carries a ticking VoidGrowthBlockEntity.
public class VoidConduitWoodBlock extends RotatedPillarBlock implements EntityBlock {
    public static final String EONM645 = "EONM645CONDUIT";
    public static final BooleanProperty GROWING = BooleanProperty.m_61465_("growing");

    public VoidConduitWoodBlock() {
        // Hardness 10, explosion resistance 20, a custom sound set at 0.8 volume and pitch, and no
        // occlusion.
        super(BlockBehaviour.Properties.m_284310_().m_60913_(10.0F, 20.0F)
            .m_60918_(new SoundType(0.8F, 0.8F, SoundEvents.f_12630_, SoundEvents.f_12638_,
                SoundEvents.f_12635_, SoundEvents.f_12634_, SoundEvents.f_12633_))
            .m_60955_());
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(GROWING, Boolean.FALSE));
    }

    // registers the placed conduit; the first growing conduit ever placed sets a world flag
    @Override public void m_6807_(BlockState st, Level level, BlockPos pos, BlockState old, boolean moving) {
        super.m_6807_(st, level, pos, old, moving);
        if (!(level instanceof ServerLevel sl)) return;
        // server-only side effects
        if (!old.m_60713_(this)) { // real placement, not a state refresh
            // The placement record goes to this dimension's data, while the first-conduit flag
            // lives in the overworld's data and is shared by all dimensions.
            EonWorldData wdp = EonWorldData.get(sl);
            if (wdp != null) wdp.placed(pos, sl.m_46467_());
            if (st.m_61143_(GROWING)) {
                EonWorldData wd = EonWorldData.get(sl.m_7654_().m_129783_());
                if (wd != null && !wd.firstConduitPlaced) {
                    wd.firstConduitPlaced = true;
                    // Marks the overworld data dirty so the flag is saved.
                    wd.m_77762_();
                }
            }
        }
    }

    // unregisters the conduit when it is replaced by a different block
    @Override public void m_6810_(BlockState st, Level level, BlockPos pos, BlockState next, boolean m) {
        // Skipped when only the state changes, e.g. GROWING toggled, so the record survives.
        if (level instanceof ServerLevel sl && !next.m_60713_(this)) {
            EonWorldData d = EonWorldData.get(sl);
            if (d != null) d.removed(pos);
        }
        super.m_6810_(st, level, pos, next, m);
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        super.m_7926_(b); b.m_61104_(new Property[]{GROWING});
    }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Non-growing logs get no block entity at all.
        return state.m_61143_(GROWING) ? new VoidGrowthBlockEntity(pos, state) : null;
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client or for non-growing states; the instanceof check ignores any
        // other block entity.
        if (level.m_5776_() || !state.m_61143_(GROWING)) return null;
        return (lvl, pos, st, be) -> { if (be instanceof VoidGrowthBlockEntity g) g.tick(); };
    }
}
