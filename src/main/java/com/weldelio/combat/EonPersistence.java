package com.weldelio.combat;

import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * [EONM708PERSIST] Void creatures of tier {@link VoidTier#ASCENDED} or higher are made
 * persistent when they join a level, so they do not despawn. Other mobs are untouched.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EonPersistence {

    /** Marker: persistence for void-tiered mobs. */
    public static final String EONM708PERSIST = "EONM708PERSIST";

    private EonPersistence() {}

    /** On join, mark any ASCENDED+ void mob persistent. */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (!(mob instanceof VoidCreature vc)) return;
        VoidTier tier = vc.getVoidTier();
        // A null tier counts as below ASCENDED and the mob is left alone.
        if (tier == null || !tier.atLeast(VoidTier.ASCENDED)) return;
        // Skipping mobs that are already persistent makes a repeated join a no-op.
        if (mob.m_21532_()) return; // already persistent
        mob.m_21530_();             // mark persistent
    }
}
