/*
 * Hooks the Void Fang into client rendering on the mod event bus: it registers an entity renderer
 * for the arrow type and two item model properties, "pulling" and "pull", for a bow-style draw
 * animation. Both properties delegate to VoidFangVisualClient, which keeps the local player's draw
 * progress in static state updated each client tick, so the model overrides read live values at
 * render time.
 */
package com.weldelio.client;

import com.weldelio.client.renderer.VoidFangArrowRenderer;
import com.weldelio.registry.ModEntities;
import com.weldelio.registry.ModItems;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class VoidFangClient {
   private VoidFangClient() {
   }

   @SubscribeEvent
   public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
      // A null holder skips registration instead of throwing, and the arrow then has no renderer.
      if (ModEntities.VOID_FANG_ARROW != null) {
         event.registerEntityRenderer(ModEntities.VOID_FANG_ARROW.get(), VoidFangArrowRenderer::new);
      }
   }

   @SubscribeEvent
   public static void onClientSetup(FMLClientSetupEvent event) {
      // enqueueWork runs the lambda on the main thread after the parallel setup phase, where
      // ItemProperties registration is normally done.
      event.enqueueWork(
              () -> {
                 ItemProperties.register(ModItems.VOID_FANG.get(), new ResourceLocation("pulling"), (stack, level, entity, seed) -> {
                    // A 0/1 flag that is 1.0 only while isHeld matches this exact stack against
                    // the entity.
                    return VoidFangVisualClient.isHeld(stack, entity) ? 1.0F : 0.0F;
                 });
                 ItemProperties.register(ModItems.VOID_FANG.get(), new ResourceLocation("pull"), (stack, level, entity, seed) -> {
                    // Yields a 0..1 draw fraction: the locally tracked value for the client
                    // player, or VoidFangItem.pullProperty for any other entity.
                    return VoidFangVisualClient.pull(stack, entity);
                 });
              }
      );
   }
}
