// Stand-in for Minecraft's net.minecraft.world.entity.animal.Pig.
package net.minecraft.world.entity.animal;

public class Pig extends net.minecraft.world.entity.animal.Animal {
    public Pig(net.minecraft.world.entity.EntityType<? extends Pig> type, net.minecraft.world.level.Level level) { super(type, level); }
}
