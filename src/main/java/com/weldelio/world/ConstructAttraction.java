package com.weldelio.world;

import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidTier;
import com.weldelio.entity.Cystoid;
import com.weldelio.entity.CytokinesisStalk;
import com.weldelio.entity.ai.WanderTowardStalkGoal;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Void creatures below ASCENDED are drawn toward planted Cytokinesis Stalks.
 * Creatures already at ASCENDED or above are not affected.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ConstructAttraction {

    private ConstructAttraction() {}

    /**
     * When a void creature joins the world, inject a WanderTowardStalkGoal so
     * it gravitates toward Cytokinesis Stalks. Vanilla mobs are left alone.
     */
    @SubscribeEvent
    public static void onJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof Mob mob)) return;

        // Skip Cystoids and stalks.
        if (mob instanceof Cystoid) return;
        // Stalks and Cystoids never get the goal, even when they are void creatures.
        if (mob instanceof CytokinesisStalk) return;

        // Only void creatures below ASCENDED.
        if (mob instanceof VoidCreature vc) {
            VoidTier tier = vc.getVoidTier();
            // A null tier also leaves the mob unchanged.
            if (tier == null || tier.atLeast(VoidTier.ASCENDED)) return;

            // Don't double-add if already has this goal.
            for (WrappedGoal wg : mob.f_21345_.m_148105_()) {
                if (wg.m_26015_() instanceof WanderTowardStalkGoal) return;
            }

            mob.f_21345_.m_25352_(7, new WanderTowardStalkGoal(mob));
        }
    }
}
