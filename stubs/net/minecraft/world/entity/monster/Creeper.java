// Stand-in for Minecraft's net.minecraft.world.entity.monster.Creeper.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
    public Creeper(EntityType<? extends Creeper> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder m_32318_() { return Monster.m_33035_().m_22268_(Attributes.f_22279_, 0.25); }

    private int swellDir = -1;

    public int m_32310_() { return swellDir; }
    public void m_32283_(int dir) { swellDir = dir; }
    /**
     * Always 0 here, while Minecraft interpolates swelling over the fuse.
     */
    public float m_32320_(float partialTicks) { return 0.0F; }
}
