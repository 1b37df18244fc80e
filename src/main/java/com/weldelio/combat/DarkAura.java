package com.weldelio.combat;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 어둠의 아우라.
 *
 * 아우라를 가진 살아 있는 공허조를 LivingTickEvent 로 캐시해 두고, 다른 엔티티의 주변 밝기 보정을
 * {@link #lightDeltaFor} 로 계산한다. 반경 안의 아우라 중 가장 어두운(가장 작은) delta 를 쓴다.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DarkAura {
    private DarkAura() {}

    /** 아우라 보유 공허조 → 그 티어. WeakHashMap — 엔티티가 수거되면 자동 정리. */
    private static final Map<LivingEntity, VoidTier> SOURCES =
            new WeakHashMap<>();

    /**
     * Every living entity ticks through here. One that died or lost its aura tier is dropped on
     * its next tick, so the map tracks current aura holders.
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent ev) {
        LivingEntity le = ev.getEntity();
        if (le.m_9236_().m_5776_()) return;
        if (le instanceof VoidCreature vc && le.m_6084_() && vc.getVoidTier().hasAura()) {
            SOURCES.put(le, vc.getVoidTier());
        } else {
            SOURCES.remove(le);
        }
    }

    /**
     * 대상 엔티티의 주변 밝기 delta — 주위 아우라의 어둠(음수) 중 가장 강한 것.
     * 0 (아우라 없음) ~ 음수 (밝기 감소).
     */
    public static int lightDeltaFor(LivingEntity target) {
        if (target == null || target.m_9236_().m_5776_()) return 0;
        // best starts at 0, so a positive delta can never win. With no aura in range the result is
        // 0.
        int best = 0;
        for (var e : SOURCES.entrySet()) {
            LivingEntity src = e.getKey();
            // A dead source can stay in the map until it ticks again or is collected, so it is
            // skipped here.
            if (src == null || !src.m_6084_()) continue;
            if (src.m_9236_() != target.m_9236_()) continue;
            VoidTier t = e.getValue();
            double r = t.getAuraRadius();
            if (r <= 0.0) continue;
            // This compares against r * r, treating m_20280_ as a squared distance. For example, r
            // = 8 admits values up to 64.
            if (target.m_20280_(src) > r * r) continue;
            int d = t.getAuraLightDelta();
            if (d < best) best = d;  // 음수가 더 어둡다 → 더 작은 값이 best
        }
        return best;
    }
}
