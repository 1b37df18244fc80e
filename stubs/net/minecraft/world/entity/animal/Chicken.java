// Stand-in for Minecraft's net.minecraft.world.entity.animal.Chicken.
package net.minecraft.world.entity.animal;

public class Chicken extends net.minecraft.world.entity.animal.Animal {
    public Chicken(net.minecraft.world.entity.EntityType<? extends Chicken> type, net.minecraft.world.level.Level level) { super(type, level); }
}
