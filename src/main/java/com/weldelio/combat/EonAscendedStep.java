/*
 * When a living entity joins a level on the server, raises its step-height addition attribute base
 * to 2.0 if it is a void creature whose tier is at least ASCENDED. onJoin does the filtering and
 * applyStep2 does the change.
 */
package com.weldelio.combat;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * ASCENDED 阶虚空生物步高抬到 2.0。
 *
 * <p>实体加入世界时（服务端）检查阶级，ASCENDED 及以上才处理。
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EonAscendedStep {

    /** 代码定位标识 */
    public static final String EON_C48_TAG = "EONC177JARTAG";

    private EonAscendedStep() {}

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof LivingEntity le)) return;
        if (!(le instanceof VoidCreature vc)) return;
        VoidTier t = vc.getVoidTier();
        if (t == null || !t.atLeast(VoidTier.ASCENDED)) return;
        applyStep2(le);
    }

    /**
     * 把步高附加属性的基础值抬到至少 2.0；幂等。
     */
    public static void applyStep2(LivingEntity le) {
        AttributeInstance step = le.m_21051_(ForgeMod.STEP_HEIGHT_ADDITION.get());
        if (step == null) return;
        // 仅当当前基础值不够时才补抬
        if (step.m_22115_() < 2.0D) {
            step.m_22100_(2.0D);
        }
    }
}
