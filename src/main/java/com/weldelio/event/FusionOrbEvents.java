/*
 * Intercepts attacks on a HushrotAcidOrb on the Forge bus. When the event has a non-null player,
 * the handler calls the orb's popByPlayer and cancels the attack event, so normal attack handling
 * does not continue.
 */
package com.weldelio.event;

import com.weldelio.entity.HushrotAcidOrb;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FusionOrbEvents {
    private FusionOrbEvents() {
    }

    @SubscribeEvent
    public static void onAttack259(AttackEntityEvent event) {
        if (!(event.getTarget() instanceof HushrotAcidOrb orb)) return;

        Player p = event.getEntity();
        if (p == null) return;

        orb.popByPlayer();
        event.setCanceled(true);
    }
    public static final String EONM259_ORBEVT = "EONM259ORBEVT";
}
