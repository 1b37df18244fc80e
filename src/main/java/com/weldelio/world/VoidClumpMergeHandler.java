/*
 * Gathers void masses near players into groups of three that lie within a short distance of each
 * other, and turns any group whose summed biomass reaches the threshold into one LargeVoidClump. A
 * server tick end first advances the running merge sessions, then, for each level, starts or
 * resumes a Scan that checks a limited number of seeds per tick. When a seed has only one
 * neighbour, the Scan may start a Walk, a breadth-first search spread over several ticks. A found
 * group goes through commit into startSession, which flags the members in their persistent data,
 * freezes them and registers a Session. tickSessions then pulls the members toward their shared
 * centre until they are close enough or time runs out, and finishSession replaces them with the
 * clump.
 */
package com.weldelio.world;

import com.weldelio.combat.VoidBiomass;
import com.weldelio.entity.LargeVoidClump;
import com.weldelio.entity.VoidMass;
import com.weldelio.registry.ModEntities;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Pulls groups of three nearby void masses together and, once their combined
 * biomass reaches the threshold, merges them into a LargeVoidClump. Members
 * are released again if the merge is aborted or the level unloads.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VoidClumpMergeHandler {

    public static final String EONC177_PICK3 = "EONC177PICK3";

    /**
     * Squared form of an 8-block distance, compared against squared entity distances so no square
     * root is needed.
     */
    private static final double MERGE_RADIUS_SQR = 8.0 * 8.0;
    /**
     * Summed biomass of the three members needed for commit to start a session, e.g. 5 + 6 + 5 =
     * 16 qualifies.
     */
    private static final float BIOMASS_REQUIRED = 16f;
    /** every SCAN_INTERVAL ticks the level is searched again for merge
     *  groups */
    private static final int SCAN_INTERVAL = 20;
    /** session timeout (ticks) */
    private static final int MAX_MERGE_TICKS = 140;
    /** movement speed (blocks/tick) for the approach */
    private static final double APPROACH_SPEED = 0.075;
    /** seeds processed per server tick slice */
    private static final int SEEDS_PER_TICK = 16;

    /** An in-progress, budget-aware scan over one level. */
    private static final class Scan {
        /**
         * Snapshot taken when the scan starts; masses that appear later are ignored until the next
         * scan.
         */
        final Set<VoidMass> eligible;
        /**
         * Cursor into the eligible set; it persists across ticks so each seed is visited once per
         * scan.
         */
        final Iterator<VoidMass> seeds;
        /**
         * Pending multi-tick search; while it is set, the next slices only advance it and no new
         * seeds are read.
         */
        private Walk walk;

        Scan(Set<VoidMass> eligible) {
            this.eligible = eligible;
            this.seeds = eligible.iterator();
        }

        /** Mergeable neighbors of {@code p} within the merge radius,
         *  restricted to the scan's eligible set. */
        private java.util.List<VoidMass> neighbors(ServerLevel level, VoidMass p) {
            // The box query is only a coarse pre-filter; the squared-distance test trims the box
            // corners down to a true 8-block sphere.
            return level.m_6443_(VoidMass.class, p.m_20191_().m_82400_(8.0D),
                    m -> m != p && eligible.contains(m) && m.m_6084_() && !isMerging(m)
                            && m.m_20280_(p) <= MERGE_RADIUS_SQR);
        }

        /** Advance one slice: resume an in-flight walk, then scan seeds up to
         *  the per-slice budget. Returns {@code true} when the scan is
         *  complete. */
        private boolean advance(ServerLevel level) {
            // A running walk uses the whole slice, and the scan only counts as finished once the
            // walk has ended and the seeds are exhausted.
            if (walk != null) {
                if (walk.advance(level)) walk = null;
                return walk == null && !seeds.hasNext();
            }
            // At most 16 seeds per tick, counting seeds that are skipped, which bounds the cost of
            // each tick.
            int budget = SEEDS_PER_TICK;
            while (budget-- > 0 && seeds.hasNext()) {
                VoidMass seed = seeds.next();
                // Seeds may have died, been unloaded or joined a session since the snapshot was
                // taken.
                if (!available(level, seed)) continue;
                java.util.List<VoidMass> near = neighbors(level, seed);
                if (near.isEmpty()) continue;
                // With a single direct neighbor, the third member comes from
                // the link's neighbors; closer masses around the seed may
                // still beat that bound and are searched for first.
                if (near.size() == 1) {
                    VoidMass link = near.get(0);
                    java.util.List<VoidMass> further = neighbors(level, link);
                    // The link's neighbour list contains the seed itself, which would otherwise be
                    // picked as its own third member.
                    further.remove(seed);
                    if (further.isEmpty()) continue;
                    // ub becomes the link's neighbour that lies nearest the seed; it may be up to
                    // 16 blocks from the seed, because it only has to be within 8 of the link.
                    VoidMass ub = further.get(0);
                    for (VoidMass m : further)
                        if (m.m_20280_(seed) < ub.m_20280_(seed)) ub = m;
                    // contenders: eligible masses around the seed that are
                    // closer than the bound
                    double ubSqr = ub.m_20280_(seed);
                    // The box is sized by the bound's true distance, and the filter keeps only
                    // masses strictly closer to the seed than that bound.
                    java.util.Set<VoidMass> contenders = new java.util.HashSet<>(level.m_6443_(VoidMass.class,
                            seed.m_20191_().m_82400_(Math.sqrt(ubSqr)),
                            m -> m != seed && m != link && eligible.contains(m) && m.m_6084_()
                                    && !isMerging(m) && m.m_20280_(seed) < ubSqr));
                    // With no closer candidate the bound is used directly: near then holds the
                    // link and ub, and the selection below picks both.
                    if (contenders.isEmpty()) {
                        near.add(ub);
                    } else {
                        // The walk tries to reach a closer contender through chains of neighbours;
                        // this slice ends here and the walk resumes on later ticks.
                        walk = new Walk(seed, link, ub, contenders);
                        return false;
                    }
                }
                // Keeps the two neighbours nearest the seed; e.g. squared distances 4, 9, 1 in
                // that order end with second at 1 and third at 4.
                VoidMass second = null, third = null;
                for (VoidMass m : near) {
                    if (second == null || m.m_20280_(seed) < second.m_20280_(seed)) {
                        third = second;
                        second = m;
                    } else if (third == null || m.m_20280_(seed) < third.m_20280_(seed)) {
                        third = m;
                    }
                }
                // A lone neighbour that did not reach the single-neighbour branch's fallback
                // cannot form a trio.
                if (third == null) continue;
                commit(level, seed, second, third);
            }
            // The scan reports completion once every seed has been read.
            return !seeds.hasNext();
        }

        /** Resumable breadth-first search from {@code seed} for the closest
         *  reachable contender, run in slices of up to 256 steps. */
        private final class Walk {
            /**
             * The seed and link stay fixed, and the group found always includes both of them.
             */
            final VoidMass seed, link;
            final java.util.Set<VoidMass> contenders;
            /**
             * Maps each reached mass to the mass it was reached from; the seed points to itself,
             * which marks the end of the path trace.
             */
            final java.util.Map<VoidMass, VoidMass> parent = new java.util.HashMap<>();
            final java.util.ArrayDeque<VoidMass> queue = new java.util.ArrayDeque<>();
            /**
             * Neighbours of node that have not been examined yet; one edge is handled per step so
             * the search can stop in the middle of a node.
             */
            java.util.Iterator<VoidMass> edges = java.util.Collections.<VoidMass>emptyIterator();
            /**
             * The node whose edges are being examined.
             */
            VoidMass node;
            /**
             * The reached mass nearest the seed so far; it starts as the bound found by
             * Scan.advance.
             */
            VoidMass best;
            /**
             * Non-null once the search is over; it then follows parent links from best back to the
             * seed.
             */
            VoidMass trace;

            Walk(VoidMass seed, VoidMass link, VoidMass bound,
                    java.util.Set<VoidMass> contenders) {
                this.seed = seed;
                this.link = link;
                this.best = bound;
                this.contenders = contenders;
                // The seed, link and bound are marked as already reached, so the search never
                // queues them again.
                parent.put(seed, seed);
                parent.put(link, seed);
                parent.put(bound, link);
                queue.add(link);
                queue.add(bound);
            }

            boolean advance(ServerLevel level) {
                // If the seed or link has become unusable, or the two have drifted beyond merge
                // range, the walk is dropped without a merge.
                if (!available(level, seed) || !available(level, link)
                        || seed.m_20280_(link) > MERGE_RADIUS_SQR) {
                    return true; // cluster gone: drop
                }
                // Each step handles one edge, one dequeue or one trace hop, and 256 steps are
                // allowed per tick.
                int steps = 256;
                while (steps-- > 0) {
                    if (trace != null) {
                        // The path back to the seed is fully checked, so the group seed, link,
                        // best is handed to commit, which checks availability and biomass again.
                        if (trace == seed) {
                            commit(level, seed, link, best);
                            return true;
                        }
                        VoidMass next = parent.get(trace);
                        // Every hop on the path must still be available and within merge range,
                        // otherwise the walk ends without a merge.
                        if (next == null || !available(level, trace)
                                || trace.m_20280_(next) > MERGE_RADIUS_SQR) {
                            return true;
                        }
                        trace = next;
                    } else if (contenders.isEmpty() || (!edges.hasNext() && queue.isEmpty())) {
                        trace = best;
                    } else if (edges.hasNext()) {
                        VoidMass next = edges.next();
                        // putIfAbsent records the first discovery only, so each mass is queued
                        // once and its parent is the breadth-first predecessor.
                        if (parent.putIfAbsent(next, node) == null) {
                            // Reaching a contender removes it from the set, and best changes only
                            // when the contender is strictly nearer the seed.
                            if (contenders.remove(next) && next.m_20280_(seed) < best.m_20280_(seed))
                                best = next;
                            queue.add(next);
                        }
                    } else {
                        node = queue.remove();
                        // An unavailable node keeps its old, empty edge iterator, so the next step
                        // dequeues again.
                        if (available(level, node)) edges = neighbors(level, node).iterator();
                    }
                }
                return false;
            }
        }
    }

    /** Active per-level scan (cursor survives across ticks). */
    private static final java.util.Map<ServerLevel, Scan> SCANS = new java.util.HashMap<>();

    private static boolean available(ServerLevel level, VoidMass m) {
        // The UUID lookup must return this exact instance, which rejects stale references to
        // masses that were removed or replaced.
        return m.m_6084_() && level.m_8791_(m.m_20148_()) == m && !isMerging(m);
    }

    private static void commit(ServerLevel level, VoidMass seed, VoidMass a, VoidMass b) {
        // Members are checked again here because several ticks may pass between finding a group
        // and committing it.
        if (!available(level, seed) || !available(level, a) || !available(level, b)) return;
        float bio = VoidBiomass.get(seed) + VoidBiomass.get(a) + VoidBiomass.get(b);
        if (bio >= BIOMASS_REQUIRED) startSession(level, java.util.List.of(seed, a, b), bio);
    }

    private VoidClumpMergeHandler() {
    }

    /**
     * Sessions in progress on all levels, advanced once per server tick.
     */
    private static final java.util.List<Session> SESSIONS = new java.util.ArrayList<>();

    private static final class Session {
        final ServerLevel level;
        final java.util.List<VoidMass> members = new java.util.ArrayList<>();
        /**
         * The average of the members' starting positions, fixed when the session starts; members
         * are pulled toward it.
         */
        net.minecraft.world.phys.Vec3 center = net.minecraft.world.phys.Vec3.f_82478_;
        int ticks = 0;
        float biomassTotal = 0f;

        Session(ServerLevel level) {
            this.level = level;
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per tick, at the end phase only.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // Sessions advance before scanning, so a group started by this tick's scan begins moving
        // on the next tick.
        tickSessions();
        for (ServerLevel level : server.m_129785_()) {
            Scan scan = SCANS.get(level);
            // A new scan starts only on ticks whose game time is a multiple of 20 and only if none
            // is running for this level.
            if (scan == null && level.m_46467_() % SCAN_INTERVAL == 0) {
                // Start a scan only near players.
                Set<VoidMass> cursor = new LinkedHashSet<>();
                for (Player player : level.m_6907_()) {
                    cursor.addAll(level.m_6443_(VoidMass.class,
                            player.m_20191_().m_82400_(64.0D),
                            m -> m.m_6084_() && !isMerging(m)));
                }
                // Fewer than three candidates can never form a group, so no scan is created.
                if (cursor.size() >= 3) {
                    scan = new Scan(cursor);
                    SCANS.put(level, scan);
                }
            }
            if (scan != null && scan.advance(level)) SCANS.remove(level);
        }
    }

    private static boolean isMerging(Entity e) {
        // A missing tag reads as false, so masses that were never flagged count as not merging.
        return e.getPersistentData().m_128471_("EonMerging");
    }

    private static void release(VoidMass m) {
        // Returning early keeps the saved AI flag from being applied to a mass that was never
        // frozen.
        if (!isMerging(m)) return;
        // Restores the mass's AI flag from before the merge, then removes both markers.
        m.m_21557_(m.getPersistentData().m_128471_("EonMergePreviousNoAi"));
        m.getPersistentData().m_128473_("EonMerging");
        m.getPersistentData().m_128473_("EonMergePreviousNoAi");
    }

    @SubscribeEvent
    public static void onJoin(net.minecraftforge.event.entity.EntityJoinLevelEvent e) {
        // A mass saved while still flagged as merging is released when it
        // rejoins a level.
        if (e.getLevel().m_5776_() || !(e.getEntity() instanceof VoidMass m)) return;
        release(m);
    }

    @SubscribeEvent
    public static void onUnload(net.minecraftforge.event.level.LevelEvent.Unload e) {
        // Unloading drops the level's scan and releases the members of its sessions, so no mass
        // stays frozen.
        if (!(e.getLevel() instanceof ServerLevel level)) return;
        SCANS.remove(level);
        SESSIONS.removeIf(s -> {
            if (s.level != level) return false;
            s.members.forEach(VoidClumpMergeHandler::release);
            return true;
        });
    }

    private static void startSession(ServerLevel level, java.util.List<VoidMass> members, float biomassTotal) {
        Session s = new Session(level);
        double cx = 0, cy = 0, cz = 0;
        for (VoidMass m : members) {
            s.members.add(m);
            // The previous AI flag is saved in persistent data so release can restore it, even
            // after a save and reload.
            m.getPersistentData().m_128379_("EonMergePreviousNoAi", m.m_21525_());
            m.getPersistentData().m_128379_("EonMerging", true);
            m.m_21557_(true);
            m.m_21573_().m_26573_();
            m.m_20334_(0, 0, 0);
            cx += m.m_20185_();
            cy += m.m_20186_();
            cz += m.m_20189_();
        }
        s.center = new net.minecraft.world.phys.Vec3(cx / members.size(), cy / members.size(), cz / members.size());
        s.biomassTotal = biomassTotal;
        SESSIONS.add(s);
        // The sound and particles mark the centre where the clump will appear.
        level.m_6263_(null, s.center.f_82479_, s.center.f_82480_, s.center.f_82481_, SoundEvents.f_276434_, net.minecraft.sounds.SoundSource.HOSTILE, 1.2F, 0.6F);
        level.m_8767_(ParticleTypes.f_235898_, s.center.f_82479_, s.center.f_82480_ + 0.5D, s.center.f_82481_, 30, 0.6D, 0.4D, 0.6D, 0.02D);
    }

    private static void tickSessions() {
        if (SESSIONS.isEmpty()) return;
        java.util.Iterator<Session> it = SESSIONS.iterator();
        while (it.hasNext()) {
            Session s = it.next();
            s.ticks++;
            boolean done = true;
            // abort the whole session as soon as any member is gone or no
            // longer flagged as merging
            if (s.members.stream().anyMatch(m -> !m.m_6084_()
                    || s.level.m_8791_(m.m_20148_()) != m
                    || !isMerging(m))) {
                s.members.forEach(VoidClumpMergeHandler::release);
                it.remove();
                continue;
            }
            for (VoidMass m : s.members) {
                net.minecraft.world.phys.Vec3 off = s.center.m_82546_(m.m_20182_());
                double len = off.m_82553_();
                // Members within 0.08 blocks of the centre get no further push.
                if (len > 0.08D) {
                    // Speed is 0.05 times the distance plus 0.02, capped at 0.075; e.g. 4 blocks
                    // away gives 0.22 then 0.075, and 0.5 blocks gives 0.045.
                    double speed = Math.min(APPROACH_SPEED, len * 0.05D + 0.02D);
                    // Only horizontal velocity is added; the vertical part of off is ignored.
                    m.m_20256_(m.m_20184_().m_82520_(off.f_82479_ / len * speed, 0, off.f_82481_ / len * speed));
                    m.f_19789_ = 0F;
                    m.f_19864_ = true;
                }
                // The session finishes when every member is within 1.5 blocks of the centre
                // (squared 2.25).
                if (m.m_20238_(s.center) > 1.5D * 1.5D) done = false;
            }
            // After 140 ticks the session finishes anyway, even if members are still apart.
            if (!done && s.ticks < MAX_MERGE_TICKS) continue;
            finishSession(s, s.members);
            it.remove();
        }
    }

    private static void finishSession(Session s, java.util.List<VoidMass> members) {
        // Members are released first, so if creating or adding the clump fails they stay alive
        // with their AI flags restored.
        members.forEach(VoidClumpMergeHandler::release);
        LargeVoidClump clump = ModEntities.LARGE_VOID_CLUMP.get().m_20615_(s.level);
        if (clump == null) return;
        // The clump appears at the session centre and takes the first member's yaw.
        clump.m_7678_(s.center.f_82479_, s.center.f_82480_, s.center.f_82481_, members.get(0).m_146908_(), 0F);
        clump.m_21530_();
        // Members are removed and the biomass is transferred only after the clump has actually
        // been added to the level.
        if (!s.level.m_7967_(clump)) return;
        if (s.biomassTotal > 0F) VoidBiomass.add(clump, s.biomassTotal);
        for (VoidMass m : members) m.m_146870_();
        s.level.m_6263_(null, s.center.f_82479_, s.center.f_82480_, s.center.f_82481_, SoundEvents.f_276434_, net.minecraft.sounds.SoundSource.HOSTILE, 1.4F, 0.6F);
        s.level.m_8767_(ParticleTypes.f_235898_, s.center.f_82479_, s.center.f_82480_ + 0.6D, s.center.f_82481_, 60, 0.8D, 0.6D, 0.8D, 0.05D);
        s.level.m_8767_(ParticleTypes.f_123760_, s.center.f_82479_, s.center.f_82480_ + 0.6D, s.center.f_82481_, 80, 0.9D, 0.7D, 0.9D, 0.3D);
    }
}
