/*
 * Binds PupilPipeBeamRenderer as the block entity renderer for the type held by
 * ModBlocks.PUPIL_PIPE_BE during client renderer registration.
 */
package com.weldelio.client;

import com.weldelio.client.renderer.PupilPipeBeamRenderer;
import com.weldelio.registry.ModBlocks;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class EonBlockEntityRenderers {

    private EonBlockEntityRenderers() {
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers ev) {
        // The cast to the raw BlockEntityType lets the constructor reference match whatever
        // generic type get() declares. There is no null guard, so the registry object must already
        // be filled when this runs.
        ev.registerBlockEntityRenderer((net.minecraft.world.level.block.entity.BlockEntityType) ModBlocks.PUPIL_PIPE_BE.get(), PupilPipeBeamRenderer::new);
    }
}
