/*
 * Defines an arrow that deals all of its damage through its own hit handlers, not through the
 * vanilla base damage. On a server-side entity hit, a living target that is not void takes eonPhys
 * and then gets level-scaled effects from eonApply. If eonSplash is above 0.01, both entity and
 * block hits also run eonDoSplash, which draws a particle ring and deals eonPhys to nearby
 * eligible mobs. The arrow removes itself after any hit, and on the client each tick may add a
 * short particle trail. eonLevel, eonPhys and eonSplash are public fields that the spawning code
 * sets before firing.
 */
package com.weldelio.entity;

import com.weldelio.EonFx;
import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidInfection;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Arrow with custom physical damage.
 *
 *  - target arrow physical damage is set by eonPhys
 *  - hit/impact does optional splash to nearby mobs
 *  - optional arrow trail FX (toggled via EonFx)
 */
public class EonLostArrow extends Arrow {

    // EONC177ARROW
    public static final String EON_C147_ARROW   = "EONC177ARROW";

    /**
     * Row index into the per-level tables below; eonApply clamps it to 0..10, so out-of-range
     * values act as level 0 or 10.
     */
    public int eonLevel      = 0;
    public float eonPhys     = 4.0F;  // arrow hit damage
    /**
     * A value of 0.01 or below turns splash off in both hit handlers; it is also the horizontal
     * radius of the splash cylinder in eonDoSplash.
     */
    public float eonSplash   = 0.0F;  // splash radius

    // void stage + effect scale by level (0..10)
    private static final int[] EON_VOID_LV   = { 1,1,1,2,2,2,3,3,3,4,4 };
    /**
     * Seconds. eonApply multiplies by 20 for ticks, e.g. level 9 gives 40 s = 800 ticks.
     */
    private static final int[] EON_VOID_SEC  = { 10,15,20,20,22,25,25,28,32,40,50 };

    /**
     * An amplifier of -1 means no effect is applied, so levels 0 and 1 give none; level 2 gives
     * amplifier 0 for 10 s, which is 200 ticks.
     */
    private static final int[] EON_WEAK_AMP  = { -1,-1,0,0,1,1,1,1,2,3,4 };
    private static final int[] EON_WEAK_SEC  = {  0, 0,10,15,15,18,20,22,25,25,30 };

    /**
     * A rend level of 0 means no effect, so it starts at level 3; eonApply passes level minus 1 as
     * the amplifier.
     */
    private static final int[] EON_REND_LV   = { 0,0,0,1,1,1,2,2,2,3,3 };
    private static final int[] EON_REND_SEC  = { 0,0,0,6,8,10,10,12,15,15,20 };

    /**
     * Looked up once and cached even when null; eonRendTried stops repeated lookups of a
     * missing entry.
     */
    private static MobEffect eonRend = null;
    private static boolean eonRendTried = false;

    public EonLostArrow(EntityType<EonLostArrow> eonType, Level eonLevel147x) {
        super(eonType, eonLevel147x);
        // Base damage 0 so the vanilla hit adds nothing; all damage comes from eonPhys in the
        // hit handlers.
        this.m_36781_(0.0); // force custom physical
    }

    /**
     * Entity hit: the work runs only on the server, but the arrow is removed on both sides. A void
     * target takes no damage or effects, yet the splash still centres on it.
     */
    @Override
    protected void m_5790_(EntityHitResult eonRes) {
        if (!this.m_9236_().m_5776_()) {
            Entity eonHit = eonRes.m_82443_();
            if (eonHit instanceof LivingEntity eonLe && !VoidCreature.isVoid(eonLe)) {
                // Clears the target's hurt cooldown so this hit is not dropped after a recent hit.
                eonLe.f_19802_ = 0;
                eonLe.m_6469_(this.eonSource(), this.eonPhys);
                this.eonApply(eonLe);
            }
            if (this.eonSplash > 0.01F) {
                // Centred half a block above the target's feet, with the target passed in so the
                // splash skips it and it is not damaged twice.
                this.eonDoSplash(eonHit.m_20185_(), eonHit.m_20186_() + 0.5, eonHit.m_20189_(), eonHit);
            }
        }
        this.m_146870_();
    }

    /**
     * Block hit: the splash centres on the arrow's own position and excludes no entity.
     */
    @Override
    protected void m_8060_(BlockHitResult eonRes) {
        if (!this.m_9236_().m_5776_()) {
            if (this.eonSplash > 0.01F) {
                this.eonDoSplash(this.m_20185_(), this.m_20186_(), this.m_20189_(), null);
            }
        }
        this.m_146870_();
    }

    /**
     * Trail particles are only added on the client, and only while EonFx enables them.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (EonFx.EON_FX_ARROW_TRAIL && this.m_9236_().m_5776_()) {
            for (int eonI148 = 0; eonI148 < 2; eonI148++) {
                // Each of the two particles is placed behind the arrow along its velocity, scaled
                // by a random 0 to 0.6, plus a jitter of ±0.06 on each axis from (random - 0.5) *
                // 0.12.
                this.m_9236_().m_7106_(
                        ParticleTypes.f_123760_,
                        this.m_20185_() - this.m_20184_().f_82479_ * this.f_19796_.m_188501_() * 0.6 + (this.f_19796_.m_188500_() - 0.5) * 0.12,
                        this.m_20186_() - this.m_20184_().f_82480_ * this.f_19796_.m_188501_() * 0.6 + (this.f_19796_.m_188500_() - 0.5) * 0.12,
                        this.m_20189_() - this.m_20184_().f_82481_ * this.f_19796_.m_188501_() * 0.6 + (this.f_19796_.m_188500_() - 0.5) * 0.12,
                        0.0, 0.0, 0.0
                );
            }
        }
    }

    /**
     * Tries an arrow source that credits the owner. If building it throws anything, it falls back
     * to another source from the same damage-source set, so a hit never fails for want of a
     * source.
     */
    private DamageSource eonSource() {
        try {
            return this.m_269291_().m_269418_(this, this.m_19749_());
        } catch (Throwable eonIgDs) {
            return this.m_269291_().m_269264_();
        }
    }

