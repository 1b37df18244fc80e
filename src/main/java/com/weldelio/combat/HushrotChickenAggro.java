/*
 * Cancels server-side target changes by non-void attackers onto hushrot chickens, chicks or eggs,
 * as received through the Forge event bus. Any living non-void, non-player bystander within 16
 * blocks cancels the change for every target kind; for chicken and chick targets, a live void
 * creature within 6 blocks that is not itself of the chicken family also cancels it. Each
 * cancellation stamps the current game time into the attacker's persistent data, so retargets
 * shortly afterwards are cancelled without running either scan.
 */
package com.weldelio.combat;

import com.weldelio.entity.HushrotChick;
import com.weldelio.entity.HushrotChicken;
import com.weldelio.entity.HushrotChickenEgg;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HushrotChickenAggro {
    private HushrotChickenAggro() {}
public static final String EONM724_CHICKENAGGRO = "EONM724CHICKENAGGRO"; private static final double OTHERS_RADIUS = 16.0D;
    private static final double VOID_NEAR_RADIUS = 6.0D;
    /**
     * Stamp stored under KEY_SKIP_TICK; e.g. stamped at tick 100, attempts at ticks 101 to 109 are
     * cancelled at once, while tick 110 runs the full checks again.
     */
    private static final String KEY_SKIP_TICK = "EonChickenAggroSkip"; private static final long SKIP_TICKS = 10L;
    private static boolean isChickenFamily(LivingEntity e) { return e instanceof HushrotChicken || e instanceof HushrotChick || e instanceof HushrotChickenEgg; }

    @SubscribeEvent public static void onChangeTarget724(LivingChangeTargetEvent ev) {
        LivingEntity target = ev.getNewTarget(); if (target == null) return;
        if (!(target instanceof HushrotChicken) && !(target instanceof HushrotChick) && !(target instanceof HushrotChickenEgg)) return;
        LivingEntity attacker = ev.getEntity(); if (attacker == null || attacker.m_9236_().m_5776_()) return;
        if (VoidCreature.isVoid(attacker)) return;
        // A stored value of 0 counts as no stamp, so attackers never cancelled before go straight
        // to the scans.
        long now = attacker.m_9236_().m_46467_(); long last = attacker.getPersistentData().m_128454_(KEY_SKIP_TICK);
        if (last != 0L && (now - last) < SKIP_TICKS) { ev.setCanceled(true); return; }
        boolean bird = target instanceof HushrotChicken || target instanceof HushrotChick;
        java.util.List<LivingEntity> others = attacker.m_9236_().m_6443_(LivingEntity.class, attacker.m_20191_().m_82400_(OTHERS_RADIUS),
            e -> e != attacker && e != target && e.m_6084_()
                 && !VoidCreature.isVoid(e)
                 && !(e instanceof Player));
        // Bystanders alone decide this case, so egg targets are also refused when anyone else is
        // within range.
        if (!others.isEmpty()) { markSkip(attacker, now); ev.setCanceled(true); return; }
        // Egg targets are kept; chicken and chick targets are dropped while a void creature is near.
        if (!bird) return;
        List<LivingEntity> voids = attacker.m_9236_().m_6443_(LivingEntity.class, attacker.m_20191_().m_82400_(VOID_NEAR_RADIUS),
            e -> e != attacker && e != target && e.m_6084_() && !e.m_213877_() && VoidCreature.isVoid(e) && !isChickenFamily(e));
        // Void creatures of the chicken family are excluded above, so a void chicken nearby does
        // not trigger this cancel.
        if (!voids.isEmpty()) { markSkip(attacker, now); ev.setCanceled(true); }
    }
    /**
     * Overwrites any earlier stamp, so the skip window restarts from the latest cancellation.
     */
    private static void markSkip(LivingEntity attacker, long now) { attacker.getPersistentData().m_128356_(KEY_SKIP_TICK, now); }
}
