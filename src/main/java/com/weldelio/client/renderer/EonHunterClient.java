/*
 * Registers client-side renderers for the hunter, its clone and its head when the mod event bus
 * posts the renderer-registration event on the client. Each registration sits in its own try
 * block, so a null type or a throwing call skips only that entity and is swallowed silently. The
 * head type comes from the static field or, while that is still null, from the Forge entity
 * registry under EonHunterReg.RL_HEAD.
 */
package com.weldelio.client.renderer;

import com.weldelio.entity.EonHunterReg;
import com.weldelio.entity.FrenziedHunterHead;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class EonHunterClient {
    public static final String EONM284_CLIENT = "EONM284CLIENT";

    /**
     * Private constructor: the class only carries the static event handler.
     */
    private EonHunterClient() {}

    @SubscribeEvent
    public static void onRenders(EntityRenderersEvent.RegisterRenderers ev) {
        try { if (EonHunterReg.HUNTER != null) ev.registerEntityRenderer(EonHunterReg.HUNTER, FrenziedHunterRenderer::new); } catch (Throwable ig) {}
        try { if (EonHunterReg.CLONE != null) ev.registerEntityRenderer(EonHunterReg.CLONE, FrenziedHunterCloneRenderer::new); } catch (Throwable ig) {}
        try {
            EntityType<FrenziedHunterHead> h = EonHunterReg.HEAD;
            if (h == null) {
                // Fall back to the registry when the static field is not populated yet
                EntityType<?> raw = ForgeRegistries.ENTITY_TYPES.getValue(EonHunterReg.RL_HEAD);
                // Unchecked cast that assumes the registry entry under RL_HEAD is the head's
                // entity type.
                if (raw != null) h = (EntityType<FrenziedHunterHead>) raw;
            }
            if (h != null) ev.registerEntityRenderer(h, EonHunterInvisibleRenderer::new);
        } catch (Throwable ig) {}
    }
}
