// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.AttachFace.
package net.minecraft.world.level.block.state.properties;

public enum AttachFace implements net.minecraft.util.StringRepresentable {
    FLOOR, WALL, CEILING;
    public String m_7912_() { return name().toLowerCase(); }
}
