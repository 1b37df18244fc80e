// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.LookControl: does nothing.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    public LookControl(Mob mob) {}

    public void m_24946_(double x, double y, double z) {}

    public void m_24960_(Entity entity, float maxYaw, float maxPitch) {}
}