    /**
     * The box is only a coarse query; the loop then keeps targets inside a vertical cylinder. For
     * example, with splash 2 a mob at dx 1.5 and dz 1.5 has 4.5 > 4 and is skipped, even though it
     * lies inside the box.
     */
    private void eonDoSplash(double eonX147, double eonY147, double eonZ147, Entity eonEx) {
        // FX (server-side)
        this.eonSplashFx(eonX147, eonY147, eonZ147, this.eonSplash);

        AABB eonBox = new AABB(
                eonX147 - this.eonSplash - 1.0, eonY147 - this.eonSplash - 1.5, eonZ147 - this.eonSplash - 1.0,
                eonX147 + this.eonSplash + 1.0, eonY147 + this.eonSplash + 1.5, eonZ147 + this.eonSplash + 1.0
        );
        List<LivingEntity> eonList = this.m_9236_().m_45976_(LivingEntity.class, eonBox);
        for (int eonI147 = 0; eonI147 < eonList.size(); eonI147++) {
            LivingEntity eonT147 = eonList.get(eonI147);
            // Skips the direct target, which is already damaged, and the shooter.
            if (eonT147 == null || eonT147 == eonEx || eonT147 == this.m_19749_()) {
                continue;
            }
            if (!eonT147.m_6084_()) {
                continue;
            }
            if (VoidCreature.isVoid(eonT147)) {
                continue;
            }
            double eonDx = eonT147.m_20185_() - eonX147;
            double eonDz = eonT147.m_20189_() - eonZ147;
            if (eonDx * eonDx + eonDz * eonDz > (double) this.eonSplash * (double) this.eonSplash) {
                continue;
            }
            double eonDy = Math.abs(eonT147.m_20186_() - eonY147);
            // The vertical allowance matches the box's extra 1.5 above the radius, so any mob
            // inside the box passes this check.
            if (eonDy > this.eonSplash + 1.5) {
                continue;
            }
            // Every splash target takes the full eonPhys, with no falloff.
            eonT147.f_19802_ = 0;
            eonT147.m_6469_(this.eonSource(), this.eonPhys);
        }
    }


    /**
     * Draws 24 particles evenly spaced on a circle of radius eonR, then a burst of 10 at the
     * centre spread over 0.35 × eonR.
     */
    private void eonSplashFx(double eonX148, double eonY148, double eonZ148, float eonR) {
        if (eonR <= 0.01F) return;

        // server-side
        if (this.m_9236_() instanceof ServerLevel eonSl) {
            int eonN = 24;
            for (int eonI148 = 0; eonI148 < eonN; eonI148++) {
                double eonA = (Math.PI * 2.0) * (double) eonI148 / (double) eonN;
                double eonPx = eonX148 + Math.cos(eonA) * (double) eonR;
                double eonPz = eonZ148 + Math.sin(eonA) * (double) eonR;
                eonSl.m_8767_(ParticleTypes.f_123760_, eonPx, eonY148 + 0.25, eonPz, 1, 0.0, 0.05, 0.0, 0.0);
            }
            eonSl.m_8767_(ParticleTypes.f_123799_, eonX148, eonY148 + 0.35, eonZ148, 10, eonR * 0.35, 0.15, eonR * 0.35, 0.01);
        }
    }


    /**
     * Void infection is applied at every level. Weakness and rend are added only when their tables
     * give a nonzero level, and each time in seconds is multiplied by 20 to get ticks. For
     * example, level 9 gives infection stage 4 for 800 ticks, amplifier 3 for 500 ticks and rend
     * amplifier 2 for 300 ticks.
     */
    private void eonApply(LivingEntity eonLe) {
        int eonIdx = Math.max(0, Math.min(10, this.eonLevel));
        VoidInfection.apply(eonLe, EON_VOID_LV[eonIdx], EON_VOID_SEC[eonIdx] * 20);

        int eonWa = EON_WEAK_AMP[eonIdx];
        int eonWs = EON_WEAK_SEC[eonIdx];
        if (eonWa >= 0 && eonWs > 0) {
            eonLe.m_7292_(new MobEffectInstance(MobEffects.f_19613_, eonWs * 20, eonWa, false, true));
        }

        int eonRl = EON_REND_LV[eonIdx];
        int eonRs = EON_REND_SEC[eonIdx];
        if (eonRl > 0 && eonRs > 0) {
            MobEffect eonRendFx = eonRendFx();
            // Rend is skipped silently when no effect is registered under that id.
            if (eonRendFx != null) {
                eonLe.m_7292_(new MobEffectInstance(eonRendFx, eonRs * 20, eonRl - 1, false, true));
            }
        }
    }

    private static MobEffect eonRendFx() {
        if (!eonRendTried) {
            eonRendTried = true;
            eonRend = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("echo_of_nothingness", "rend"));
        }
        return eonRend;
    }
}
