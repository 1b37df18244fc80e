// Stand-in for Minecraft's net.minecraft.world.level.entity.LevelEntityGetter: a snapshot of a level's entities.
package net.minecraft.world.level.entity;

import java.util.List;

public class LevelEntityGetter<T> {
    private final List<T> all;

    public LevelEntityGetter(List<T> all) { this.all = all; }

    public Iterable<T> m_142273_() { return all; }
}
