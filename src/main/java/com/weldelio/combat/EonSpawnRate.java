package com.weldelio.combat;

import com.weldelio.registry.ModBlockTags;
import com.weldelio.util.EonDiagLog;
import com.weldelio.util.EonLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Natural spawn rate adjustment for void creatures.
 *  - Non-infected VoidCreature: natural spawns kept at a rate of 0.7.
 *  - Infected mobs (standing on or in a void block) are EXEMPT from the reduction and
 *    instead get one duplicate per natural spawn.
 * Everything else untouched.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EonSpawnRate {
    public static final String EONM231_SPAWN = "EONM231SPAWN";
    public static final boolean EON_SPAWN_ADJUST = true;
    /** Fraction of non-infected natural void creature spawns that are kept. */
    public static final float EON_NORMAL_KEEP = 0.70F;
    /** Chance that an infected natural spawn gets one duplicate. */
    public static final float EON_INFECTED_DUP = 1.00F;

    private EonSpawnRate() {}

    /**
     * A mob counts as infected when the block below it or the block at its feet carries the VOID
     * tag.
     */
    private static boolean onInfected(Mob mob) {
        BlockPos p = mob.m_20183_();
        BlockState below = mob.m_9236_().m_8055_(p.m_7495_());
        if (below.m_204336_(ModBlockTags.VOID)) return true;
        BlockState at = mob.m_9236_().m_8055_(p);
        return at.m_204336_(ModBlockTags.VOID);
    }

    @SubscribeEvent
    public static void onPositionCheck(MobSpawnEvent.PositionCheck event) {
        // Non-natural spawns keep their normal rate.
        if (event.getSpawnType() != MobSpawnType.NATURAL) {
            return;
        }
        Mob mob = event.getEntity();
        if (mob == null) {
            return;
        }
        if (!(mob instanceof VoidCreature)) {
            return;
        }
        if (onInfected(mob)) {
            // Infected keep 100 % but the duplicate spawn is done in FinalizeSpawn
            return;
        }
        // nextFloat lies in [0,1), so rolls of 0.70 or more deny. About 30% of non-infected
        // natural spawns are dropped.
        if (mob.m_217043_().m_188501_() >= EON_NORMAL_KEEP) {
            event.setResult(net.minecraftforge.eventbus.api.Event.Result.DENY);
            log("cancel natural " + mob.m_6095_() + " keep=" + EON_NORMAL_KEEP);
        }
        // kept
    }

    /** Infected mobs only: spawn one extra copy of this mob at its position. */
    @SubscribeEvent
    public static void onFinalizeSpawn231(MobSpawnEvent.FinalizeSpawn event) {
        if (event.getSpawnType() != MobSpawnType.NATURAL) return;
        Mob mob = event.getEntity();
        if (mob == null || mob.m_9236_().m_5776_()) return;
        if (!(mob instanceof VoidCreature)) return;
        if (!onInfected(mob)) return;
        // With EON_INFECTED_DUP at 1.0 the roll is always below it, so every infected natural
        // spawn gets a copy.
        if (mob.m_217043_().m_188501_() >= EON_INFECTED_DUP) return;
        EntityType<?> type = mob.m_6095_();
        // The copy is added directly rather than through a natural spawn, so it does not reach
        // this handler again.
        Entity dup = type.m_20615_(mob.m_9236_());
        if (dup instanceof Mob m) {
            m.m_7678_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(),
                    mob.m_146908_(), mob.m_146909_());
            // Persistence keeps the copy from despawning with distance.
            m.m_21530_();
            mob.m_9236_().m_7967_(m);
            log("dup on infected " + type);
        }
    }
    private static int eonLog = 0;
    private static void log(String msg) {
        // The counter rises before the enabled check. At most 41 messages are written per run, and
        // calls made while disabled still use up the allowance.
        try { if (eonLog > 40) return; eonLog++; if (!EonDiagLog.enabled()) return;
            // The relative path is resolved against the working directory.
            File f = new File("logs/eon_spawn231.log");
            if (f.getParentFile() != null && !f.getParentFile().exists()) { f.getParentFile().mkdirs(); }
            Files.write(f.toPath(), ("[spawn231] " + msg + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (Exception ignored) {
            // Logging failures never reach the spawn handlers.
            EonLog.swallow("EonSpawnRate#1", ignored);
        }
    }
}
