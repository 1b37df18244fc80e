// Stand-in for Minecraft's net.minecraft.world.entity.animal.AbstractGolem.
package net.minecraft.world.entity.animal;

public abstract class AbstractGolem extends net.minecraft.world.entity.PathfinderMob {
    public AbstractGolem(net.minecraft.world.entity.EntityType<? extends AbstractGolem> type, net.minecraft.world.level.Level level) { super(type, level); }
}
