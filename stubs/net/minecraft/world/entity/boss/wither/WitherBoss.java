// Stand-in for Minecraft's net.minecraft.world.entity.boss.wither.WitherBoss.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class WitherBoss extends Monster {
    private final int[] alternativeTargets = new int[3];
    private int invulnerableTicks;

    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) { super(type, level); }

    /**
     * A plain array here, while Minecraft keeps head targets in synced entity data.
     */
    public void m_31454_(int head, int entityId) { alternativeTargets[head] = entityId; }
    public static AttributeSupplier.Builder m_31501_() {
        return Monster.m_33035_().m_22268_(Attributes.f_22276_, 300.0).m_22268_(Attributes.f_22279_, 0.6)
            .m_22268_(Attributes.f_22280_, 0.6).m_22268_(Attributes.f_22277_, 40.0).m_22268_(Attributes.f_22284_, 4.0);
    }
    public void m_31510_(int ticks) { invulnerableTicks = ticks; }

    @Override protected void m_7380_(CompoundTag t) { super.m_7380_(t); t.m_128405_("Invul", invulnerableTicks); }
    @Override protected void m_7378_(CompoundTag t) { super.m_7378_(t); invulnerableTicks = t.m_128451_("Invul"); }
}
