// Stand-in for Minecraft's net.minecraft.world.phys.Vec3.
package net.minecraft.world.phys;

import net.minecraft.core.Vec3i;

public class Vec3 {
    public static final Vec3 f_82478_ = new Vec3(0, 0, 0);
    public final double x, y, z;
    public final double f_82479_, f_82480_, f_82481_;

    public Vec3(double x, double y, double z) {
        this.x = f_82479_ = x; this.y = f_82480_ = y; this.z = f_82481_ = z;
    }

    public static Vec3 m_82512_(Vec3i p) { return new Vec3(p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5); }

    public static Vec3 m_82498_(float pitch, float yaw) {
        // Exact Math trig here and in yRot, where Minecraft uses table-based sine, so results can
        // differ slightly.
        float cy = (float) Math.cos(-yaw * 0.017453292F - Math.PI), sy = (float) Math.sin(-yaw * 0.017453292F - Math.PI);
        float cp = (float) -Math.cos(-pitch * 0.017453292F), sp = (float) Math.sin(-pitch * 0.017453292F);
        return new Vec3(sy * cp, sp, cy * cp);
    }

    public Vec3 m_82549_(Vec3 o) { return new Vec3(x + o.x, y + o.y, z + o.z); }
    public Vec3 add(Vec3 o) { return m_82549_(o); }
    public Vec3 m_82520_(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }
    public Vec3 m_82492_(double dx, double dy, double dz) { return m_82520_(-dx, -dy, -dz); }
    public Vec3 m_82546_(Vec3 o) { return new Vec3(x - o.x, y - o.y, z - o.z); }
    public Vec3 m_82490_(double f) { return new Vec3(x * f, y * f, z * f); }
    public Vec3 scale(double f) { return m_82490_(f); }
    public double m_82526_(Vec3 o) { return x * o.x + y * o.y + z * o.z; }
    public double dot(Vec3 o) { return m_82526_(o); }
    public Vec3 m_82537_(Vec3 o) { return new Vec3(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x); }
    public double m_82556_() { return x * x + y * y + z * z; }
    public double lengthSqr() { return m_82556_(); }
    public double m_165925_() { return x * x + z * z; }
    public double m_82553_() { return Math.sqrt(m_82556_()); }
    public double length() { return m_82553_(); }
    public Vec3 m_82541_() { double l = m_82553_(); return l < 1.0E-4 ? f_82478_ : new Vec3(x / l, y / l, z / l); }
    public Vec3 normalize() { return m_82541_(); }
    public double m_82557_(Vec3 o) { double a = o.x - x, b = o.y - y, c = o.z - z; return a * a + b * b + c * c; }
    public double m_82554_(Vec3 o) { return Math.sqrt(m_82557_(o)); }
    public Vec3 m_165921_(Vec3 to, double d) { return new Vec3(x + (to.x - x) * d, y + (to.y - y) * d, z + (to.z - z) * d); }

    public Vec3 yRot(float a) {
        double c = Math.cos(a), s = Math.sin(a);
        return new Vec3(x * c + z * s, y, z * c - x * s);
    }

    /**
     * Uses ==, so 0.0 equals -0.0 and NaN never equals itself; Minecraft compares with
     * Double.compare, which gives the opposite for both.
     */
    @Override public boolean equals(Object o) { return o instanceof Vec3 v && v.x == x && v.y == y && v.z == z; }
    @Override public int hashCode() { return Double.hashCode(x) * 961 + Double.hashCode(y) * 31 + Double.hashCode(z); }
    @Override public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}
