/*
 * Converts a non-player living entity into its void counterpart. execute picks the target type
 * from VoidTransformTable, adjusts it for crowding, water and creepers, and gates some targets on
 * the world infection phase. It then destroys the original through hardClear and spawns the
 * replacement at the same position and rotation. hardClear removes the entity in layers and
 * schedules a purge ten server ticks later that hunts for any entity with the same UUID in every
 * level. The EonAssimilated flag makes a repeated execute only clear again.
 */
package com.weldelio.combat;

import com.weldelio.entity.AquaticVoidMass;
import com.weldelio.entity.VoidMass;
import com.weldelio.network.ModNetwork;
import com.weldelio.registry.ModEffects;
import com.weldelio.registry.ModEntities;
import com.weldelio.registry.SilenceIronGuardianContent;
import com.weldelio.util.EonLog;
import com.weldelio.util.vx.TrueDamageEntry;
import com.weldelio.world.WorldInfectionData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class VoidAssimilation {

    public static final float INSTANT_FLAT = 8.0F;
    public static final float INSTANT_PER_LEVEL = 0.1F;

    private VoidAssimilation() {}

    /**
     * The threshold is 8 + max health × 0.1 × level, with the level clamped to 1..9. At 100 max
     * health and level 3 it is 8 + 30 = 38, so health below 38 qualifies.
     */
    public static boolean isBelowInstantThreshold(LivingEntity entity, int level) {
        if (entity == null) return false;
        float lv = Math.max(1, Math.min(level, 9));
        float threshold = INSTANT_FLAT + entity.m_21233_() * (INSTANT_PER_LEVEL * lv);
        return entity.m_21223_() < threshold;
    }

    public static boolean execute(LivingEntity entity) {
        if (entity == null || entity.m_9236_().m_5776_()) return false;
        if (entity instanceof Player) return false;
        // An already-assimilated entity is cleared again and reported as true, with no second
        // spawn and no added points.
        if (entity.getPersistentData().m_128471_("EonAssimilated")) {
            hardClear(entity);
            VoidBiomassEvents.hookAssimilation(entity, null);
            return true;
        }
        EntityType<?> targetType = VoidTransformTable.getTarget(entity.m_6095_());

        if (targetType == ModEntities.VOIDMASS.get()) {
            boolean capped = false;
            // If 15 or more AquaticVoidMass are within 32 blocks, the three nearest living
            // VoidMass each gain 0.5 biomass and the target stays a land VoidMass.
            capped = entity.m_9236_().m_45976_(AquaticVoidMass.class,
                    entity.m_20191_().m_82400_(32.0)).size() >= 15;
            if (capped) {
                List<VoidMass> nearby = entity.m_9236_().m_6443_(VoidMass.class,
                        entity.m_20191_().m_82400_(32.0), e -> e.m_6084_());
                nearby.sort((a, b) -> Double.compare(a.m_20280_(entity), b.m_20280_(entity)));
                int given = Math.min(3, nearby.size());
                for (int i = 0; i < given; i++) {
                    VoidBiomass.add(nearby.get(i), 0.5F);
                }
            }
            // Otherwise a victim in water or standing in a fluid becomes aquatic.
            if (!capped && (entity.m_20069_() || !entity.m_9236_().m_6425_(entity.m_20183_()).m_76178_()))
                targetType = ModEntities.AQUATIC_VOID_MASS.get();
        }

        // A non-void creeper always becomes JIRAN_CREEPER, even when the table gave no target.
        if (entity instanceof Creeper
                && !VoidCreature.isVoid(entity)) {
            targetType = ModEntities.JIRAN_CREEPER.get();
        }

        if (targetType == SilenceIronGuardianContent.TYPE) {
            try {
                WorldInfectionData d =
                        WorldInfectionData.get(entity.m_9236_());
                int phase = d == null ? 0 : d.getPhase();
                // The guardian needs a phase above 4; missing data counts as phase 0, and any
                // exception refuses the conversion.
                if (phase <= 4) return false;
            } catch (Exception ex) {

                EonLog.swallow("VoidAssimilation#1",ex);

                return false;
            }
        }

        if (targetType == ModEntities.ENDER_HERALD.get()) {
            WorldInfectionData data =
                    WorldInfectionData.get(entity.m_9236_());
            int phase = data == null ? 0 : data.getPhase();

            // The herald needs a phase of at least 1; a refused conversion leaves the entity
            // untouched.
            if (phase < 1) return false;
        }

        // The flag, position, rotation and max health are captured before hardClear removes the
        // entity.
        entity.getPersistentData().m_128379_("EonAssimilated", true);
        double px = entity.m_20185_();
        double py = entity.m_20186_();
        double pz = entity.m_20189_();
        float yaw = entity.m_146908_();
        float pitch = entity.m_146909_();
        float maxHealth = entity.m_21233_();

        hardClear(entity);

        if (targetType != null && entity.m_9236_() instanceof ServerLevel server) {
            WorldInfectionData data =
                    WorldInfectionData.get(server);
            if (data != null) {
                // Points are max health / 20 with a floor of 1: 20 health gives 1 and 200 gives
                // 10. They are then synced to all clients.
                float gained = Math.max(1.0F, maxHealth / 20.0F);
                data.addPoints(gained);
                ModNetwork.syncToAll(server.m_7654_());
            }

            // With no target type the original is still cleared and true is returned, but nothing
            // spawns.
            Entity newEntity = targetType.m_20615_(server);
            if (newEntity != null) {
                newEntity.m_7678_(px, py, pz, yaw, pitch);
                if (newEntity instanceof LivingEntity newLiving) {
                    // The replacement starts at its own full health.
                    newLiving.m_21153_(newLiving.m_21233_());
                }
                server.m_7967_(newEntity);
            }
        }

        VoidBiomassEvents.hookAssimilation(entity, null);
        return true;
    }

    public static void hardClear(LivingEntity entity) {
        VoidTombstone.bury(entity);
        entity.m_21195_(ModEffects.VOID_INFECTION.get());
        // Players are only buried and lose the infection effect; nothing below touches them.
        if (entity instanceof Player) return;
        TrueDamageEntry.apply(entity, entity.m_21233_());

        // If true damage left the entity alive, health is set to 0, with ForceHealth.write as a
        // further step.
        if (entity.m_6084_()) {
            entity.m_21153_(0.0F);
            if (entity.m_6084_()) ForceHealth.write(entity, 0.0F);
        }
        if (!entity.m_6084_() && !entity.m_213877_()) {
            try {
                // The death call runs only when the entity's block position is loaded; failures
                // are logged and ignored.
                if (entity.m_9236_().m_46749_(entity.m_20183_()))
                    entity.m_6667_(entity.m_269291_().m_287172_());
            } catch (Throwable ex) { EonLog.swallow("VoidAssimilation#die", ex); }
        }

        EonHardRemove.force(entity);
        EonGhostSweep.watch(entity);
        try {
            // The deep purge runs unless the entity is already removed with a recorded reason; a
            // positive scrub count discards it.
            if (!entity.m_213877_() || EonHardRemove.rawReason(entity) == null) {
                int deep = EonDeepPurge.scrub(entity);
                if (deep > 0) {
                    entity.m_142467_(Entity.RemovalReason.DISCARDED);
                }
            }
        } catch (Throwable ex) { EonLog.swallow("VoidAssimilation#deep", ex); }

        // Re-check a few ticks later for leftover copies of this entity.
        UUID id = entity.m_20148_();
        MinecraftServer srv = entity.m_20194_();
        if (srv != null) {
            // The purge is due 10 ticks after the server's current tick count.
            int due = srv.m_129921_() + 10;
            schedulePurge(due, id);
        }
    }

    private static void schedulePurge(int due, UUID id) {
        // Each call adds its own listener, which waits for the END phase of the first server tick
        // at or after due.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, TickEvent.ServerTickEvent.class,
                new Consumer<TickEvent.ServerTickEvent>() {
                    @Override
                    public void accept(TickEvent.ServerTickEvent event) {
                        MinecraftServer srv = ServerLifecycleHooks.getCurrentServer();
                        if (event.phase != TickEvent.Phase.END || srv == null || srv.m_129921_() < due) return;
                        MinecraftForge.EVENT_BUS.unregister(this);
                        eonForcePurge(id);
                    }
                });
    }

    public static void eonForcePurge(UUID id) {
        MinecraftServer srv = ServerLifecycleHooks.getCurrentServer();
        if (srv == null || id == null) return;
        for (ServerLevel sl : srv.m_129785_()) {
            List<Entity> hit = new ArrayList<>();
            // Matches are collected first and handled afterwards, so removal does not alter the
            // entity list being iterated.
            for (Entity e : sl.m_142646_().m_142273_())
                if (e != null && id.equals(e.m_20148_())) hit.add(e);
            for (Entity e : hit) {
                if (e instanceof LivingEntity le) {
                    le.m_21195_(ModEffects.VOID_INFECTION.get());
                    le.m_21153_(0.0F);
                    // Living copies lose the infection, health, assimilation flag and velocity
                    // before the forced removal.
                    le.getPersistentData().m_128473_("EonAssimilated");
                    le.m_20334_(0, 0, 0);
                }
                EonHardRemove.force(e);
                EonGhostSweep.watch(e);
            }
        }
    }
}
