/*
 * Adds extra radiance damage to hits between living entities and grants a bathing effect after
 * certain items are consumed, both through Forge event subscriptions. On a hurt event, the
 * attacker's net radiance stacks scale a bonus that is dealt as a separate radiance hit. Radiance
 * sources return early, so the bonus hit does not trigger itself again. Finishing use of one of
 * four items applies the effect, whose registry lookup is cached in a static field once it is
 * found.
 */
package com.weldelio.combat;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 光辉加成：攻击者每层净光辉使本次伤害额外附加 5% 的光辉伤害（最多计 64 层）；
 * 食用特定物品后给予“沐浴在光中”效果。
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RadianceBlessingHandler {

    /** 每层光辉附加的伤害比例。 */
    private static final float PER_STACK = 0.05f;

    private RadianceBlessingHandler() {}

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.isCanceled()) return;
        LivingEntity target = event.getEntity();
        if (target.m_9236_().m_5776_()) return;
        DamageSource source = event.getSource();
        // 光辉伤害自身不再触发加成
        if (RadianceDamage.isRadiance(source)) return;

        // Only a living causing entity qualifies, and self-inflicted hits and void attackers get
        // no bonus.
        if (!(source.m_7639_() instanceof LivingEntity attacker)) return;
        if (attacker == target) return;
        if (VoidCreature.isVoid(attacker)) return;

        int stacks = VoidBuffs.netRadiance(attacker);
        if (stacks <= 0) return;
        // A zero or negative net gives no bonus, and counts above 64 are clamped to 64.
        if (stacks > 64) stacks = 64;

        float baseHit = event.getAmount();
        if (baseHit <= 0f) return;

        // For example, a 10 damage hit with 3 stacks gives 10 × 0.15 = 1.5, and at the 64 cap the
        // bonus is 3.2 times the hit.
        float bonus = baseHit * (stacks * PER_STACK);
        // Tiny bonuses are dropped, so a 0.1 hit with one stack gives 0.005 and is skipped.
        if (bonus <= 0.01f) return;

        // 临时清零受击无敌时间使附加伤害生效，之后取原值与新值中的较大者
        int prevInv = target.f_19802_;
        target.f_19802_ = 0;
        // The event amount is left unchanged, and the bonus lands as its own hit credited to the
        // attacker.
        RadianceDamage.apply(target, bonus, attacker);
        target.f_19802_ = Math.max(prevInv, target.f_19802_);
        return;
    }

    // 食用特定物品后给予沐浴在光中效果，四种物品对应 1~4 级。
    @SubscribeEvent
    public static void onUseFinished(LivingEntityUseItemEvent.Finish event) {
        LivingEntity eater = event.getEntity();
        if (eater.m_9236_().m_5776_()) return;
        ItemStack it = event.getItem();
        int tier; int seconds;
        if (it.m_150930_(net.minecraft.world.item.Items.f_151079_))        { tier = 1; seconds = 30; }
        else if (it.m_150930_(net.minecraft.world.item.Items.f_42677_))    { tier = 2; seconds = 30; }
        else if (it.m_150930_(net.minecraft.world.item.Items.f_42436_))    { tier = 3; seconds = 60; }
        else if (it.m_150930_(net.minecraft.world.item.Items.f_42437_))    { tier = 4; seconds = 180; }
        else return;
        net.minecraft.world.effect.MobEffect eff = bathingEffect();
        if (eff == null) return; // 效果未注册时跳过
        // The duration is in ticks at 20 per second, so tier 4 gives 3600 ticks.
        eater.m_7292_(new net.minecraft.world.effect.MobEffectInstance(eff, seconds * 20, tier - 1, false, true, true)); // amplifier = tier-1
    }

    private static net.minecraft.world.effect.MobEffect bathingEffect() {
        // The registry is searched only while the cache is null, so a failed lookup repeats on the
        // next call, and the first matching effect found is kept.
        if (BATHING == null) for (net.minecraft.world.effect.MobEffect e : net.minecraftforge.registries.ForgeRegistries.MOB_EFFECTS.getValues()) {
            if (e instanceof BathingInLightEffect) { BATHING = e; break; }
        }
        return BATHING;
    }
    private static net.minecraft.world.effect.MobEffect BATHING;
}
