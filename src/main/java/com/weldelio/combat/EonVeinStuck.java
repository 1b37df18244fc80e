/*
 * Each server tick, counts how many consecutive ticks a non-construct void creature's bounding box
 * has touched a jiran_vein block. On the 600th tick it resets the count and searches rings around
 * the creature for an open spot to teleport to. A successful move plays particles and a sound and
 * then starts a short sound countdown. Leaving the vein clears the count. All per-creature state
 * sits in weak-keyed maps, so entries go once an entity is no longer referenced.
 */
package com.weldelio.combat;

import com.weldelio.util.EonLog;

import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EonVeinStuck {

    public static final String EON_C171_VEIN = "EONC177VEIN";

    // After 600 ticks embedded in a vein block, eject the entity out of it.
    private static final int EON_LIMIT = 600;
    /**
     * Consecutive ticks each creature has spent touching a vein block.
     */
    private static final WeakHashMap<LivingEntity, Integer> EON_STUCK = new WeakHashMap<>();
    /**
     * Remaining ticks of the sound countdown after an eject.
     */
    private static final WeakHashMap<LivingEntity, Integer> EON_SFX = new WeakHashMap<>();
    /**
     * Cached after the first lookup. EON_TRIED is set first, so a null result is never retried.
     */
    private static Block EON_VEIN = null;
    private static boolean EON_TRIED = false;
    /**
     * Caps unstuck debug lines at 24 for the process.
     */
    private static int EON_LOGS = 0;

    private EonVeinStuck() {}

    private static Block eonVein() {
        if (!EON_TRIED) {
            EON_TRIED = true;
            EON_VEIN = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("echo_of_nothingness", "jiran_vein"));
            EonLog.debug("EonVeinStuck", "[EoN-C172] vein block=" + EON_VEIN);
        }
        return EON_VEIN;
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent ev) {
        LivingEntity le = ev.getEntity();
        if (le == null || le.m_9236_().m_5776_()) return;
        if (!(le instanceof VoidCreature)) return;

        // construct-tier creatures are skipped
        if (eonConstruct((VoidCreature) le)) return;

        // quick unstuck sfx
        Integer sfx = EON_SFX.get(le);
        // The countdown drops by one each tick and plays a sound when the new value is odd.
        // Starting from 7, it plays at 5, 3 and 1, giving three pulses, and the entry is removed
        // at 0. It runs before the vein check, so it keeps going after the creature is out.
        if (sfx != null) {
            int n = sfx - 1;
            if ((n & 1) == 1) {
                le.m_9236_().m_6263_(null, le.m_20185_(), le.m_20186_() + 0.5D, le.m_20189_(), SoundEvents.f_11852_, SoundSource.HOSTILE, 0.9F, 1.7F);
            }
            if (n <= 0) EON_SFX.remove(le);
            else EON_SFX.put(le, n);
        }

        Block v = eonVein();
        if (v == null) return;

        // Any tick outside a vein resets the count, so the 600 ticks must be consecutive.
        if (!eonInVein(le, v)) {
            if (EON_STUCK.containsKey(le)) EON_STUCK.remove(le);
            return;
        }

        int t = 0;
        Integer cur = EON_STUCK.get(le);
        if (cur != null) t = cur;
        t++;

        // The count is reset whether or not the eject works, so a failed search is retried only
        // after another 600 ticks.
        if (t >= EON_LIMIT) {
            EON_STUCK.put(le, 0);
            if (eonTeleportOut(le)) {
                EON_SFX.put(le, 7); // ~3 pulses
                if (EON_LOGS < 24) {
                    EON_LOGS++;
                    EonLog.debug("EonVeinStuck", "[EoN-C172] vein-unstuck " + le.m_6095_());
                }
            }
        } else {
            EON_STUCK.put(le, t);
        }
    }

    private static boolean eonConstruct(VoidCreature vc) {
        try {
            // Any exception, such as a null tier, counts as not a construct.
            return vc.getVoidTier().name().startsWith("CONSTRUCT");
        } catch (Exception ignored) { EonLog.swallow("EonVeinStuck#1", ignored); return false; }
    }

    private static boolean eonInVein(LivingEntity le, Block v) {
        // The box is grown by 0.05 on each side so blocks just touching it count. Corners are
        // floored to block positions and the range is inclusive. An x span of 3.2 to 3.8 becomes
        // 3.15 to 3.85, which covers only block 3.
        AABB box = le.m_20191_().m_82406_(0.05D);
        BlockPos min = BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_);
        BlockPos max = BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_);
        for (BlockPos p : BlockPos.m_121940_(min, max)) {
            BlockState st = le.m_9236_().m_8055_(p);
            if (st.m_60713_(v)) return true;
        }
        return false;
    }

    private static boolean eonTeleportOut(LivingEntity le) {
        if (!(le.m_9236_() instanceof ServerLevel sl)) return false;
        BlockPos base = le.m_20183_();
        // Searches square rings of radius 1 to 16. The next check keeps only each ring's border
        // cells, which is 8 cells for r = 1. Each cell tries heights from 2 above down to 3 below.
        for (int r = 1; r <= 16; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.abs(dx) != r && Math.abs(dz) != r) continue;
                    for (int dy = 2; dy >= -3; dy--) {
                        BlockPos p = new BlockPos(base.m_123341_() + dx, base.m_123342_() + dy, base.m_123343_() + dz);
                        // A spot must be loaded, have air at its position and the one above it,
                        // stand on a block with a collision shape, and not be a vein block.
                        if (!sl.m_46805_(p)) continue;
                        if (!sl.m_8055_(p).m_60795_()) continue;
                        if (!sl.m_8055_(p.m_7494_()).m_60795_()) continue;
                        BlockPos below = p.m_7495_();
                        if (sl.m_8055_(below).m_60812_(sl, below).m_83281_()) continue;
                        if (sl.m_8055_(p).m_60713_(eonVein())) continue;

                        // The creature's box is moved to the block's center with its feet at the
                        // spot's y, and the spot is used only if that box is free of collisions.
                        AABB moved = le.m_20191_().m_82386_(p.m_123341_() + 0.5D - le.m_20185_(), p.m_123342_() - le.m_20186_(), p.m_123343_() + 0.5D - le.m_20189_());
                        if (!sl.m_45756_(le, moved)) continue;

                        // soft vanish FX + "sucked out"
                        sl.m_8767_(ParticleTypes.f_123760_, le.m_20185_(), le.m_20186_() + 1.0D, le.m_20189_(), 24, 0.4D, 0.6D, 0.4D, 0.05D);
                        le.m_6021_(p.m_123341_() + 0.5D, p.m_123342_(), p.m_123343_() + 0.5D);
                        // Fall distance is reset so the move does not cause fall damage. Particles
                        // mark both the old and the new position.
                        le.f_19789_ = 0.0F;
                        sl.m_8767_(ParticleTypes.f_123760_, le.m_20185_(), le.m_20186_() + 1.0D, le.m_20189_(), 24, 0.4D, 0.6D, 0.4D, 0.05D);
                        sl.m_6263_(null, le.m_20185_(), le.m_20186_(), le.m_20189_(), SoundEvents.f_11852_, SoundSource.HOSTILE, 1.0F, 1.6F);
                        return true;
                    }
                }
            }
        }
        // Nothing free was found within 16 rings, so the creature stays where it is.
        return false;
    }
}
