// Stand-in for Minecraft's net.minecraft.world.level.material.MapColor.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor f_283761_ = new MapColor(), f_283762_ = new MapColor(), f_283825_ = new MapColor(), f_283875_ = new MapColor(),
            f_283889_ = new MapColor(), f_283915_ = new MapColor(), f_283947_ = new MapColor();
}
