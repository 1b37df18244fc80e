/*
 * Intercepts main-hand attack and scepter-use key presses on the client. When the view ray hits a
 * phantom tracked in PhantomClientState, it cancels the vanilla action and sends a
 * PhantomAttackPacket to the server. Reach is 4.5 for attacks and 5.5 for the scepter, cut down to
 * the distance of whatever the crosshair already targets.
 */
package com.weldelio.client;

import com.weldelio.item.AnnihilationScepterItem;
import com.weldelio.network.ModNetwork;
import com.weldelio.network.PhantomAttackPacket;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PhantomAttackClient {

    private PhantomAttackClient() {}

    @SubscribeEvent
    public static void onInteraction(InputEvent.InteractionKeyMappingTriggered ev) {
        Minecraft mc = Minecraft.m_91087_();
        // Returns without acting while a screen is open, when the player or level is absent, or
        // when m_5833_ reports true, leaving vanilla handling in place.
        if (mc.f_91074_ == null || mc.f_91074_.m_5833_() || mc.f_91080_ != null || mc.f_91073_ == null) return;
        // With no tracked phantoms there is nothing to pick, so the vanilla action proceeds
        // untouched.
        if (PhantomClientState.all().isEmpty()) return;
        if (ev.getHand() != InteractionHand.MAIN_HAND) return;

        // Scepter mode needs a use-item press with an AnnihilationScepterItem in the main hand;
        // otherwise only attack presses go on.
        boolean scepter = ev.isUseItem()
                && mc.f_91074_.m_21205_().m_41720_() instanceof AnnihilationScepterItem;

        if (!ev.isAttack() && !scepter) return;

        Vec3 eye = mc.f_91074_.m_146892_();
        double reach = scepter ? 5.5D : 4.5D;

        // 不能命中挡在方块后面的 phantom
        if (mc.f_91077_ != null && mc.f_91077_.m_6662_() != HitResult.Type.MISS) {
            // Example: scepter reach 5.5 with a block hit 3.2 away gives reach 3.2, so a phantom
            // farther behind that block cannot be picked.
            reach = Math.min(reach, mc.f_91077_.m_82450_().m_82554_(eye));
        }

        UUID id = PhantomClientState.pick(eye, mc.f_91074_.m_20154_(), reach);
        if (id == null) return;

        // 命中 phantom：吞掉事件 + 通知服务端对 phantom 出手
        ev.setCanceled(true);

        if (scepter && mc.f_91074_.m_36335_().m_41519_(mc.f_91074_.m_21205_().m_41720_())) {
            // 冷却中：不发包；本地已吞事件不会旁打空气
            return;
        }

        // The packet carries only the picked phantom's id and the scepter flag, not the reach or
        // the hit point.
        ModNetwork.CHANNEL.sendToServer(new PhantomAttackPacket(id, scepter));
    }
}
