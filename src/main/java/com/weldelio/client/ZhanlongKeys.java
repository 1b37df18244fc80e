package com.weldelio.client;

import com.weldelio.item.ZhanlongArmorItem;
import com.weldelio.network.ModNetwork;
import com.weldelio.network.ZhanlongFlightRequestPacket;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side key mapping + the tick poller that sends the flight request.
 * Bound to bus = MOD for registration; the tick poller is on bus = FORGE in the same class
 * via a second @EventBusSubscriber on the Poller inner class.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ZhanlongKeys {

    // Default key code 67 is C.
    public static final KeyMapping ARMOR_SKILL = new KeyMapping(
            "key.echo_of_nothingness.armor_skill",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            67,
            "key.categories.echo_of_nothingness");

    private ZhanlongKeys() {}

    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        event.register(ARMOR_SKILL);
    }

    @Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class Poller {
        private Poller() {}

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent ev) {
            // Only the END phase passes, so the key is polled once per tick instead of at both
            // phases.
            if (ev.phase != TickEvent.Phase.END) return;
            var mc = Minecraft.m_91087_();
            // With no local player there is nobody to check armor on, so return before the key
            // mapping is polled.
            if (mc.f_91074_ == null) return;
            // Repeats as long as the call returns true, so each true result with a full set sends
            // its own packet.
            while (ARMOR_SKILL.m_90859_()) {
                // Only request flight when all four worn pieces have their passive on.
                var player = mc.f_91074_;
                boolean full = wearingFullSet(player);
                // continue rather than return keeps the loop going until the call reports false.
                if (!full) continue;
                ModNetwork.CHANNEL.sendToServer(new ZhanlongFlightRequestPacket());
            }
        }

        /**
         * True only when passiveOn holds for all four armor slots; the first slot that fails ends
         * the check.
         */
        private static boolean wearingFullSet(LocalPlayer player) {
            for (var slot : new EquipmentSlot[]{
                    EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                    EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                ItemStack s = player.m_6844_(slot);
                if (!ZhanlongArmorItem.passiveOn(s)) return false;
            }
            return true;
        }
    }
}
