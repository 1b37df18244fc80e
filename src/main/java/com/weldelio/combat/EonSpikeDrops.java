/*
 * On a server-side death, gives a void creature extra drops whose counts depend on its void tier,
 * and spawns them as item stacks at the body. Hushrot chicks and eggs, creatures with no tier, and
 * tiers other than BASIC, LOW and ASCENDED drop nothing extra.
 */
package com.weldelio.combat;

import com.weldelio.entity.HushrotChick;
import com.weldelio.entity.HushrotChickenEgg;
import com.weldelio.entity.JiranHunterSkeleton;
import com.weldelio.entity.JiranSkeleton;
import com.weldelio.registry.EonSpikeContent;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EonSpikeDrops {
    public static final String EON_C56_TAG = "EONC177JARTAG";

    private EonSpikeDrops() {}

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity le = event.getEntity();
        // Drops are rolled only on the server side, so they are not spawned twice.
        if (le == null || le.m_9236_().m_5776_()) return;
        if (!(le instanceof VoidCreature vc)) return;

        // Hushrot: no void drops
        if (le instanceof HushrotChick || le instanceof HushrotChickenEgg) return;

        VoidTier tier = vc.getVoidTier();
        if (tier == null) return;

        RandomSource r = le.m_217043_();
        int viscera = 0;
        int tentacle = 0;

        // Each nextInt(2) roll gives 0 or 1. BASIC gives 0 or 1 viscera. LOW gives 1 or 2 viscera
        // and 0 or 1 tentacle. ASCENDED gives 2 or 3 viscera and 1 or 2 tentacles.
        if (tier == VoidTier.BASIC) {
            viscera = r.m_188503_(2);
        } else if (tier == VoidTier.LOW) {
            viscera = 1 + r.m_188503_(2);
            tentacle = r.m_188503_(2);
            // A LOW Jiran skeleton keeps its tentacle roll but loses its viscera.
            if (le instanceof JiranSkeleton) viscera = 0;
        } else if (tier == VoidTier.ASCENDED) {
            viscera = 2 + r.m_188503_(2);
            tentacle = 1 + r.m_188503_(2);
            if (le instanceof JiranHunterSkeleton) viscera = 0;
        } else {
            return;
        }

        // Zero counts are skipped, and so is an item that EonSpikeContent returns as null, so no
        // empty or broken stack is spawned.
        if (viscera > 0) {
            Item it = EonSpikeContent.visceraItem();
            if (it != null) le.m_19983_(new ItemStack(it, viscera));
        }
        if (tentacle > 0) {
            Item it = EonSpikeContent.cutTentacleItem();
            if (it != null) le.m_19983_(new ItemStack(it, tentacle));
        }
    }
}
