// Stand-in for Minecraft's net.minecraft.world.entity.NeutralMob.
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;

/**
 * Declares only three of the real interface's methods and none of its default ones.
 */
public interface NeutralMob {
    void m_7870_(int ticks);
    @Nullable UUID m_6120_();
    void m_6925_(@Nullable UUID target);
}
