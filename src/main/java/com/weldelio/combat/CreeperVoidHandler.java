/*
 * Makes ordinary creepers turn on void creatures, on the server only. A hit from a living void
 * creature sets the creeper's last attacker and its target to that creature. A death caused by a
 * void creature replaces the creeper with a freshly spawned Jiran creeper at the same spot. Attack
 * and hurt events both lead into one retaliation routine, death events into a separate spawn
 * routine, and two static counters cap the debug lines of each path at twenty for the life of the
 * process.
 */
package com.weldelio.combat;

import com.weldelio.registry.ModEntities;
import com.weldelio.util.EonLog;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Криперы и Void-существа.
 *
 * <ul>
 *   <li>Если Void-существо ударило крипера — крипер отвечает:
 *       {@code setLastHurtByMob} + {@code setTarget} на нападающего.</li>
 *   <li>Если Void-существо убило крипера — на его месте появляется
 *       Jiran-крипер.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CreeperVoidHandler {

    public static final String EON_C103_TAG = "EONC177CREEPER";

    private CreeperVoidHandler() {}

    /** Лимиты диагностических строк в логе: не больше 20 на каждый вид события. */
    private static int retaliateLogs = 0; private static int convertLogs = 0;

    /**
     * Both the attack and the hurt event lead here, so one hit can run the retaliation twice;
     * repeating the same assignments leaves the creeper in the same state, but each run counts
     * toward the log cap.
     */
    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        retaliate(event.getEntity(), event.getSource());
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        retaliate(event.getEntity(), event.getSource());
    }

    /**
     * Returns early on the client, for non-creepers, for creepers that are themselves void
     * creatures, and for dead victims, so only a live ordinary creeper on the server is
     * retargeted.
     */
    private static void retaliate(LivingEntity victim, DamageSource src) {
        if (victim == null || src == null) return;
        if (victim.m_9236_().m_5776_()) return;
        if (!(victim instanceof Creeper creeper)) return;
        if (victim instanceof VoidCreature) return;
        if (!victim.m_6084_()) return;

        // The entity credited with the damage is preferred and the direct entity is the fallback,
        // so a projectile fired by a void creature points the creeper at the shooter rather than
        // at the projectile.
        Entity atk = src.m_7639_();
        if (atk == null) atk = src.m_7640_();
        if (!(atk instanceof LivingEntity atkLiving)) return;
        if (!VoidCreature.isVoid(atkLiving)) return;
        if (!atkLiving.m_6084_()) return;

        // Прямой агро на нападающего.
        victim.m_6703_(atkLiving);
        creeper.m_6710_(atkLiving);

        if (retaliateLogs < 20) {
            retaliateLogs++;
            // Reads the target back after setting it, so the log line shows whether the assignment
            // held.
            boolean ok = creeper.m_5448_() == atkLiving;
            EonLog.debug("CreeperVoidHandler",
                    "[EoN-C103] creeper-retaliate atk=" + atkLiving.m_6095_() + " target-ok=" + ok);
        }
    }

    /**
     * Void-существо убило не-void крипера (и он не помечен как
     * ассимилированный) — на месте появляется Jiran-крипер.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (dead == null || dead.m_9236_().m_5776_()) return;
        if (!(dead instanceof Creeper)) return;
        if (dead instanceof VoidCreature) return;
        // Creepers flagged EonAssimilated in persistent data are skipped, so they leave no Jiran
        // creeper even when a void creature kills them.
        if (dead.getPersistentData().m_128471_("EonAssimilated")) return;

        DamageSource src = event.getSource();
        Entity atk = null;
        if (src != null) {
            atk = src.m_7639_();
            if (atk == null) atk = src.m_7640_();
        }
        // Uses the same attacker resolution as retaliation; a death with no credited or direct
        // entity, or with one that is not void, ends here.
        if (atk == null || !VoidCreature.isVoid(atk)) return;

        spawnJiran(dead);
    }

    /** Спавнит Jiran-крипера на месте убитого крипера. */
    private static void spawnJiran(LivingEntity dead) {
        if (!(dead.m_9236_() instanceof ServerLevel serverLevel)) return;
        EntityType<?> jiran = null;
        {
            jiran = ModEntities.JIRAN_CREEPER.get();
        }
        if (jiran == null) return;
        // Creation can return null; the conversion is then dropped with no particles, sound or log
        // line.
        Entity made = jiran.m_20615_(serverLevel);
        if (made == null) return;
        // The new entity takes the dead creeper's position and facing, and its health is set to
        // its own maximum before it is added to the level.
        made.m_7678_(dead.m_20185_(), dead.m_20186_(), dead.m_20189_(), dead.m_146908_(), dead.m_146909_());
        if (made instanceof LivingEntity newLiving) {
            newLiving.m_21153_(newLiving.m_21233_());
        }
        serverLevel.m_7967_(made);
        // визуал превращения
        serverLevel.m_8767_(ParticleTypes.f_123760_,
                dead.m_20185_(), dead.m_20186_() + 0.6, dead.m_20189_(), 40, 0.5, 0.6, 0.5, 0.1);
        serverLevel.m_8767_(ParticleTypes.f_235898_,
                dead.m_20185_(), dead.m_20186_() + 0.6, dead.m_20189_(), 16, 0.4, 0.4, 0.4, 0.03);
        serverLevel.m_6263_(null, dead.m_20185_(), dead.m_20186_(), dead.m_20189_(),
                SoundEvents.f_276434_, SoundSource.HOSTILE,
                1.0f, 0.7f);
        if (convertLogs < 20) { convertLogs++;
            EonLog.debug("CreeperVoidHandler", "[EoN-C103] creeper-convert(melee) ok"); }
    }
}
