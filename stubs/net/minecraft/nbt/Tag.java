// Stand-in for Minecraft's net.minecraft.nbt.Tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    /** Type id: 1 byte, 3 int, 4 long, 5 float, 6 double, 8 string, 9 list, 10 compound, 11 int[], 12 long[]. */
    byte m_7060_();

    Tag m_6426_();

    /** Writes the payload (no type, no name) as in the NBT format. */
    void write(DataOutput out) throws IOException;
}
