// Stand-in for Minecraft's net.minecraft.world.entity.animal.Sheep.
package net.minecraft.world.entity.animal;

public class Sheep extends net.minecraft.world.entity.animal.Animal {
    public Sheep(net.minecraft.world.entity.EntityType<? extends Sheep> type, net.minecraft.world.level.Level level) { super(type, level); }
}
