// Stand-in for Minecraft's net.minecraft.world.entity.ai.sensing.Sensing: no occlusion is modelled, so every target is seen.
package net.minecraft.world.entity.ai.sensing;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class Sensing {
    private final Mob mob;

    public Sensing(Mob mob) { this.mob = mob; }

    public boolean m_148306_(Entity target) { return target != null && target.m_9236_() == mob.m_9236_(); }
}
