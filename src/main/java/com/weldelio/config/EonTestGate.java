/*
 * Keeps test mobs out of the world while the test switch is off. Joins are cancelled by registry
 * name, while ticks remove existing mobs by class, so the two checks can catch different entities.
 * Both handlers return at once when the switch is on.
 */
package com.weldelio.config;

import com.weldelio.entity.LostOne;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 测试内容关闭时：取消测试怪实体加入世界，并在 tick 中清理已存在的测试怪。
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EonTestGate {

    private EonTestGate() {}

    public static final String EON_C156_SEAL_GATE = "EONC177SEAL";

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent eonEvt) {
        // The first call here may trigger the one-time config file read.
        if (EonTestConfig.enabled()) return;
        if (eonIsEonTest(eonEvt.getEntity())) {
            eonEvt.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onTick(LivingEvent.LivingTickEvent eonEvt) {
        if (EonTestConfig.enabled()) return;
        LivingEntity eonE156 = eonEvt.getEntity();
        // Matches on the LostOne class rather than the registry name, and skips client-side levels
        // so removal happens on the server.
        if (eonE156 instanceof LostOne
                && !eonE156.m_9236_().m_5776_()) {
            eonE156.m_146870_();
        }
    }

    // 本模组命名空间下路径含 "lost" 的实体类型视为测试怪
    private static boolean eonIsEonTest(Entity eonE) {
        if (eonE == null) return false;
        // A type with no registry key is never treated as test content.
        ResourceLocation eonRl = ForgeRegistries.ENTITY_TYPES.getKey(eonE.m_6095_());
        if (eonRl == null) return false;
        // Example: "echo_of_nothingness:lost_one" matches, while "minecraft:lost" fails this
        // namespace check.
        if (!"echo_of_nothingness".equals(eonRl.m_135827_())) return false;
        String eonP = eonRl.m_135815_();
        return eonP != null && eonP.contains("lost");
    }
}
