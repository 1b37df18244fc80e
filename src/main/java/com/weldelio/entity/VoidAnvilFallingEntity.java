/*
 * Defines a falling-block entity that records the height it started falling from, keeps that
 * height across saves, and includes a factory that turns a placed block into such a falling
 * entity. NaN means no height has been recorded, and in that case eonStartY() falls back to the Y
 * of the stored start position.
 */
package com.weldelio.entity;

import com.weldelio.registry.VoidAnvilContent;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class VoidAnvilFallingEntity extends FallingBlockEntity {
    private static final String EON_START_Y = "EonVoidAnvilStartY";

    private double eonStartY = Double.NaN;

    public VoidAnvilFallingEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    public void eonSetStartY(double y) {
        this.eonStartY = y;
    }

    public double eonStartY() {
        return Double.isNaN(this.eonStartY) ? this.m_31978_().m_123342_() : this.eonStartY;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only a recorded height is written, and a missing key reads back as NaN, so an unset
        // value stays unset after a reload.
        if (!Double.isNaN(this.eonStartY)) tag.m_128347_(EON_START_Y, this.eonStartY);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.eonStartY = tag.m_128441_(EON_START_Y) ? tag.m_128459_(EON_START_Y) : Double.NaN;
    }

    /**
     * Block state, drop settings and fall-damage settings are loaded from a tag built with the
     * base class's save keys. After loading, the entity is centred on the block, its start
     * position and start height are set to pos, and it is added to the level.
     */
    public static VoidAnvilFallingEntity eonSpawn(ServerLevel level, BlockPos pos, BlockState state) {
        VoidAnvilFallingEntity entity = new VoidAnvilFallingEntity(VoidAnvilContent.fallingType(), level);
        CompoundTag tag = new CompoundTag();
        // Set up the falling-block state through the vanilla saved-data keys.
        tag.m_128365_("BlockState", NbtUtils.m_129202_(state));
        tag.m_128405_("Time", 0);
        tag.m_128379_("DropItem", true);
        tag.m_128379_("HurtEntities", false);
        tag.m_128350_("FallHurtAmount", 0.0F);
        tag.m_128405_("FallHurtMax", 40);
        tag.m_128379_("CancelDrop", false);
        entity.m_20258_(tag);
        entity.m_6034_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D);
        entity.m_31959_(pos);
        entity.eonSetStartY(pos.m_123342_());
        // The placed block is replaced with the block form of its fluid state, so a plain block
        // leaves air and a waterlogged one leaves water. Flag 3 updates neighbours and sends the
        // change to clients.
        level.m_7731_(pos, state.m_60819_().m_76188_(), 3);
        level.m_7967_(entity);
        return entity;
    }
}
