// Stand-in for Minecraft's net.minecraft.world.entity.projectile.ItemSupplier.
package net.minecraft.world.entity.projectile;

public interface ItemSupplier {
}
