/*
 * Fury mob effect. While active it adds MULTIPLY_TOTAL speed modifiers sized by the amplifier:
 * movement speed for every entity, and attack speed for players only. It removes both by their
 * fixed UUIDs when it ends, and applyModifier lets the add step repeat without stacking. On ticks
 * where the remaining duration is a multiple of 5, it spawns fury particles on the server, gated
 * by ParticleBudget.
 */
package com.weldelio.effect;

import com.weldelio.combat.ParticleBudget;
import com.weldelio.registry.EonFuryParticles;
import com.weldelio.util.EonLog;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * <h3>狂怒效果</h3>
 *
 * <p>每级移动速度 +15%（所有生物），玩家另加攻击速度 +15%（均为 MULTIPLY_TOTAL）；
 * 服务端按粒子预算在实体周围生成粒子。</p>
 *
 * <p>属性走 AttributeModifier 应用/移除，避免每 tick 重复修改。</p>
 */
public class FuryEffect extends MobEffect {

    public static final String EON_C177_FURYE = "EONC177FURYE";

    public FuryEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xB0203A);
    }

    /** 按等级加速：移动速度对所有生物生效，攻击速度仅对 Player 生效。 */
    @Override
    public void m_6385_(LivingEntity entity, AttributeMap attributes, int amplifier) {
        // amount is 0.15 per level. Amplifier 0 gives 0.15, and amplifier 2 gives 0.45, which
        // MULTIPLY_TOTAL applies as a factor of 1.45.
        double amount = 0.15 * (amplifier + 1);

        // ── SPEED：所有生物 +15%/级 ──────────────────────────────────────────────
        applyModifier(attributes.m_22146_(Attributes.f_22279_),
                FURY_SPEED_UUID, "eon_fury_speed", amount);

        // ── ATTACK SPEED：Player 专属 ─────────────────────────────────────────────
        if (entity instanceof Player) {
            applyModifier(attributes.m_22146_(Attributes.f_22283_),
                    FURY_ASP_UUID, "eon_fury_atkspd", amount);
        }
    }

    /**
     * 幂等施加/更新 AttributeModifier：已有同操作同数值的 modifier 时跳过，
     * 否则先按 UUID 移除再添加。
     */
    private static void applyModifier(AttributeInstance inst, UUID uuid, String name, double amount) {
        if (inst == null) return;
        // The existing modifier is found by UUID, so the name string plays no part in matching.
        AttributeModifier prev = inst.m_22111_(uuid);
        if (prev != null) {
            // 幂等：amount 未变直接返回；变了就 remove 后重 add。
            if (prev.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL
                    && Double.compare(prev.m_22218_(), amount) == 0) {
                return;
            }
            // Any other modifier already under this UUID is removed before the add, so at most one
            // modifier with this UUID is present.
            inst.m_22120_(uuid);
        }
        inst.m_22118_(new AttributeModifier(uuid, name, amount,
                AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    /** 移除时清掉两个属性的该 modifier。 */
    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributes, int amplifier) {
        AttributeInstance a;
        // Both attributes are cleared whatever the entity type, using the same UUIDs that
        // applyModifier writes.
        a = attributes.m_22146_(Attributes.f_22279_);     if (a != null) a.m_22120_(FURY_SPEED_UUID);
        a = attributes.m_22146_(Attributes.f_22283_);
        if (a != null) a.m_22120_(FURY_ASP_UUID);
    }

    /** 剩余时长为 5 的倍数时触发一次 applyEffectTick。 */
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Example: remaining durations 100 and 95 trigger a tick and 99 does not, so particles are
        // attempted about every 5 ticks.
        return duration % 5 == 0;
    }

    /** 服务端按粒子预算在实体周围生成狂怒粒子（纯视觉）。 */
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        try {
            if (!(entity.m_9236_() instanceof ServerLevel sl)) return;
            // Particles spawn only when ParticleBudget.claim accepts the "fury" key for this
            // entity at the current game time. Any exception goes to EonLog.swallow.
            if (com.weldelio.combat.ParticleBudget.claim("fury", entity, sl.m_46467_(), 5)) {
                // One particle is placed three quarters of m_20206_() above m_20186_(). It is
                // spread by 0.4 × m_20205_() sideways and 0.3 × m_20206_() vertically, with speed
                // 0.01.
                sl.m_8767_(com.weldelio.registry.EonFuryParticles.TYPE, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.75, entity.m_20189_(), 1, entity.m_20205_() * 0.4, entity.m_20206_() * 0.3, entity.m_20205_() * 0.4, 0.01);
            }
        } catch (Exception ignored) { com.weldelio.util.EonLog.swallow("FuryEffect#1", ignored); }
    }

    /** 移动速度与攻击速度 modifier 的固定 UUID（便于移除）。 */
    private static final UUID FURY_SPEED_UUID =
            UUID.fromString("f176a000-0001-0001-0001-000000000176");
    private static final UUID FURY_ASP_UUID =
            UUID.fromString("f176a000-0002-0002-0002-000000000176");

}
