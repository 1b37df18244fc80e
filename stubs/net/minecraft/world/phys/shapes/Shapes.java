// Stand-in for Minecraft's net.minecraft.world.phys.shapes.Shapes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = of(List.of());
    private static final VoxelShape BLOCK = of(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    static VoxelShape of(List<AABB> boxes) { return new VoxelShape(boxes) {}; }

    public static VoxelShape m_83040_() { return EMPTY; }
    public static VoxelShape m_83144_() { return BLOCK; }
    public static VoxelShape m_83048_(double x0, double y0, double z0, double x1, double y1, double z1) { return of(List.of(new AABB(x0, y0, z0, x1, y1, z1))); }

    /**
     * Unlike Minecraft's Shapes.or, which merges the inputs into one optimized shape, this stub
     * only concatenates the box lists.
     */
    public static VoxelShape m_83124_(VoxelShape first, VoxelShape... rest) {
        List<AABB> all = new ArrayList<>(first.boxes);
        for (VoxelShape s : rest) all.addAll(s.boxes);
        return of(all);
    }
}
