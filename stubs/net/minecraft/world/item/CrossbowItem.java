// Stand-in for Minecraft's net.minecraft.world.item.CrossbowItem.
package net.minecraft.world.item;

public class CrossbowItem extends Item {
    public CrossbowItem(Properties p) { super(p); }
}
