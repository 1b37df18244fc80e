// Stand-in for Minecraft's net.minecraft.world.level.entity.EntityTypeTest.
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
    T m_141992_(B value);

    static <B, T extends B> EntityTypeTest<B, T> m_156916_(Class<T> type) { return b -> type.isInstance(b) ? type.cast(b) : null; }
}
