// Stand-in for Minecraft's net.minecraft.world.entity.npc.AbstractVillager.
package net.minecraft.world.entity.npc;

public abstract class AbstractVillager extends net.minecraft.world.entity.PathfinderMob {
    /**
     * Skips AgeableMob, which Minecraft's AbstractVillager extends.
     */
    public AbstractVillager(net.minecraft.world.entity.EntityType<? extends AbstractVillager> type, net.minecraft.world.level.Level level) { super(type, level); }
}
