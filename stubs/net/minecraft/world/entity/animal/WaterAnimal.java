// Stand-in for Minecraft's net.minecraft.world.entity.animal.WaterAnimal.
package net.minecraft.world.entity.animal;

public abstract class WaterAnimal extends net.minecraft.world.entity.PathfinderMob {
    public WaterAnimal(net.minecraft.world.entity.EntityType<? extends WaterAnimal> type, net.minecraft.world.level.Level level) { super(type, level); }
}
