// Stand-in for Minecraft's net.minecraft.world.entity.animal.SnowGolem.
package net.minecraft.world.entity.animal;

public class SnowGolem extends net.minecraft.world.entity.PathfinderMob {
    /**
     * Extends PathfinderMob directly, skipping Minecraft's AbstractGolem.
     */
    public SnowGolem(net.minecraft.world.entity.EntityType<? extends SnowGolem> type, net.minecraft.world.level.Level level) { super(type, level); }
}
