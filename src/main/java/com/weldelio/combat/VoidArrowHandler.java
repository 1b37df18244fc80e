/*
 * Handles projectile impacts on the Forge bus, but only for arrows whose persistent data has the
 * flag set true. A hit on a void creature cancels the impact. A hit on any other living entity
 * that passes the level check zeroes a field and applies level 1 void infection for 200 ticks.
 */
package com.weldelio.combat;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 虚无之箭：
 * 1) 带 persistentData.EonVoidArrow 标记的箭命中生物时施加虚无感染
 * 2) 命中虚无生物时取消该次命中
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VoidArrowHandler {

    public static final String ARROW_FLAG = "EonVoidArrow";
    /**
     * 20 ticks times 10 gives 200 ticks.
     */
    private static final int INFECTION_TICKS = 20 * 10;

    private VoidArrowHandler() {}

    @SubscribeEvent
    public static void onImpact(ProjectileImpactEvent event) {
        if (!(event.getProjectile() instanceof AbstractArrow arrow)) {
            return;
        }
        // A missing flag reads as false, so unmarked arrows are ignored.
        if (!arrow.getPersistentData().m_128471_(ARROW_FLAG)) {
            return;
        }

        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)) {
            return;
        }
        if (!(hit.m_82443_() instanceof LivingEntity living)) {
            return;
        }

        // 同族保护：虚无同类免疫虚无箭
        if (living instanceof VoidCreature) {
            event.setCanceled(true);
            return;
        }

        if (living.m_9236_().m_5776_()) {
            return;
        }

        // 清除无敌时间并施加虚无感染
        living.f_19802_ = 0;
        VoidInfection.apply(living, 1, INFECTION_TICKS);
    }
}
