package com.weldelio.registry;

import com.weldelio.entity.HushrotChicken;
import com.weldelio.util.EonLog;
import com.weldelio.world.WorldInfectionData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Hushrot Chicken events.
 *
 *   - When the void infection effect is applied to a vanilla chicken, that chicken
 *     converts into a HushrotChicken. A persistent tag prevents re-conversion churn.
 *   - At night in infection phase 1+, a hushrot chicken may spawn on the surface near
 *     a random player (checked every 30 in-world seconds, with a low chance).
 *
 * Marker: EONM724_CHICKENEVT
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HushrotChickenEvents {

    public static final String EONM724_CHICKENEVT = "EONM724CHICKENEVT";
    /**
     * Persistent-data key checked before converting. Renaming it stops earlier flags from
     * matching.
     */
    private static final String FLAG = "EonHushrotChicken724";

    private HushrotChickenEvents() {}

    // ── Vanilla chicken + void_infection effect → HushrotChicken conversion ────────
    @SubscribeEvent
    public static void onEffectAdded724(MobEffectEvent.Added ev) {
        if (!(ev.getEntity() instanceof Chicken chicken)) return;
        // Conversion happens only on the server; client-side firings return here.
        if (!(chicken.m_9236_() instanceof ServerLevel sl)) return;
        if (ev.getEffectInstance() == null) return;
        // Only the void infection effect converts; any other effect leaves the chicken alone.
        if (ev.getEffectInstance().m_19544_() != ModEffects.VOID_INFECTION.get()) return;

        // already converted before — don't churn.
        if (chicken.getPersistentData().m_128471_(FLAG)) return;

        EntityType<HushrotChicken> type = ModEntities.HUSHROT_CHICKEN.get();
        if (type == null) return;
        HushrotChicken nc = type.m_20615_(sl);
        if (nc == null) return;

        // The new chicken takes the source chicken's position, yaw and pitch, so the swap happens
        // in place.
        nc.m_7678_(chicken.m_20185_(), chicken.m_20186_(), chicken.m_20189_(),
                chicken.m_146908_(), chicken.m_146909_());
        nc.m_5616_(chicken.m_6080_()); // keep head rotation
        nc.m_21530_();                 // never despawn
        sl.m_7967_(nc);

        // mark, show the conversion effects, then remove the source chicken.
        chicken.getPersistentData().m_128379_(FLAG, true);
        sl.m_8767_(ParticleTypes.f_123760_, chicken.m_20185_(), chicken.m_20186_() + 0.5,
                chicken.m_20189_(), 20, 0.3, 0.4, 0.3, 0.05);
        sl.m_6263_(null, chicken.m_20185_(), chicken.m_20186_(), chicken.m_20189_(),
                SoundEvents.f_11753_,
                SoundSource.HOSTILE, 1.0F, 0.6F);
        chicken.m_146870_();
    }

    // ── Infection phase 1+ surface spawn ─────────────────────────────────────────
    @SubscribeEvent
    public static void onLevelTick724(TickEvent.LevelTickEvent ev) {
        // LevelTickEvent fires in both START and END phases; this handler acts only on END.
        if (ev.phase != TickEvent.Phase.END) return;
        if (!(ev.level instanceof ServerLevel sl)) return;
        // 600 ticks at 20 ticks per second is one check every 30 s of game time.
        if ((sl.m_46467_() % 600L) != 0L) return; // ~30s
        if (!sl.m_46462_()) return;               // night only

        int phase = phase724(sl);
        if (phase < 1) return;

        // small per-check probability so it's an occasional night thing, not constant
        if (sl.f_46441_.m_188501_() > 0.12f) return;

        List<ServerPlayer> pls = sl.m_6907_();
        if (pls.isEmpty()) return;
        // A uniformly random player from this level only.
        ServerPlayer sp = pls.get(sl.f_46441_.m_188503_(pls.size()));

        // Picks a point in a ring 24 to 48 blocks from the player. For example, angle 0 with
        // radius 30 puts x 30 blocks east at the same z.
        double angle = sl.f_46441_.m_188500_() * Math.PI * 2;
        double radius = 24.0 + sl.f_46441_.m_188500_() * 24.0;
        int x = Mth.m_14107_(sp.m_20185_() + Math.cos(angle) * radius);
        int z = Mth.m_14107_(sp.m_20189_() + Math.sin(angle) * radius);
        // The search starts 8 blocks above the player's feet at the chosen x and z.
        BlockPos from = new BlockPos(x, Mth.m_14107_(sp.m_20186_()) + 8, z);
        BlockPos spot = surface(sl, from);
        if (spot == null) return;
        // Any failed check skips this attempt until the next 600-tick boundary.
        if (!sl.m_45527_(spot)) return;
        if (sl.m_46803_(spot) > 7) return;

        EntityType<HushrotChicken> type = ModEntities.HUSHROT_CHICKEN.get();
        if (type == null) return;
        HushrotChicken nc = type.m_20615_(sl);
        if (nc == null) return;
        nc.m_7678_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5,
                sl.f_46441_.m_188501_() * 360f, 0f);
        nc.m_21530_();
        sl.m_7967_(nc);
    }

    /**
     * Returns the heightmap position only if it is loaded, it and the block above pass the state
     * check, and the block below passes the shape test. Otherwise, or on any exception, it returns
     * null.
     */
    private static BlockPos surface(ServerLevel sl, BlockPos from) {
        try {
            BlockPos p = sl.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, from);
            if (!sl.m_46805_(p)) return null;
            if (!sl.m_8055_(p).m_60795_()) return null;
            if (!sl.m_8055_(p.m_7494_()).m_60795_()) return null;
            BlockPos b = p.m_7495_();
            if (!sl.m_8055_(b).m_60812_(sl, b).m_83281_()) return p;
            return null;
        } catch (Exception e) { EonLog.swallow("HushrotChickenEvents#1", e);
            return null; }
    }

    /**
     * Returns 0 when there is no data or the lookup throws, which turns the night spawn off.
     */
    private static int phase724(ServerLevel sl) {
        try {
            WorldInfectionData d = WorldInfectionData.get(sl);
            return d == null ? 0 : d.getPhase();
        } catch (Exception e) { EonLog.swallow("HushrotChickenEvents#2", e); // phase query fail = no hushrot chickens
            return 0; }
    }
}
