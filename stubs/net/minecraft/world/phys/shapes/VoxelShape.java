// Stand-in for Minecraft's net.minecraft.world.phys.shapes.VoxelShape: a list of boxes.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public abstract class VoxelShape {
    final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = boxes; }

    public boolean m_83281_() { return boxes.isEmpty(); }
    public boolean isEmpty() { return m_83281_(); }

    public VoxelShape m_83216_(double dx, double dy, double dz) { return Shapes.of(boxes.stream().map(b -> b.m_82386_(dx, dy, dz)).toList()); }

    public double m_83297_(Direction.Axis axis) {
        double max = Double.NEGATIVE_INFINITY;
        for (AABB b : boxes) max = Math.max(max, axis == Direction.Axis.X ? b.f_82291_ : axis == Direction.Axis.Y ? b.f_82292_ : b.f_82293_);
        return boxes.isEmpty() ? Double.NEGATIVE_INFINITY : max;
    }
}
