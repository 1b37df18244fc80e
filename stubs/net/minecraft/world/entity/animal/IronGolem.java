// Stand-in for Minecraft's net.minecraft.world.entity.animal.IronGolem.
package net.minecraft.world.entity.animal;

public class IronGolem extends net.minecraft.world.entity.PathfinderMob {
    /**
     * Extends PathfinderMob directly, skipping Minecraft's AbstractGolem.
     */
    public IronGolem(net.minecraft.world.entity.EntityType<? extends IronGolem> type, net.minecraft.world.level.Level level) { super(type, level); }
}
