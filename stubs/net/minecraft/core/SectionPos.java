// Stand-in for Minecraft's net.minecraft.core.SectionPos.
package net.minecraft.core;

public class SectionPos extends Vec3i {
    private SectionPos(int x, int y, int z) { super(x, y, z); }

    // The packed section of a block position (coordinates shifted down by 4).
    public static long m_175568_(BlockPos p) {
        int x = p.m_123341_() >> 4, y = p.m_123342_() >> 4, z = p.m_123343_() >> 4;
        return ((long) x & 0x3FFFFFL) << 42 | ((long) y & 0xFFFFFL) | ((long) z & 0x3FFFFFL) << 20;
    }
}
