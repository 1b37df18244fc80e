// Stand-in for Minecraft's net.minecraft.world.entity.monster.piglin.AbstractPiglin.
package net.minecraft.world.entity.monster.piglin;

public abstract class AbstractPiglin extends net.minecraft.world.entity.monster.Monster {
    public AbstractPiglin(net.minecraft.world.entity.EntityType<? extends AbstractPiglin> type, net.minecraft.world.level.Level level) { super(type, level); }
}
