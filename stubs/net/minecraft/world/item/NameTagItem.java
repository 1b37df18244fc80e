// Stand-in for Minecraft's net.minecraft.world.item.NameTagItem.
package net.minecraft.world.item;

public class NameTagItem extends Item {
    public NameTagItem(Properties p) { super(p); }
}
