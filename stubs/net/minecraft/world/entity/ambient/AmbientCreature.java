// Stand-in for Minecraft's net.minecraft.world.entity.ambient.AmbientCreature.
package net.minecraft.world.entity.ambient;

public abstract class AmbientCreature extends net.minecraft.world.entity.Mob {
    public AmbientCreature(net.minecraft.world.entity.EntityType<? extends AmbientCreature> type, net.minecraft.world.level.Level level) { super(type, level); }
}
