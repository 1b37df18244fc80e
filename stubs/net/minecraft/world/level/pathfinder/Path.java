// Stand-in for Minecraft's net.minecraft.world.level.pathfinder.Path: no pathfinding here, so a path never reaches.
package net.minecraft.world.level.pathfinder;

public class Path {
    public boolean m_77403_() { return false; }
}
