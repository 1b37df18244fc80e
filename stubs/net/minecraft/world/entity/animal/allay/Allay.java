// Stand-in for Minecraft's net.minecraft.world.entity.animal.allay.Allay.
package net.minecraft.world.entity.animal.allay;

public class Allay extends net.minecraft.world.entity.PathfinderMob {
    public Allay(net.minecraft.world.entity.EntityType<? extends Allay> type, net.minecraft.world.level.Level level) { super(type, level); }
}
