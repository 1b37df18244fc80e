package com.weldelio.combat;

import com.weldelio.registry.ModEntities;
import com.weldelio.world.WorldInfectionData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Turns a non-player, non-void entity killed by a void creature (or marked by a recent
 * pupil kill) into the void entity given by {@link VoidTransformTable}.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EonVoidKillAssimilation {

    public static final String EON_C188_KA = "EONC177KA";

    private EonVoidKillAssimilation() {}

    /**
     * Lowest priority, so this runs after the other handlers of the death event.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent ev)
    {
        boolean forced = false;
        // A missing key reads as 0, which turns forcing off.
        long pupilKillTime = ev.getEntity().getPersistentData().m_128454_("eon_pupil_kill_t");
        // Forced if the stamp is at most 200 ticks old. For example, stamp 1000 at game time 1150
        // is 150 ticks old, so the kill is forced.
        forced = (pupilKillTime > 0L) && (ev.getEntity().m_9236_().m_46467_() - pupilKillTime <= 200L);
        LivingEntity victim = ev.getEntity();
        if (victim == null || victim.m_9236_().m_5776_()) return; // server-side only
        if (victim instanceof Player) return; // never transform players

        // Void creatures themselves are not assimilated.
        if (VoidCreature.isVoid(victim)) return;
        if (victim.m_213877_()) return; // already removed

        // already transformed once
        if (victim.getPersistentData().m_128471_("EonAssimilated")) return;

        Entity killer = ev.getSource().m_7639_();
        // Falls back to the second source entity. The killer stays null when both are null.
        if (killer == null) killer = ev.getSource().m_7640_();
        if (killer instanceof EonNoAssimilation) return;
        // A forced kill skips this check and the void-killer check, so even a death with no killer
        // is transformed inside the window.
        if (!forced && killer == victim) return;   // self kill

        if (!forced && (killer == null || !VoidCreature.isVoid(killer))) return;   // killer is not a void creature

        if (!(victim.m_9236_() instanceof ServerLevel sl)) return;

        // resolve the target type
        net.minecraft.world.entity.EntityType<?> target;
        // Only this type waits on the infection phase. With no data the phase stays -1, and any
        // phase up to 4 gives no target.
        if (victim.m_6095_() == net.minecraft.world.entity.EntityType.f_20460_) {
            // villagers are only transformed after phase 4
            int phase = -1;
            WorldInfectionData data = WorldInfectionData.get(sl);
            if (data != null) phase = data.getPhase();
            target = (phase <= 4)
                    ? null
                    : VoidTransformTable.getTarget(victim.m_6095_());
            // in water the void mass becomes the aquatic void mass
            if (target == ModEntities.VOIDMASS.get() && (victim.m_20069_() || !victim.m_9236_().m_6425_(victim.m_20183_()).m_76178_()))
                target = ModEntities.AQUATIC_VOID_MASS.get();
        } else {
            target = VoidTransformTable.getTarget(victim.m_6095_());
            // same water check for all other entities
            if (target == ModEntities.VOIDMASS.get() && (victim.m_20069_() || !victim.m_9236_().m_6425_(victim.m_20183_()).m_76178_()))
                target = ModEntities.AQUATIC_VOID_MASS.get();
        }
        // No target means a plain death, and the victim is not marked.
        if (target == null) return;

        Entity made = target.m_20615_(sl);
        if (made == null) return;

        // mark the victim as handled
        victim.getPersistentData().m_128379_("EonAssimilated", true);

        // take over position and rotation
        made.m_7678_(victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                victim.m_146908_(), victim.m_146909_());
        if (made instanceof Mob mz) {
            mz.m_21530_();
            // take over head rotation
            mz.m_5616_(victim.m_6080_());
        }
        sl.m_7967_(made);

        // record the infector and hook the assimilation
        if (killer instanceof net.minecraft.world.entity.LivingEntity killerLiving) {
            VoidBiomassEvents.rememberInfector(victim, killerLiving);
            VoidBiomassEvents.hookAssimilation(victim, killerLiving);
        } else {
            // no living killer: use the recorded infector
            net.minecraft.world.entity.LivingEntity layered = VoidBiomassEvents.infectorOf(victim);
            VoidBiomassEvents.hookAssimilation(victim, layered);
        }

        // particles and sound
        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_235898_,
                victim.m_20185_(), victim.m_20186_() + 0.8D, victim.m_20189_(),
                24, 0.4D, 0.5D, 0.4D, 0.03D);
        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123760_,
                victim.m_20185_(), victim.m_20186_() + 0.6D, victim.m_20189_(),
                32, 0.5D, 0.6D, 0.5D, 0.12D);
        sl.m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                net.minecraft.sounds.SoundEvents.f_11852_,
                net.minecraft.sounds.SoundSource.HOSTILE, 0.8F, 0.6F);
    }

}
