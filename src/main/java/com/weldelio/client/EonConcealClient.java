/*
 * Cancels the rendering of concealed living entities for the local viewer. onRenderLivingPre asks
 * hideFromLocal about each entity before it is drawn. hideFromLocal first runs cheap guards, then
 * reads the ConcealmentEffect instance and compares the viewer's distance value with the effect's
 * visible radius.
 */
package com.weldelio.client;

import com.weldelio.effect.ConcealmentEffect;

import net.minecraft.client.Minecraft;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 消失（隐身）的本地渲染过滤。
 *
 * <p>本类仅在客户端对“本地玩家视角”进行视觉裁剪：当观察者处于 {@code visibleRadius} 范围外时，不渲染该隐身实体。</p>
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EonConcealClient {
    private EonConcealClient() {}

    /** 是否应对本地玩家视角隐藏该实体。 */
    public static boolean hideFromLocal(Entity entity) {
        if (entity == null) return false;

        Minecraft mc = Minecraft.m_91087_();
        // Entities whose level is not the client's current level are never hidden, and neither is
        // anything while no local player exists.
        if (mc == null || mc.f_91074_ == null || entity.m_9236_() != mc.f_91073_) return false;

        // 不隐藏自己，避免第一视角/渲染自身时出现诡异空洞。
        if (mc.f_91074_ == entity) return false;

        // 创造/旁观：不做裁剪（保持体验一致）。
        if (mc.f_91074_.m_7500_() || mc.f_91074_.m_5833_()) return false;

        if (!(entity instanceof LivingEntity living)) return false;

        MobEffectInstance inst = ConcealmentEffect.getInstance(living);
        if (inst == null) return false;

        // The comparison is strict. With a radius of 8.0, an entity whose m_20270_ value is
        // exactly 8.0 is still drawn, while one at 8.1 is hidden.
        double r = ConcealmentEffect.visibleRadius(inst.m_19564_());
        return mc.f_91074_.m_20270_(living) > r;
    }

    @SubscribeEvent
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        if (event == null) return;
        if (hideFromLocal(event.getEntity())) {
            // Cancelling skips the draw for this frame only, and the test reruns every frame, so
            // the entity reappears as soon as the viewer comes within range.
            event.setCanceled(true);
        }
    }
}
