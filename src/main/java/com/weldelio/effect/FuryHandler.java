/*
 * Listens on the Forge event bus and turns the level and multiplier reported by FuryBuff into
 * three effects: hurt damage is multiplied for a living attacker, bow draws lose ticks through a
 * per-entity accumulator, and every tenth tick fixed-UUID attribute modifiers are added or removed
 * to match the level. The only state the handlers share is the accumulator map, and each handler
 * asks FuryBuff afresh.
 */
package com.weldelio.effect;

import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Applies 激怒: scales damage dealt by {@link FuryBuff#dmgMul}, shortens bow draw,
 * and adds +15% movement speed (and +15% attack speed for players) per level.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FuryHandler {

    public static final String EON_C184_FURYC = "EONC177FURYC";

    private FuryHandler() {
    }

    private static final UUID EON_SPD = UUID.fromString("f176a000-0001-0001-0001-000000000176");
    private static final UUID EON_ASP = UUID.fromString("f176a000-0002-0002-0002-000000000176");
    /**
     * Weak keys let an entry go once its entity is no longer referenced. The stored value is the
     * leftover below 10, and it carries into the next tick, even across separate draws.
     */
    private static final WeakHashMap<LivingEntity, Integer> EON_BOW = new WeakHashMap<>();

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent ev) {
        Entity src = ev.getSource().m_7639_();
        if (!(src instanceof LivingEntity le)) {
            return;
        }
        float m = FuryBuff.dmgMul(le);
        // Multipliers of 1 or less are ignored, so this path never lowers damage; m = 1.3 turns a
        // 10-point hit into 13.
        if (m > 1F) {
            ev.setAmount(ev.getAmount() * m);
        }
    }

    @SubscribeEvent
    public static void onUseTick(LivingEntityUseItemEvent.Tick ev) {
        LivingEntity le = ev.getEntity();
        int lv = FuryBuff.levelOf(le);
        if (lv <= 0) {
            return;
        }
        if (!(ev.getItem().m_41720_() instanceof BowItem)) {
            return;
        }
        // accumulate level per tick; every 10 points skips one tick of the draw
        int eo = EON_BOW.getOrDefault(le, 0);
        eo += lv;
        // Example at level 3: the sum runs 3, 6, 9, 12, so the fourth tick removes one draw tick
        // and keeps 2; level 25 removes two ticks at once and keeps 5.
        while (eo >= 10) {
            eo -= 10;
            int d = ev.getDuration();
            // The duration is never pushed below 1.
            if (d > 1) {
                ev.setDuration(d - 1);
            }
        }
        EON_BOW.put(le, eo);
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent ev) {
        LivingEntity le = ev.getEntity();
        if (le == null || le.m_9236_().m_5776_()) {
            return;
        }
        // Attributes are resynced only when f_19797_ is a multiple of 10.
        if (le.f_19797_ % 10 != 0) {
            return;
        }
        int lv = FuryBuff.levelOf(le);

        AttributeInstance sp = le.m_21051_(Attributes.f_22279_);
        if (sp != null) {
            // The fixed EON_SPD UUID is how the modifier is found again. Level 2 adds 0.3 with
            // MULTIPLY_TOTAL, scaling the final value by 1.3, and a level of 0 or less removes it.
            boolean has = sp.m_22111_(EON_SPD) != null;
            if (lv > 0 && !has) {
                sp.m_22118_(new AttributeModifier(EON_SPD, "eon_fury_speed", 0.15 * lv, AttributeModifier.Operation.MULTIPLY_TOTAL));
            } else if (lv <= 0 && has) {
                sp.m_22120_(EON_SPD);
            }
        }

        // Only players get the second modifier, driven by the same level and the fixed EON_ASP
        // UUID.
        if (le instanceof Player) {
            AttributeInstance at = le.m_21051_(Attributes.f_22283_);
            if (at != null) {
                boolean has = at.m_22111_(EON_ASP) != null;
                if (lv > 0 && !has) {
                    at.m_22118_(new AttributeModifier(EON_ASP, "eon_fury_atkspd", 0.15 * lv, AttributeModifier.Operation.MULTIPLY_TOTAL));
                } else if (lv <= 0 && has) {
                    at.m_22120_(EON_ASP);
                }
            }
        }
    }
}
