// Stand-in for Minecraft's net.minecraft.nbt.DoubleTag.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    DoubleTag(double v) { super((byte) 6, v); }
}
