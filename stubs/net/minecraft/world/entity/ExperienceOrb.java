// Stand-in for Minecraft's net.minecraft.world.entity.ExperienceOrb.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ExperienceOrb extends Entity {
    private int value;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) { super(type, level); }

    /**
     * One orb takes the whole amount, unlike Minecraft, which splits it among several orbs.
     */
    public static void m_147082_(ServerLevel level, Vec3 pos, int amount) {
        if (amount <= 0) return;
        ExperienceOrb orb = new ExperienceOrb(EntityType.f_20570_, level);
        orb.m_6034_(pos.x, pos.y, pos.z);
        orb.value = amount;
        level.m_7967_(orb);
    }

    @Override protected void m_8097_() { }
    @Override protected void m_7378_(CompoundTag t) { value = t.m_128451_("Value"); }
    @Override protected void m_7380_(CompoundTag t) { t.m_128405_("Value", value); }
}
