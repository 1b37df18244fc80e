// Stand-in for Minecraft's net.minecraft.nbt.FloatTag.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    FloatTag(float v) { super((byte) 5, v); }
}
