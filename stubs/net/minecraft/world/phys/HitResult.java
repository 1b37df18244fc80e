// Stand-in for Minecraft's net.minecraft.world.phys.HitResult.
package net.minecraft.world.phys;

public abstract class HitResult {
    private final Vec3 location;

    protected HitResult(Vec3 location) { this.location = location; }

    public Vec3 m_82450_() { return location; }
    public Vec3 getLocation() { return m_82450_(); }
    public abstract Type m_6662_();
    public Type getType() { return m_6662_(); }

    public enum Type { MISS, BLOCK, ENTITY }
}
