// Stand-in for Minecraft's net.minecraft.world.entity.projectile.WitherSkull.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class WitherSkull extends AbstractHurtingProjectile {
    private boolean dangerous;

    public WitherSkull(EntityType<? extends WitherSkull> type, Level level) { super(type, level); }

    public boolean m_37635_() { return dangerous; }

    /**
     * Dangerous skulls keep 0.95 drag; Minecraft uses 0.73.
     */
    public void m_37629_(boolean dangerous) { this.dangerous = dangerous; }
}
