/*
 * Groups Aquatic Void Masses in each server level into four-member merge sessions and turns each
 * finished session into one Aquatic Large Clump. Join and leave events keep a per-level set of
 * loaded masses. Each level tick first advances every running session: it recomputes the centre,
 * pulls the members in and fuses them once the session is old enough. It then runs a scan over a
 * snapshot of that set, spread across ticks, to start at most one new session. Unloading a level
 * throws away all of its state.
 */
package com.weldelio.world;

import com.weldelio.combat.VoidBiomass;
import com.weldelio.entity.AquaticLargeVoidClump;
import com.weldelio.entity.AquaticVoidMass;
import com.weldelio.registry.ModEntities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Fuses nearby Aquatic Void Masses into a single Aquatic Large Clump.
 *
 * <p>This server-side director picks four Aquatic Void Masses within
 * {@value #MERGE_RADIUS} blocks of one another, draws them towards their common
 * centre for {@value #MAX_TICKS} ticks while emitting particles, then discards the
 * four originals and spawns an Aquatic Large Clump in their place.</p>
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness")
public final class AquaticClumpMergeHandler {
    private AquaticClumpMergeHandler() {}

    public static final String EONM377 = "EONM377MERGE";

    private static final double MERGE_RADIUS = 8.0;
    private static final int REQUIRED = 4;
    private static final int MIN_PHASE = 1;
    private static final int SCAN_INTERVAL = 20;
    private static final int MAX_TICKS = 140;
    private static final double APPROACH_SPEED = 0.075;

    /**
     * Holds the state for each level; an entry is created when the first mass joins that level and
     * is removed when the level unloads.
     */
    private static final Map<ServerLevel, Groups> WORLDS = new HashMap<>();

    private static final class Groups {
        /**
         * Kept in join order, so each scan snapshot visits masses in that order; stale entries are
         * also pruned when the scan reaches them as seeds.
         */
        final Set<AquaticVoidMass> loaded = new LinkedHashSet<>();
        /**
         * Members of running sessions, so a mass can be neither a seed nor a neighbour in a second
         * session at the same time.
         */
        final Set<AquaticVoidMass> busy = new HashSet<>();
        final List<Session> sessions = new ArrayList<>();
        /**
         * Cursor into a copied snapshot of loaded, so masses joining or leaving while a scan spans
         * several ticks cannot disturb the iteration; null means no scan is running.
         */
        Iterator<AquaticVoidMass> pending;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void join(EntityJoinLevelEvent event) {
        if (event.getLevel() instanceof ServerLevel level && event.getEntity() instanceof AquaticVoidMass mass) {
            WORLDS.computeIfAbsent(level, ignored -> new Groups()).loaded.add(mass);
        }
    }

    @SubscribeEvent
    public static void leave(EntityLeaveLevelEvent event) {
        if (event.getLevel() instanceof ServerLevel level && event.getEntity() instanceof AquaticVoidMass mass) {
            Groups groups = WORLDS.get(level);
            if (groups != null) groups.loaded.remove(mass);
        }
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        // Sessions still running in this level are dropped without fusing.
        if (event.getLevel() instanceof ServerLevel level) WORLDS.remove(level);
    }

    private static final class Session {
        final ServerLevel level;
        final List<AquaticVoidMass> members = new ArrayList<>();
        Vec3 centre;
        int ticks = 0;
        Session(ServerLevel level, Vec3 centre) { this.level = level; this.centre = centre; }
        /**
         * A session fails if it has no members, or if any member fails its own check or no longer
         * resolves by its id to the same object in the level.
         */
        boolean valid() {
            for (AquaticVoidMass m : members) {
                if (!m.m_6084_() || level.m_8791_(m.m_20148_()) != m) return false;
            }
            return !members.isEmpty();
        }
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        Groups groups = WORLDS.get(level);
        if (groups == null) return;

        for (var it = groups.sessions.iterator(); it.hasNext(); ) {
            Session s = it.next();
            if (s.level != level) continue;
            // Releasing the members from busy lets them seed or join a later session.
            if (!s.valid()) { groups.busy.removeAll(s.members); it.remove(); continue; }
            s.ticks++;
            Vec3 mid = Vec3.f_82478_;
            // The centre is recomputed as the average member position every tick, so it follows
            // the group as the members move.
            for (AquaticVoidMass m : s.members) mid = mid.m_82549_(m.m_20182_());
            mid = mid.m_82490_(1.0 / s.members.size());
            s.centre = mid;
            for (AquaticVoidMass m : s.members) {
                Vec3 d = new Vec3(mid.f_82479_ - m.m_20185_(), mid.f_82480_ - m.m_20186_(), mid.f_82481_ - m.m_20189_());
                // Members already about at the centre are not pushed.
                if (d.m_82556_() > 0.04) m.m_20256_(d.m_82541_().m_82490_(APPROACH_SPEED));
                level.m_8767_(ParticleTypes.f_123746_,
                        m.m_20185_(), m.m_20186_() + 0.5, m.m_20189_(), 2, 0.15, 0.15, 0.15, 0.01);
            }
            // With MAX_TICKS at 140, a group is drawn together for 140 ticks, seven seconds at the
            // normal 20 ticks per second, before it fuses.
            if (s.ticks >= MAX_TICKS) { fuse(s); groups.busy.removeAll(s.members); it.remove(); }
        }

        if (groups.pending == null) {
            // A new scan starts only on game ticks divisible by 20, and only if at least four
            // masses are loaded and the phase is at least 1.
            if (level.m_46467_() % SCAN_INTERVAL != 0) return;
            if (groups.loaded.size() < REQUIRED || EonPhase.phase(level) < MIN_PHASE) return;
            groups.pending = List.copyOf(groups.loaded).iterator();
        }
        // Check at most 16 seeds per tick; the rest of the snapshot is resumed next tick.
        for (int budget = 16; budget > 0 && groups.pending.hasNext(); budget--) {
            AquaticVoidMass seed = groups.pending.next();
            // A seed that fails the liveness or id check is pruned from loaded here, since leave
            // events may not cover every case.
            if (!seed.m_6084_() || level.m_8791_(seed.m_20148_()) != seed) { groups.loaded.remove(seed); continue; }
            if (groups.busy.contains(seed) || !groups.loaded.contains(seed)) continue;
            // The query also returns the seed itself, so the group always includes it; the 64.0
            // cap on the distance measure matches MERGE_RADIUS squared.
            List<AquaticVoidMass> near = level.m_6443_(AquaticVoidMass.class,
                    seed.m_20191_().m_82400_(MERGE_RADIUS),
                    m -> m.m_6084_() && !groups.busy.contains(m) && m.m_20280_(seed) <= 64.0D);
            if (near.size() < REQUIRED) continue;
            near.sort((a, b) -> Double.compare(a.m_20280_(seed), b.m_20280_(seed)));
            // Sorting by distance from the seed puts the seed first, at distance zero, followed by
            // its three closest neighbours.
            List<AquaticVoidMass> group = new ArrayList<>(near.subList(0, REQUIRED));
            Vec3 mid = Vec3.f_82478_;
            for (AquaticVoidMass m : group) mid = mid.m_82549_(m.m_20182_());
            mid = mid.m_82490_(1.0 / group.size());
            double totalBiomass = 0.0;
            for (AquaticVoidMass member : group) totalBiomass += (double) VoidBiomass.get(member);
            // The four members need a combined biomass of at least 32, so four masses of 8 each
            // are just enough.
            if (totalBiomass < 32.0) continue;
            int nearLargeCount = level.m_6443_(AquaticLargeVoidClump.class,
                    AABB.m_165882_(seed.m_20182_(), 64.0D, 64.0D, 64.0D), e -> e.m_6084_()).size();
            // A seed is skipped when five or more large clumps are already near it, which limits
            // how densely clumps can gather.
            if (nearLargeCount >= 5) continue;
            Session s = new Session(level, mid);
            s.members.addAll(group);
            groups.sessions.add(s);
            groups.busy.addAll(group);
            // Clearing pending ends the current scan, so at most one session starts per tick and
            // the next scan waits for the next 20-tick boundary.
            groups.pending = null;
            level.m_6263_(null, mid.f_82479_, mid.f_82480_, mid.f_82481_, SoundEvents.f_276434_, SoundSource.HOSTILE, 1.0F, 0.7F);
            return;
        }
        // Clearing an exhausted cursor lets the next scan start at the following 20-tick boundary.
        if (!groups.pending.hasNext()) groups.pending = null;
    }

    /**
     * Runs after the caller has pulled the group together, and places the clump at the last
     * computed centre.
     */
    private static void fuse(Session s) {
        Vec3 mid = s.centre;
        Entity clump = ModEntities.AQUATIC_LARGE_CLUMP.get().m_20615_(s.level);
        if (clump == null) return;
        clump.m_7678_(mid.f_82479_, mid.f_82480_, mid.f_82481_, s.level.f_46441_.m_188501_() * 360.0F, 0.0F);
        // If the clump cannot be created or added, the members are left in place; the caller still
        // ends the session.
        if (!s.level.m_7967_(clump)) return;
        for (AquaticVoidMass m : s.members) {
            s.level.m_8767_(ParticleTypes.f_123745_,
                    m.m_20185_(), m.m_20186_() + 0.4, m.m_20189_(), 14, 0.3, 0.3, 0.3, 0.02);
            // The originals are discarded only after the clump has been added successfully.
            m.m_146870_();
        }
        s.level.m_6263_(null, mid.f_82479_, mid.f_82480_, mid.f_82481_, SoundEvents.f_276489_, SoundSource.HOSTILE, 1.2F, 0.7F);
        s.level.m_8767_(ParticleTypes.f_123746_,
                mid.f_82479_, mid.f_82480_ + 0.6, mid.f_82481_, 40, 0.5, 0.6, 0.5, 0.05);
    }
}
