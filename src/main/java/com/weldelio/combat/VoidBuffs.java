package com.weldelio.combat;

import com.weldelio.registry.ModEffects;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

/**
 * Níveis de Darkness Embrace e Bathing in Light e os multiplicadores de dano derivados deles.
 * Os dois se anulam mutuamente: só o excedente de um sobre o outro age.
 */
public final class VoidBuffs {

    private VoidBuffs() {}

    /** Nível EFETIVO de Darkness Embrace: tag OU poção (a tag tem prioridade). */
    public static int rawDarkness(LivingEntity e) {
        if (e == null) return 0;
        int tag = DarknessEmbraceTag.levelOf(e);
        // A positive tag level wins even when the potion level is higher: tag 1 with potion level
        // 3 gives 1.
        if (tag > 0) return tag;
        MobEffectInstance inst = e.m_21124_(ModEffects.DARKNESS_EMBRACE.get());
        // The amplifier is zero-based, so amplifier 0 is level 1; no effect gives 0.
        return inst == null ? 0 : inst.m_19564_() + 1;
    }

    /** Nível EFETIVO de Bathing in Light. */
    public static int rawRadiance(LivingEntity e) {
        if (e == null) return 0;
        MobEffectInstance inst = e.m_21124_(ModEffects.BATHING_IN_LIGHT.get());
        return inst == null ? 0 : inst.m_19564_() + 1;
    }

    /** Nível de Darkness Embrace que REALMENTE AGE: Bathing in Light ANULA o Darkness
     *  Embrace do mesmo alvo (cancelamento mútuo, simétrico com {@link #netRadiance}). */
    public static int netDarkness(LivingEntity e) {
        // Example: darkness 3 and radiance 1 give net darkness 2 and net radiance 0. At most one
        // of the two net values is ever above zero.
        return Math.max(0, rawDarkness(e) - rawRadiance(e));
    }

    /** Nível de Bathing in Light que REALMENTE AGE (simétrico de {@link #netDarkness}). */
    public static int netRadiance(LivingEntity e) {
        return Math.max(0, rawRadiance(e) - rawDarkness(e));
    }

    /** Deslocamento de luz: radiância líquida menos escuridão líquida. SÓ vale pra
     *  criaturas do Vazio; as demais recebem 0. */
    public static int lightOffset(LivingEntity e) {
        // This uses instanceof, so entities that are Void only through the tag get 0 here but
        // still take the Void branch of hurtMultiplier.
        if (!(e instanceof VoidCreature)) return 0;
        return netRadiance(e) - netDarkness(e);
    }

    /** Multiplicador de DANO causado do Darkness Embrace: +10% por nível líquido. */
    public static float darknessDamageMul(LivingEntity src) {
        int lvl = netDarkness(src);
        // Example: net level 2 gives 1.2.
        return lvl <= 0 ? 1.0f : 1.0f + 0.1f * lvl;
    }

    /** Bônus de dano verdadeiro do Darkness Embrace; atualmente sempre 0. */
    public static float trueDamageBonus(LivingEntity src) {
        return 0.0f;
    }

    /** Multiplicador de DANO RECEBIDO. EM CRIATURAS DO VAZIO: Bathing in Light +10%/nível;
     *  Darkness Embrace reduz 5%/nível (teto 80%), exceto contra dano de radiância.
     *  EM QUALQUER OUTRA CRIATURA: Darkness Embrace +10%/nível; Bathing in Light reduz
     *  8%/nível (teto 80%) contra fontes do Vazio. */
    public static float hurtMultiplier(LivingEntity victim, boolean voidSource, boolean radianceDamage) {
        if (victim == null) return 1.0f;
        int dk = netDarkness(victim);
        int br = netRadiance(victim);
        float mul = 1.0f;
        // Only one net level can be positive, so at most one factor applies in each branch.
        // Example: a Void creature with net darkness 20 hits the 0.80 cap and takes 20% damage;
        // net radiance 2 makes it 1.2.
        if (VoidCreature.isVoid(victim)) {
            // Criatura do Vazio: luz aumenta o dano que recebe.
            if (br > 0)  mul *= (1.0f + 0.10f * br);
            // Darkness Embrace reduz o dano recebido — exceto dano de radiância.
            if (dk > 0 && !radianceDamage)
                mul *= (1.0f - Math.min(0.80f, 0.05f * dk));
        } else {
            // Criatura fora do Vazio: escuridão amplifica + luz reduz dano de fonte do Vazio.
            if (dk > 0) mul *= (1.0f + 0.10f * dk);
            if (br > 0 && voidSource) mul *= (1.0f - Math.min(0.80f, 0.08f * br));
        }
        return mul;
    }

    /** Multiplicador de DANO VERDADEIRO recebido. Criatura do Vazio: Bathing in Light
     *  +10%/nível. Fora do Vazio: Darkness Embrace +10%/nível e Bathing in Light reduz
     *  8%/nível (teto 80%), sem depender da fonte. */
    public static float trueDamageMultiplier(LivingEntity victim) {
        if (victim == null) return 1.0f;
        int dk = netDarkness(victim);
        int br = netRadiance(victim);
        float mul = 1.0f;
        if (VoidCreature.isVoid(victim)) {
            if (br > 0)  mul *= (1.0f + 0.10f * br);
        } else {
            if (dk > 0) mul *= (1.0f + 0.10f * dk);
            // Unlike hurtMultiplier, this reduction doesn't depend on a Void source; ten levels
            // reach the cap, giving 0.2.
            if (br > 0) mul *= (1.0f - Math.min(0.80f, 0.08f * br));
        }
        return mul;
    }
}
