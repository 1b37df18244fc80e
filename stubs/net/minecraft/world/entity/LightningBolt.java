// Stand-in for Minecraft's net.minecraft.world.entity.LightningBolt.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private ServerPlayer cause;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) { super(type, level); }

    @Nullable public ServerPlayer m_147158_() { return cause; }

    /** Lives for a few ticks, then goes; it strikes nothing (no fire, no damage). */
    @Override public void m_8119_() { super.m_8119_(); if (f_19797_ > 2) m_146870_(); }

    @Override protected void m_8097_() { }
    @Override protected void m_7378_(CompoundTag t) { }
    @Override protected void m_7380_(CompoundTag t) { }
}
