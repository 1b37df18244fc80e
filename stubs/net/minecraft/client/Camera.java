// Stand-in for Minecraft's net.minecraft.client.Camera.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    /**
     * Position, rotation and entity never change and the fog type is always NONE here, while
     * Minecraft's camera follows its entity each frame.
     */
    private Vec3 position = Vec3.f_82478_;
    private final Quaternionf rotation = new Quaternionf();
    private Entity entity;

    public Vec3 m_90583_() { return position; }
    public Entity m_90592_() { return entity; }
    public FogType m_167685_() { return FogType.NONE; }
    public Quaternionf m_253121_() { return rotation; }
}
