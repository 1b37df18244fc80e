// Stand-in for Minecraft's net.minecraft.world.entity.monster.piglin.Piglin.
package net.minecraft.world.entity.monster.piglin;

public class Piglin extends net.minecraft.world.entity.monster.Monster {
    /**
     * Skips AbstractPiglin, Minecraft's direct parent class.
     */
    public Piglin(net.minecraft.world.entity.EntityType<? extends Piglin> type, net.minecraft.world.level.Level level) { super(type, level); }
}
