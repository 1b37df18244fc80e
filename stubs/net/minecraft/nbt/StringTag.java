// Stand-in for Minecraft's net.minecraft.nbt.StringTag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class StringTag implements Tag {
    final String value;

    StringTag(String value) { this.value = value; }

    @Override public byte m_7060_() { return 8; }
    @Override public Tag m_6426_() { return this; }
    @Override public void write(DataOutput out) throws IOException { out.writeUTF(value); }
    /**
     * Escapes only double quotes; Minecraft also escapes backslashes.
     */
    @Override public String toString() { return '"' + value.replace("\"", "\\\"") + '"'; }
    @Override public boolean equals(Object o) { return o instanceof StringTag s && s.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
}
