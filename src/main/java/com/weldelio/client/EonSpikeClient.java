/*
 * Client setup for the spike content. It gives the standing spike block the render layer from
 * RenderType.m_110463_() and binds EonSpikeFallingRenderer to the falling spike entity type. Both
 * targets are fetched from EonSpikeContent and skipped when they are null.
 */
package com.weldelio.client;

import com.weldelio.block.JiranSpikeBlock;
import com.weldelio.client.renderer.EonSpikeFallingRenderer;
import com.weldelio.entity.EonSpikeFallingEntity;
import com.weldelio.registry.EonSpikeContent;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * 吉兰之刺客户端事件总线订阅
 *
 * <p>负责在客户端注册 {@link EonSpikeFallingEntity} 的渲染器
 * 以及配置常驻刺方块的渲染层（CUTOUT）。</p>
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class EonSpikeClient {

    private EonSpikeClient() {
        // NO-OP
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        JiranSpikeBlock b = EonSpikeContent.spikeBlock();
        // A null block means the spike block is unavailable, and then the render layer is left
        // unchanged.
        if (b != null) {
            // Unlike DreamstillClientSetup, the layer is set directly inside the setup event
            // rather than through enqueueWork.
            ItemBlockRenderTypes.setRenderLayer(b, RenderType.m_110463_());
        }
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        EntityType<EonSpikeFallingEntity> t = EonSpikeContent.eonFallingType();
        // A null type skips registration, leaving the falling spike without a renderer from this
        // class.
        if (t != null) {
            event.registerEntityRenderer(t, EonSpikeFallingRenderer::new);
        }
    }
}
