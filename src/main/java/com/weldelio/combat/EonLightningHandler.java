/*
 * Redirects a server-side lightning bolt that has no cause onto the nearest live, uncharged
 * JiranCreeper or GiantJiranCreeper as the bolt joins the level. Candidates come from the bolt's
 * box grown by ROD_RANGE, and the squared-distance test then limits picks to ROD_RANGE blocks. The
 * bolt is moved to the chosen creeper's position, and the first 12 redirects are logged.
 */
package com.weldelio.combat;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 服务端雷电入世时，若它没有触发者，就把它移到 {@link #ROD_RANGE} 格内
 * 最近的存活且未充能的 {@link com.weldelio.entity.JiranCreeper} 或
 * {@link com.weldelio.entity.GiantJiranCreeper} 脚下。
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EonLightningHandler {

    public static final String EON_C115_TAG = "EONC177LIGHT";
    public static final double ROD_RANGE = 64.0D;

    private EonLightningHandler() {}

    @SubscribeEvent
    public static void onJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        Entity joined = event.getEntity();
        if (!(joined instanceof LightningBolt)) return;

        LightningBolt bolt = (LightningBolt) joined;
        if (bolt.m_147158_() != null) return;

        LivingEntity pick = null;
        // Starting at 64² = 4096 requires a candidate within 64 blocks. Because the test is <=, a
        // later candidate at equal distance wins, so giants, scanned second, win ties.
        double bestDistSq = ROD_RANGE * ROD_RANGE;
        java.util.List<com.weldelio.entity.JiranCreeper> creepers =
                joined.m_9236_().m_45976_(
                        com.weldelio.entity.JiranCreeper.class,
                        joined.m_20191_().m_82400_(ROD_RANGE));
        for (com.weldelio.entity.JiranCreeper jcCreeper : creepers) {
            if (!jcCreeper.m_6084_() || jcCreeper.eonCharged()) continue;
            double distSq = jcCreeper.m_20280_(bolt);
            if (distSq <= bestDistSq) { bestDistSq = distSq; pick = jcCreeper; }
        }
        java.util.List<com.weldelio.entity.GiantJiranCreeper> giants =
                joined.m_9236_().m_45976_(
                        com.weldelio.entity.GiantJiranCreeper.class,
                        joined.m_20191_().m_82400_(ROD_RANGE));
        for (com.weldelio.entity.GiantJiranCreeper jcGiant : giants) {
            if (!jcGiant.m_6084_() || jcGiant.eonCharged()) continue;
            double distSq = jcGiant.m_20280_(bolt);
            if (distSq <= bestDistSq) { bestDistSq = distSq; pick = jcGiant; }
        }
        if (pick == null) return;

        bolt.m_6027_(pick.m_20185_(), pick.m_20186_(), pick.m_20189_());

        // 只记前 12 次。
        if (EonLightningHandler.logCount < 12) {
            EonLightningHandler.logCount++;
            com.weldelio.util.EonLog.debug("EonLightningHandler", "[EoN-C115] lightning attracted -> " + pick.m_6095_());
        }
    }

    /**
     * Counter for the debug log cap. It is read and incremented only in onJoinLevel.
     */
    private static int logCount = 0;
}
