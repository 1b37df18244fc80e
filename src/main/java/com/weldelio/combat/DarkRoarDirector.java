/*
 * Decides when each void creature roars by ticking a small per-entity state on the server. An
 * entity with a live target inside its tier's radius and no cooldown starts a windup, during which
 * it stands still and swirls particles. When the windup runs out it calls DarkRoar.release, starts
 * the ring countdown and sets a light-scaled cooldown. Cooldown, windup, ring countdown and the
 * engaged flag live in a weak map keyed by entity, which triggerFx also writes to play a ring
 * without a roar.
 */
package com.weldelio.combat;

import com.weldelio.entity.AbyssalWalker;
import com.weldelio.util.EonLog;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DarkRoarDirector {
    private static final int ACQUIRE_WARMUP = 30;
    private static final float LIGHT_FREQUENCY_FACTOR = 1.5F;

    private DarkRoarDirector() {}

    /**
     * Weak keys let an entry go away with its entity object.
     */
    private static final Map<LivingEntity, RoarState> STATES = new WeakHashMap<>();

    private static final class RoarState {
        int cooldown;
        int windup;
        /**
         * Remaining ring frames; the frame drawn is FX_TICKS minus this value, so 10 draws frame 0
         * and 1 draws frame 9.
         */
        int fx;
        /**
         * Set once a target has been seen; losing the target clears it, so the next acquisition
         * pays the warmup again.
         */
        boolean wasEngaged;
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        // Only server-side, alive, non-riding void creatures with a profile go on, and an
        // AbyssalWalker in mid-jump is skipped, so all its countdowns pause for those ticks.
        if (entity.m_9236_().m_5776_()) {
            return;
        }

        if (!(entity instanceof VoidCreature vc)) {
            return;
        }

        if (entity instanceof AbyssalWalker w && w.isJumping()) {
            return;
        }

        if (!entity.m_6084_() || entity.m_20159_()) {
            return;
        }

        DarkRoar.Profile profile = DarkRoar.profileFor(vc.getVoidTier());
        if (profile == null) {
            return;
        }

        RoarState state = STATES.computeIfAbsent(entity, e -> new RoarState());

        // The ring runs before the Apex return, so a ring started by triggerFx still plays for
        // it.
        if (state.fx > 0) {
            DarkRoar.spawnRingFx(entity, DarkRoar.FX_TICKS - state.fx, profile.fxPoints);
            state.fx--;
        }

        // Хушрот-Апекс не запускает Рёв сам.
        if (isBeast(entity)) {
            // A beast keeps its ring, but any windup is dropped and its cooldown is never ticked
            // down.
            if (state.windup > 0) {
                state.windup = 0;
            }
            return;
        }

        // Counts down on every handled tick, windup ticks included.
        if (state.cooldown > 0) {
            state.cooldown--;
        }

        if (state.windup > 0) {
            // A veto during windup cancels it and guarantees at least 40 ticks of cooldown before
            // the next try.
            if (LeapRoarGuard.veto(entity)) {
                state.windup = 0;
                state.cooldown = Math.max(state.cooldown, 40);
                return;
            }
            state.windup--;

            if (entity instanceof Mob mob) {
                // Navigation stops and horizontal motion is zeroed on each windup tick, while
                // vertical speed is kept so the creature can still fall.
                mob.m_21573_().m_26573_();
            }

            Vec3 motion = entity.m_20184_();
            entity.m_20334_(0.0D, motion.f_82480_, 0.0D);

            if (entity.m_9236_() instanceof ServerLevel server) {
                // The swirl uses a quarter of the ring points, at least 2: 14 points give 3, 49
                // give 12.
                int swirl = Math.max(2, profile.fxPoints / 4);
                double y = entity.m_20186_() + entity.m_20206_() * 0.7D;
                for (int i = 0; i < swirl; i++) {
                    double angle = entity.m_217043_().m_188500_() * Math.PI * 2.0D;
                    double radius = 0.8D + entity.m_217043_().m_188500_() * 0.6D;
                    server.m_8767_(
                            ParticleTypes.f_123760_,
                            entity.m_20185_() + Math.cos(angle) * radius,
                            y,
                            entity.m_20189_() + Math.sin(angle) * radius,
                            1,
                            0.0D,
                            0.0D,
                            0.0D,
                            0.0D
                    );
                }
            }

            // A windup of 40 set on tick N releases on tick N+40; the ring countdown and the
            // light-scaled cooldown are set right after release.
            if (state.windup == 0) {
                DarkRoar.release(entity, profile);
                state.fx = DarkRoar.FX_TICKS;
                state.cooldown = effectiveCooldown(entity, profile);
            }

            return;
        }

        LivingEntity target = resolveTarget(entity);

        if (target == null) {
            state.wasEngaged = false;
            return;
        }

        // The first tick with a target only sets the engaged flag and raises cooldown to at least
        // the 30-tick warmup, so no windup starts on the tick a target is acquired.
        if (!state.wasEngaged) {
            state.wasEngaged = true;
            state.cooldown = Math.max(state.cooldown, ACQUIRE_WARMUP);
            return;
        }

        if (state.cooldown > 0) {
            return;
        }

        // The target must lie inside the roar radius, compared as squared distances.
        if (entity.m_20280_(target) > profile.radius * profile.radius) {
            return;
        }

        if (LeapRoarGuard.veto(entity)) return;

        // The windup starts on the next tick's pass through the windup branch, and the mob turns
        // to face the target at up to 30 degrees per step.
        state.windup = profile.windupTicks;

        if (entity instanceof Mob mob) {
            mob.m_21563_().m_24960_(target, 30.0F, 30.0F);
        }
    }

    /** Проверка Хушрот-Апекса по имени класса, без compile-time зависимости от него. */
    private static boolean isBeast(LivingEntity e) {
        // Matches by class-name suffix, so any class whose name ends that way counts; an exception
        // counts as not a beast.
        try { return e.getClass().getName().endsWith("HushrotFusionBeast"); }
        catch (Exception ignored) { EonLog.swallow("DarkRoarDirector#1", ignored); return false; }
    }

    /** Запускает только FX-кольцо Рёва, без самого Рёва. */
    public static void triggerFx(LivingEntity e) {
        // Sets only the ring countdown, leaving cooldown and windup alone; frames are drawn only
        // on ticks where the entity passes the tick handler's checks up to the ring step.
        RoarState s = STATES.computeIfAbsent(e, k -> new RoarState());
        s.fx = DarkRoar.FX_TICKS;
    }

    private static int effectiveCooldown(LivingEntity entity, DarkRoar.Profile profile) {
        int light = VoidTier.ambientLight(entity);
        // The factor grows linearly with light on a 0–15 scale: light 6 gives 1 + 1.5 × 0.4 = 1.6,
        // turning a 400-tick base into 640; light 10 gives 2.0 on top of the 640 from
        // lightAdjustedCooldown, about 1280 ticks, truncated to int.
        float factor = 1.0F + LIGHT_FREQUENCY_FACTOR * (light / 15.0F);
        return (int) (DarkRoar.lightAdjustedCooldown(entity, profile) * factor);
    }

    private static LivingEntity resolveTarget(LivingEntity entity) {
        if (entity instanceof Mob mob) {
            // Only a Mob has a target here, and a dead target counts as none, which also resets
            // the engaged flag.
            LivingEntity target = mob.m_5448_();
            return target != null && target.m_6084_() ? target : null;
        }
        return null;
    }
}
