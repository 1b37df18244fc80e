/*
 * Turns EmptyShellZombie entities into MadHusk entities after they keep a VoidBiomass ratio of at
 * least 0.99 long enough. It listens on the default Forge bus. onLevelTick samples shells near
 * each server player every INTERVAL ticks. sample keeps a run counter and a last-sample time in
 * each shell's persistent data. When the counter reaches NEED, it spawns a MadHusk at the shell's
 * position and heading, plays particles and a sound, and then calls m_146870_ on the shell. onJoin
 * clears the counter and time whenever a shell joins a server level.
 */
package com.weldelio.registry;

import com.weldelio.combat.VoidBiomass;
import com.weldelio.entity.EmptyShellZombie;
import com.weldelio.entity.MadHusk;
import com.weldelio.world.EonPhase;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness")
public final class MadHuskEvolution {

    public static final String EON_C178_EVO = "EONC177EVO";

    private static final String PROGRESS = "EonHuskEvo178";
    private static final String LAST_SAMPLE = "EonHuskEvoLastSample";
    /**
     * The distance between samples. A sample counts toward progress only if the previous one was
     * exactly this far back.
     */
    private static final int INTERVAL = 100;
    /**
     * Progress is added in steps of INTERVAL. With 100 and 1200, it takes 13 consecutive
     * qualifying samples: the first stores 0, and the next twelve reach 100 through 1200.
     */
    private static final int NEED = 1200;

    private MadHuskEvolution() {}

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (event.getEntity() instanceof EmptyShellZombie shell) {
            // Persistent data is kept with the entity, so without this clear a shell joining again
            // would resume a stored run.
            reset(shell.getPersistentData());
        }
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.level instanceof ServerLevel level)) return;

        long now = level.m_46467_();
        // Only level time values divisible by INTERVAL sample, for example 0, 100, 200, which
        // keeps consecutive samples exactly INTERVAL apart.
        if (now % INTERVAL != 0L) return;
        if (MadHuskContent.TYPE == null) return;
        // Below phase 3 nothing is sampled, and stored progress is neither advanced nor cleared.
        if (EonPhase.phase(level) < 3) return;

        // A shell near two players is found twice in the same tick; the same-time guard in sample
        // keeps it from being counted twice.
        for (ServerPlayer player : level.m_6907_()) {
            for (EmptyShellZombie shell : level.m_6443_(EmptyShellZombie.class,
                    player.m_20191_().m_82400_(64.0),
                    LivingEntity::m_6084_)) {
                sample(level, shell, now);
            }
        }
    }

    private static void reset(CompoundTag tag) {
        tag.m_128473_(PROGRESS);
        tag.m_128473_(LAST_SAMPLE);
    }

    private static void sample(ServerLevel level, EmptyShellZombie shell, long now) {
        CompoundTag tag = shell.getPersistentData();
        // Dropping below 0.99 wipes the whole run, so the count starts again at zero even after a
        // single low sample.
        if (VoidBiomass.ratio(shell) < 0.99) {
            reset(tag);
            return;
        }

        // Progress only accumulates across consecutive samples; a gap restarts it.
        boolean hasPrevious = tag.m_128441_(LAST_SAMPLE);
        long last = tag.m_128454_(LAST_SAMPLE);
        // A second visit in the same tick, from another nearby player, changes nothing.
        if (hasPrevious && last == now) return;

        // Any other gap restarts the run. For example, last = now - 200 gives progress 0, while
        // LAST_SAMPLE still moves to now, so the run restarts from this sample.
        int elapsed = hasPrevious && last == now - INTERVAL ? tag.m_128451_(PROGRESS) : 0;
        int progress = hasPrevious && last == now - INTERVAL
                ? Math.min(NEED, elapsed + INTERVAL)
                : 0;
        // Both values are stored before the spawn attempt. If the spawn fails, progress stays at
        // NEED and the next consecutive sample tries again.
        tag.m_128356_(LAST_SAMPLE, now);
        tag.m_128405_(PROGRESS, progress);
        if (progress < NEED) return;

        MadHusk made = MadHuskContent.TYPE.m_20615_(level);
        // A null result leaves the shell in place, and the conversion is retried on the next
        // sample.
        if (made == null) return;

        made.m_7678_(
                shell.m_20185_(),
                shell.m_20186_(),
                shell.m_20189_(),
                shell.m_146908_(),
                shell.m_146909_());
        made.m_21530_();
        made.m_5616_(shell.m_6080_());

        // The shell is kept if the husk could not be added to the level, so the conversion never
        // removes the shell without a replacement.
        if (!level.m_7967_(made)) return;

        level.m_8767_(
                ParticleTypes.f_235898_,
                shell.m_20185_(),
                shell.m_20186_() + 1.2,
                shell.m_20189_(),
                30,
                0.5, 0.8, 0.5,
                0.05);
        level.m_8767_(
                ParticleTypes.f_123760_,
                shell.m_20185_(),
                shell.m_20186_() + 1.0,
                shell.m_20189_(),
                40,
                0.6, 0.9, 0.6,
                0.06);
        level.m_6263_(
                null,
                shell.m_20185_(),
                shell.m_20186_(),
                shell.m_20189_(),
                SoundEvents.f_12043_,
                SoundSource.HOSTILE,
                1.4F,
                0.6F);
        // Reached only after the husk was added, so the shell is replaced rather than duplicated.
        shell.m_146870_();
    }
}
