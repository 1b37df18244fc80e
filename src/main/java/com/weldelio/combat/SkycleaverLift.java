package com.weldelio.combat;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Skycleaver air-launch: lifts a living entity upward over a short window, driven from the server tick.
 * Non-player entities are pinned to the eased target height every tick; players get an upward velocity
 * push instead. A job ends once the target height is reached, after 30 ticks, or when the entity dies,
 * is removed or changes dimension.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SkycleaverLift {
    private SkycleaverLift() {}

    public static final String EONM790 = "EONM790LIFT";
    public static final int TICKS = 20;             // rise window in ticks
    public static final int GRACE_TICKS = 10;
    // Players get a weaker velocity push instead of being repositioned.
    public static final double PLAYER_PUSH = 1.06;  // upward velocity added per tick while below the target height
    /**
     * Halves player lifts: a 6-block request moves a player 3 blocks.
     */
    public static final double PLAYER_LIFT_MULT = 0.5;

    public static final String K_LIFT_END = "EonLiftEnd810";  // game time when the last lift ended
    public static final String K_LIFT_UNTIL = "EonLiftUntil810"; // game time before which no new lift may start

    // Minimum ticks between lift starts on the same entity.
    public static final int RE_LIFT_BLOCK_TICKS = 40;

    /**
     * Holds the entity weakly, so a pending job never keeps it alive. dim and startY are fixed
     * when the job is created.
     */
    private static final class Job {
        final WeakReference<LivingEntity> ref;
        final ResourceKey<Level> dim;
        final double startY;
        final double wantTotal;
        int elapsed;
        Job(LivingEntity e, double wantTotal) {
            this.ref = new WeakReference<>(e);
            this.dim = e.m_9236_().m_46472_();
            this.startY = e.m_20186_();
            this.wantTotal = wantTotal;
            this.elapsed = 0;
        }
        /** Target height: linear progress over {@link #TICKS}, capped at the full lift. */
        double targetY() {
            // With wantTotal 4, elapsed 5 gives p 0.25 and targetY startY + 1. From elapsed 20 on,
            // targetY stays at the full height.
            double p = Math.min(1.0, (double) elapsed / (double) TICKS);
            return startY + wantTotal * p;
        }
    }

    /**
     * Keyed by UUID, so there is at most one job per entity. The map is concurrent, so the tick
     * loop can remove entries while iterating.
     */
    private static final Map<UUID, Job> JOBS = new ConcurrentHashMap<>();

    /**
     * Starts a lift of {@code blocks} on the target unless it is client side, dead, a creative or spectator
     * player, a player wearing Eon boots, still re-lift gated, or already being lifted. Players are lifted half as far.
     */
    public static void apply(LivingEntity target, double blocks) {
        if (target == null || target.m_9236_().m_5776_() || blocks <= 0.0D) return;
        if (!target.m_6084_() || target.m_21224_()) return;
        if (target instanceof Player pl && (pl.m_7500_() || pl.m_5833_())) return;
        if (target instanceof Player) {
            if (ZhanlongPassives.eonBootsWorn(target)) return;
            blocks *= PLAYER_LIFT_MULT;
        }
        // The gate is checked before current() but written only after it, so a call refused
        // because of an active job does not push the gate out. Starts are at least 40 ticks apart.
        long now = target.m_9236_().m_46467_();
        net.minecraft.nbt.CompoundTag pd = target.getPersistentData();
        if (pd.m_128454_(K_LIFT_UNTIL) > now) return;
        // current() also ends finished or stale jobs, so a completed job here frees the slot.
        if (current(target) != null) return;
        pd.m_128356_(K_LIFT_UNTIL, now + RE_LIFT_BLOCK_TICKS);
        JOBS.put(target.m_20148_(), new Job(target, blocks));
    }

    /** Returns the entity if it has an unfinished lift, else null; finished or stale jobs are removed. */
    public static LivingEntity current(LivingEntity target) {
        if (target == null) return null;
        Job job = JOBS.get(target.m_20148_());
        if (job == null) return null;
        LivingEntity e = job.ref.get();
        if (e == null || !e.m_6084_() || e.m_213877_()) { JOBS.remove(target.m_20148_()); return null; }
        // A job ends after tick 30 or within 0.05 of full height. Only this normal end writes
        // K_LIFT_END.
        if (job.elapsed > 30 || e.m_20186_() >= job.startY + job.wantTotal - 0.05) {
            JOBS.remove(target.m_20148_());
            e.getPersistentData().m_128356_(K_LIFT_END, e.m_9236_().m_46467_());
            return null;
        }
        return e;
    }

    /** Advances all lift jobs at the end of each server tick. */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per tick, in the END phase.
        if (event.phase != TickEvent.Phase.END) return;
        if (JOBS.isEmpty()) return;
        java.util.Iterator<Map.Entry<UUID, Job>> it = JOBS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Job> en = it.next();
            Job j = en.getValue();
            LivingEntity e = j.ref.get();
            // Jobs are dropped without writing K_LIFT_END when the entity is gone, dead, removed,
            // not on a server level, or in another dimension than at start.
            if (e == null || !e.m_6084_() || e.m_213877_() || !(e.m_9236_() instanceof ServerLevel sl)
                    || !j.dim.equals(sl.m_46472_())) { it.remove(); continue; }
            // elapsed is incremented before targetY, so the first tick already moves 1/20 of the
            // way.
            j.elapsed++;
            double targetY = j.targetY();
            // Non-players reach full height at elapsed 20 and end on the next tick. Players may
            // need until elapsed 31.
            if (j.elapsed > 30 || e.m_20186_() >= j.startY + j.wantTotal - 0.05) {
                e.getPersistentData().m_128356_(K_LIFT_END, e.m_9236_().m_46467_());
                it.remove(); continue;
            }
            if (e instanceof Player) {
                // Players are pushed upward by velocity only, never repositioned.
                if (e.m_20186_() < targetY - 0.05) {
                    // Applied every tick while the player is more than 0.05 below the target.
                    e.m_5997_(0.0, PLAYER_PUSH, 0.0);
                    e.f_19789_ = 0F; e.f_19864_ = true;
                }
                continue;
            }
            // Pin other entities to the eased target height every tick while lifting.
            double want = Math.max(e.m_20186_(), targetY);
            e.m_6034_(e.m_20185_(), want, e.m_20189_());
            e.f_19789_ = 0F;
            e.m_20334_(0.0, 0.0, 0.0);
            e.f_19864_ = true;
        }
    }

    /**
     * Drops the job without writing K_LIFT_END or clearing K_LIFT_UNTIL, so the re-lift gate still
     * holds.
     */
    public static void clear(LivingEntity e) {
        if (e != null) JOBS.remove(e.m_20148_());
    }
}
