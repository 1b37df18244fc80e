/*
 * Cancels hits caused by a stunned Shadow Skim at two stages, first when the attack happens and
 * again when damage is applied. Attacks that are not cancelled are passed to diagnose. When
 * diagnostic logging is on, diagnose appends a line to a log file for each such hit on a player
 * with a stunned skim close by, up to 200 lines for the life of the process.
 */
package com.weldelio.combat;

import com.weldelio.entity.ShadowSkimPhantom;
import com.weldelio.util.EonDiagLog;
import com.weldelio.util.EonLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Cancels any damage whose source (direct or indirect) is a stunned Shadow Skim,
 * and optionally logs damage dealt to players while a stunned Shadow Skim is nearby.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EonStunGate {

    public static final String EONM706 = "EONM706STUNGATE";

    private static final String LOG_PATH = "logs/eon_skim_stun706.log";
    /**
     * Count of log lines written. It is static, so the 200-line cap spans the whole process.
     */
    private static final AtomicInteger LOGS = new AtomicInteger();

    private EonStunGate() { }

    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim == null || victim.m_9236_().m_5776_()) return;
        // The attack is cancelled when either the causing entity or the direct entity is a stunned
        // skim, so a projectile is blocked too. Only attacks that get through reach diagnose.
        if (isStunnedSkim(event.getSource().m_7639_()) || isStunnedSkim(event.getSource().m_7640_())) {
            event.setCanceled(true);
            return;
        }
        diagnose(victim, event.getSource().toString(), event.getAmount());
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim == null || victim.m_9236_().m_5776_()) return;
        // The same check runs again on the hurt stage, so damage from a stunned skim that reaches
        // this stage is cancelled too.
        if (isStunnedSkim(event.getSource().m_7639_()) || isStunnedSkim(event.getSource().m_7640_())) {
            event.setCanceled(true);
        }
    }

    private static boolean isStunnedSkim(Entity e) {
        // instanceof is false for null, so sources without an entity pass through.
        return e instanceof ShadowSkimPhantom sk && sk.isStunnedNow();
    }

    private static void diagnose(LivingEntity victim, String source, float amount) {
        if (!EonDiagLog.enabled()) return;
        if (!(victim instanceof Player player)) return;
        // A cheap read that skips the world query once the cap is reached.
        if (LOGS.get() >= 200) return;
        try {
            // Only record when a stunned Shadow Skim is nearby
            boolean near = !player.m_9236_().m_6443_(
                    ShadowSkimPhantom.class,
                    player.m_20191_().m_82400_(6.0),
                    ShadowSkimPhantom::isStunnedNow
            ).isEmpty();
            if (!near) return;
            // incrementAndGet is the binding check. At 199, one caller gets 200 and writes; the
            // next gets 201 and returns.
            if (LOGS.incrementAndGet() > 200) return;
            // The relative path is resolved against the working directory, and a missing logs
            // folder is created.
            File f = new File(LOG_PATH);
            File dir = f.getParentFile();
            if (dir != null && !dir.exists()) dir.mkdirs();
            String line = "[EONM706] player=" + player.m_7755_().getString()
                    + " amount=" + amount
                    + " source=" + source
                    + System.lineSeparator();
            Files.write(f.toPath(), line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (Exception ignored) { EonLog.swallow("EonStunGate#1", ignored); }
    }
}
