package com.weldelio.combat;

import com.weldelio.entity.AbyssalWalker;
import com.weldelio.entity.JiranCreeper;
import com.weldelio.entity.JiranSkeleton;
import com.weldelio.util.EonLog;
import com.weldelio.util.vx.Vt5;
import com.weldelio.util.vx.TrueDamageEntry;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Combat hooks: void-vs-void immunity, radiance damage rerouting, phase dodge and light
 * penalties for Void creatures, Void arrows, Jiran creeper explosions and heal blocking.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VoidCombatHandler {

    // Limits how many guarded Vt5 exceptions get logged (20 at most).
    private static int eonDdcLogs = 0;

    // Persistent NBT tag marking Void arrows.
    private static final String VOID_ARROW_KEY = "VoidArrow";
    /** Void infection on arrow hit lasts 8s. */
    private static final int ARROW_INFECTION_DURATION_TICKS = 160;

    private VoidCombatHandler() {}

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) return;
        Entity attacker = event.getSource().m_7639_();
        // isVoid(null) is false, so damage with no causing entity is never cancelled here.
        if (VoidCreature.isVoid(victim) && VoidCreature.isVoid(attacker)) {
            // void-vs-void: no damage.
            event.setCanceled(true);
            return;
        }
        // Radiance against a Void target: cancel the normal attack and apply the damage via
        // TrueDamageEntry with the original source.
        if (RadianceDamage.isRadiance(event.getSource())
                && VoidCreature.isVoid(victim)) {
            // Returns right after forwarding, so radiance against a Void target never reaches the
            // Vt5 call below.
            event.setCanceled(true);
            TrueDamageEntry.applyWithSource(victim, event.getAmount(), event.getSource());
            return;
        }
        // Any Throwable from Vt5 is caught so the event carries on. At most 20 are logged, each
        // with its first 12 stack frames; the static counter is shared with the hurt guard and
        // never reset.
        try { Vt5.handleAttackEvent(event); }
        catch (Throwable eonDdc127A) {
            if (eonDdcLogs < 20) { eonDdcLogs++;
                EonLog.debug("VoidCombatHandler", "[EoN-C127] DDC guard(attack): " + eonDdc127A);
                StackTraceElement[] eonSt127A = eonDdc127A.getStackTrace();
                int eonN127A = Math.min(eonSt127A.length, 12);
                for (int eonI127A = 0; eonI127A < eonN127A; eonI127A++)
                    EonLog.debug("VoidCombatHandler", "  at " + eonSt127A[eonI127A]); } }
    }

    /** Void creatures never target other Void creatures. */
    @SubscribeEvent
    public static void onLivingChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity entity = event.getEntity();
        LivingEntity newTarget = event.getNewTarget();
        // No side check here. A null new target is never Void, so clearing a target is never
        // cancelled.
        if (VoidCreature.isVoid(entity) && VoidCreature.isVoid(newTarget)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) return;
        Entity attacker = event.getSource().m_7639_();
        if (VoidCreature.isVoid(victim) && VoidCreature.isVoid(attacker)) {
            event.setCanceled(true);
            return;
        }
        boolean radianceDamage = RadianceDamage.isRadiance(event.getSource());
        if (victim instanceof VoidCreature vc) {
            // Radiance damage passes through the phase window; everything else is cancelled while
            // it lasts.
            if (vc.isPhaseInvulnerable() && !radianceDamage) {
                event.setCanceled(true);
                return;
            }
            // The dodge only rolls when there is an aggressor (m_7639_ causing / m_7640_ direct);
            // environmental damage never triggers it.
            boolean isAttacked = event.getSource().m_7639_() != null || event.getSource().m_7640_() != null;
            VoidTier tier = vc.getVoidTier();
            // Light is read once and shared by the dodge roll and the light penalty.
            int light = VoidTier.ambientLight(victim);
            if (isAttacked && !radianceDamage) {
                float dodge = tier.computeDodgeChance(light);
                // The cooldown check comes before the random draw, so no roll is made while the
                // dodge is on cooldown.
                if (dodge > 0f && VoidCreature.canPhaseDodge(victim) && victim.m_217043_().m_188501_() < dodge) {
                    // The window is set before markPhaseDodge, which sets the next ready tick to
                    // now plus invuln plus cooldown ticks.
                    vc.setPhaseInvulnTicksRemaining(tier.getDodgeInvulnTicks());
                    VoidCreature.markPhaseDodge(victim);
                    vc.onPhaseDodge();
                    event.setCanceled(true);
                    spawnPhaseFx(victim);
                    return;
                }
            }
            // Light pressure: extra damage taken when the tier reports light-penalty levels.
            int levels = tier.lightPenaltyLevels(light);
            // This and the multipliers below compound: 10 damage with a light factor of 1.5 and a
            // buff factor of 1.2 ends at 18.
            if (levels > 0) event.setAmount(event.getAmount() * tier.computeDamageTakenMultiplier(light));
        }
        // Void arrows shot by a Jiran skeleton scale with the skeleton's light-adjusted
        // attack multiplier.
        if (event.getSource().m_7640_() instanceof AbstractArrow arrowDmg
                && arrowDmg.getPersistentData().m_128471_(VOID_ARROW_KEY)) {
            Entity atk = arrowDmg.m_19749_();
            // Only arrows whose m_19749_ entity is a JiranSkeleton get the skeleton's multiplier;
            // other Void arrows keep their damage here.
            if (atk instanceof JiranSkeleton js) {
                int light = com.weldelio.combat.VoidTier.ambientLight(js);
                float am = js.getVoidTier().computeSpeedAttackMultiplier(light);
                event.setAmount(event.getAmount() * am);
            }
        }
        // Darkness Embrace / Bathing in Light damage-taken multiplier.
        boolean voidSource = isVoidDamageSource(event.getSource());
        float buffMul = VoidBuffs.hurtMultiplier(victim, voidSource, radianceDamage);
        if (buffMul != 1.0f) event.setAmount(event.getAmount() * buffMul);
        try { Vt5.handleHurtEvent(event); }
        catch (Throwable eonDdc127H) {
            if (eonDdcLogs < 20) { eonDdcLogs++;
                EonLog.debug("VoidCombatHandler", "[EoN-C127] DDC guard(hurt): " + eonDdc127H);
                StackTraceElement[] eonSt127H = eonDdc127H.getStackTrace();
                int eonN127H = Math.min(eonSt127H.length, 12);
                for (int eonI127H = 0; eonI127H < eonN127H; eonI127H++)
                    EonLog.debug("VoidCombatHandler", "  at " + eonSt127H[eonI127H]); } }
    }

    /** True if the causing entity or the direct source is a Void creature. */
    public static boolean isVoidDamageSource(DamageSource src) {
        if (src == null) return false;
        // Either side counts, so an arrow that isn't Void itself still counts when its causing
        // entity is.
        return VoidCreature.isVoid(src.m_7639_())
                || VoidCreature.isVoid(src.m_7640_());
    }

    // =========================================================================
    // Void-infection on Void arrow hit
    // =========================================================================

    /**
     * Applies Void infection for 8s to a living target hit by an arrow tagged as a Void
     * arrow and caps the target's invulnerability window at 10 ticks. Server-side only.
     */
    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        if (!(event.getProjectile() instanceof AbstractArrow arrow)) return;
        if (!arrow.getPersistentData().m_128471_(VOID_ARROW_KEY)) return;
        if (!(event.getRayTraceResult() instanceof EntityHitResult entityHit)) return;
        Entity hit = entityHit.m_82443_();
        if (!(hit instanceof LivingEntity target)) return;
        // The cheaper tag and hit checks run first; nothing is applied on the client.
        if (arrow.m_9236_().m_5776_()) return;

        // Level 1 infection; 160 ticks is 8 seconds at 20 ticks per second.
        VoidInfection.apply(target, 1, ARROW_INFECTION_DURATION_TICKS);
        // This only lowers f_19802_ to 10; a smaller value is left as it is.
        if (target.f_19802_ > 10) target.f_19802_ = 10;
    }

    // =========================================================================
    // Explosion (creeper suppression)
    // =========================================================================

    @SubscribeEvent
    public static void onExplosionStart(ExplosionEvent.Start event) {
        if (event.getLevel().m_5776_()) return;
        Entity source = event.getExplosion().m_253049_();
        // Only JiranCreeper explosions are replaced; explosions from any other source go through
        // untouched.
        if (source instanceof JiranCreeper creeper) {
            // Cancel the normal explosion and trigger the creeper's own detonation instead.
            event.setCanceled(true);
            creeper.triggerExplosion();
        }
    }

    // =========================================================================
    // Phase dodge visual marker
    // =========================================================================

    /** Particle burst around the entity marking a phase dodge. */
    private static void spawnPhaseFx(LivingEntity e) {
        Level level = e.m_9236_();
        if (!(level instanceof ServerLevel sl)) return;
        double x = e.m_20185_(), y = e.m_20186_() + e.m_20206_() * 0.5, z = e.m_20189_();
        // Example: with m_20205_ 0.6 and m_20206_ 1.8, particles are centered 0.9 above the base
        // with spread 0.84 and ySpread 1.1.
        double spread = e.m_20205_() * 0.9 + 0.3;
        double ySpread = e.m_20206_() * 0.5 + 0.2;
        sl.m_8767_(ParticleTypes.f_123760_, x, y, z, 24, spread, ySpread, spread, 0.05D);
        sl.m_8767_(ParticleTypes.f_123771_, x, y, z, 12, spread, ySpread, spread, 0.0D);
    }

    // Blocks healing on entities flagged by AbyssalWalker.isNoHeal.
    @SubscribeEvent
    public static void onHeal(LivingHealEvent event) {
        // There is no side check, so this cancels wherever the event fires.
        if (AbyssalWalker.isNoHeal(event.getEntity())) event.setCanceled(true);
    }
}
