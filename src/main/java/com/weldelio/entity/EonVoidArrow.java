/*
 * Implements a projectile that cannot be picked up and has four kinds; its kind is synced to
 * clients and it flies in a straight line at constant speed instead of arcing. Launching stores a
 * unit direction and a speed. Each tick then either runs the stock arrow tick and restores that
 * velocity, or, for the super kind, moves the arrow by hand through blocks and sweeps its path for
 * living targets. Ordinary shots pierce up to eight blocks, and entity hits apply physical damage,
 * extra damage through TrueDamageEntry, void infection and knockback that depend on the kind. The
 * burst kind instead explodes once, damaging living entities within four blocks.
 */
package com.weldelio.entity;

import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidInfection;
import com.weldelio.util.EonLog;
import com.weldelio.util.vx.TrueDamageEntry;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class EonVoidArrow extends AbstractArrow {

    public static final String EON_C59_TAG = "EONC177JARTAG";

    /**
     * Kind codes kept both in DATA_KIND and in eonKind. eonConfigure gives snipe 100 ticks of
     * life, suppress 80, and super, burst or any other value 120.
     */
    public static final byte KIND_SNIPE    = 0;
    public static final byte KIND_SUPER    = 1;
    public static final byte KIND_SUPPRESS = 2;
    public static final byte KIND_BURST    = 3;

    /**
     * Synced so the client tick can also recognise a super shot and skip the stock arrow movement.
     * The plain eonKind field is written only by eonConfigure.
     */
    private static final EntityDataAccessor<Byte> DATA_KIND =
            SynchedEntityData.m_135353_(EonVoidArrow.class, EntityDataSerializers.f_135027_);

    private byte eonKind = 0;
    private int eonBlockPierce = 0;
    private int eonLife = 100;
    /**
     * Last entity struck by the super sweep and the tick it was struck. The starting value of -100
     * means the first contact is never inside the 8-tick repeat window.
     */
    private int eonSuperLastId = -1;
    private int eonSuperLastTick = -100;
    private boolean eonExploded = false;

    /**
     * Unit heading and speed captured at launch. While eonDir is null, velocity is not forced and
     * the super path derives a heading from the current motion.
     */
    private Vec3 eonDir;
    private double eonSpeed = 3.0D;

    /**
     * Entity ids and packed block positions already handled, so each target or block reacts at
     * most once per arrow even if the hit is reported on several ticks.
     */
    private final Set<Integer> eonHitIds = new HashSet<>();
    private final Set<Long> eonHitBlocks = new HashSet<>();

    public EonVoidArrow(EntityType<? extends EonVoidArrow> type, Level level) {
        super(type, level);
        // Pickup is disallowed and the pickup item below is empty, so nothing can be recovered
        // from this arrow.
        this.f_36705_ = Pickup.DISALLOWED;
    }

    public byte eonKind() {
        return this.f_19804_.m_135370_(DATA_KIND);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_KIND, KIND_SNIPE);
    }

    @Override
    protected ItemStack m_7941_() {
        return ItemStack.f_41583_;
    }

    /**
     * Writes both the local field and the synced value. The super kind also turns off gravity,
     * because its manual flight never applies any.
     */
    public void eonConfigure(byte kind) {
        this.eonKind = kind;
        this.f_19804_.m_135381_(DATA_KIND, kind);
        if (kind == KIND_SUPER) {
            this.m_20242_(true);
            this.eonLife = 120;
        } else if (kind == KIND_SNIPE) {
            this.eonLife = 100;
        } else if (kind == KIND_SUPPRESS) {
            this.eonLife = 80;
        } else {
            this.eonLife = 120;
        }
    }

    /**
     * Besides anything VoidCreature flags, any living entity whose class name starts with the
     * com.weldelio. prefix counts as void and is exempt from every hit path below.
     */
    private static boolean eonIsVoidEntity(LivingEntity le) {
        if (le == null) return false;
        if (VoidCreature.isVoid(le)) return true;
        try {
            return le.getClass().getName()
                    .startsWith("com.weldelio.");
        } catch (Exception ignored) {
            EonLog.swallow("EonVoidArrow#1", ignored);
            return false;
        }
    }

    /**
     * The stock launch applies inaccuracy first, and the resulting motion is normalised so the
     * tick can hold this exact heading. For example, motion (0,0,3) at velocity 3 gives eonDir
     * (0,0,1) and eonSpeed 3. Near-zero motion leaves the earlier values unchanged.
     */
    @Override
    public void m_6686_(double dx, double dy, double dz, float velocity, float inaccuracy) {
        super.m_6686_(dx, dy, dz, velocity, inaccuracy);
        Vec3 m = this.m_20184_();
        double len = m.m_82553_();
        if (len > 1.0E-6D) {
            this.eonDir = m.m_82490_(1.0D / len);
            this.eonSpeed = velocity;
        }
    }

    @Override
    public boolean m_5603_(Entity target) {
        if (!super.m_5603_(target)) return false;
        if (target == this.m_19749_()) return false;
        if (target instanceof LivingEntity le && eonIsVoidEntity(le)) return false;
        return true;
    }

    @Override
    public void m_8119_() {
        // Reads the synced kind rather than the field, so a client also skips the stock arrow tick
        // for super shots.
        if (this.f_19804_.m_135370_(DATA_KIND) == KIND_SUPER) {
            eonTickSuperFreeFlight();
            return;
        }

        super.m_8119_();

        // Keep a constant straight-line velocity instead of the vanilla arc.
        if (this.eonDir != null) {
            this.m_20334_(
                    this.eonDir.f_82479_ * this.eonSpeed,
                    this.eonDir.f_82480_ * this.eonSpeed,
                    this.eonDir.f_82481_ * this.eonSpeed);
            // Resetting the grounded flag and counter keeps a shot that touched a block moving.
            // hasImpulse makes the forced velocity reach clients.
            this.f_36703_ = false;
            this.f_36704_ = 0;
            this.f_19812_ = true;
        }

        if (this.m_9236_().m_5776_()) return;
        // Expiry is by age or by falling more than 8 blocks below the world's minimum build
        // height. A burst shot detonates instead of simply vanishing.
        if (this.f_19797_ > this.eonLife || this.m_20186_() < this.m_9236_().m_141937_() - 8) {
            if (this.eonKind == KIND_BURST) {
                eonExplode();
            } else {
                this.m_146870_();
            }
        }
    }

    // Super shots move manually each tick and pass through blocks.
    private void eonTickSuperFreeFlight() {
        // Only the base entity tick runs, so the stock arrow movement, block collision and
        // block-hit handling never take part in super flight.
        this.m_6075_();
        if (this.m_9236_().m_5776_()) return;

        Vec3 d = this.eonDir;
        if (d == null) {
            Vec3 m = this.m_20184_();
            double l = m.m_82553_();
            d = (l > 1.0E-6D) ? m.m_82490_(1.0D / l)
                    : new Vec3(0, 0, 1);
        }
        // Speeds of 0.5 or less fall back to 8 blocks per tick.
        double sp = (this.eonSpeed > 0.5D) ? this.eonSpeed : 8.0D;

        double px = this.m_20185_(), py = this.m_20186_(), pz = this.m_20189_();
        double nx = px + d.f_82479_ * sp;
        double ny = py + d.f_82480_ * sp;
        double nz = pz + d.f_82481_ * sp;

        this.m_6034_(nx, ny, nz);
        this.f_19812_ = true;
        this.f_19859_ = this.m_146908_();
        this.f_19860_ = this.m_146909_();
        // Yaw and pitch are rebuilt from the heading with atan2 and converted to degrees. The
        // previous values are saved first so rendering can interpolate.
        this.m_146922_((float) (Mth.m_14136_(d.f_82479_, d.f_82481_) * (180.0F / Math.PI)));
        this.m_146926_((float) (Mth.m_14136_(d.f_82480_, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_)) * (180.0F / Math.PI)));

        if (this.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123760_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 5, 0.07, 0.07, 0.07, 0.0);
            // Samples the travelled segment at 1 to 12 evenly spaced points. A speed of 3 samples
            // at 1/3, 2/3 and the end. Above 12 blocks per tick the samples fall more than one
            // block apart.
            int steps = (int) Math.min(12, Math.max(1, sp));
            for (int i = 1; i <= steps; i++) {
                double t = (double) i / steps;
                double sx = px + (nx - px) * t;
                double sy = py + (ny - py) * t;
                double sz = pz + (nz - pz) * t;
                BlockPos bp = BlockPos.m_274561_(sx, sy, sz);
                BlockState st = sl.m_8055_(bp);
                // Only blocks that are not air and have a collision shape get the tunnelling
                // particles; they never stop the shot.
                if (!st.m_60795_() && !st.m_60812_(sl, bp).m_83281_()) {
                    sl.m_8767_(ParticleTypes.f_123760_, sx, sy, sz, 4, 0.1, 0.1, 0.1, 0.02);
                    sl.m_8767_(ParticleTypes.f_235898_, sx, sy, sz, 1, 0.08, 0.08, 0.08, 0.01);
                }
            }
        }

        eonSuperContact(px, py, pz);

        // Super shots use a deeper cutoff of 16 blocks below the minimum build height and never
        // explode.
        if (this.f_19797_ > this.eonLife || this.m_20186_() < this.m_9236_().m_141937_() - 16) {
            this.m_146870_();
        }
    }

    private void eonSuperContact(double px, double py, double pz) {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        double r = 0.75D;
        // The box spans the old and new positions, widened by 0.75 on every side, so targets
        // anywhere along this tick's travel are caught.
        AABB box = new AABB(
                Math.min(px, this.m_20185_()) - r, Math.min(py, this.m_20186_()) - r, Math.min(pz, this.m_20189_()) - r,
                Math.max(px, this.m_20185_()) + r, Math.max(py, this.m_20186_()) + r, Math.max(pz, this.m_20189_()) + r);
        Entity owner = this.m_19749_();
        for (LivingEntity le : sl.m_45976_(LivingEntity.class, box)) {
            if (le == owner) continue;
            if (eonIsVoidEntity(le)) continue;
            // Only the most recent target is remembered. The same entity is skipped for 8 ticks,
            // while a different entity restarts the window.
            if (le.m_19879_() == this.eonSuperLastId && (this.f_19797_ - this.eonSuperLastTick) < 8) continue;
            this.eonSuperLastId = le.m_19879_();
            this.eonSuperLastTick = this.f_19797_;
            // Zeroing the invulnerability timer lets this hit land even if the target was damaged
            // moments before.
            le.f_19802_ = 0;
            boolean ok = le.m_6469_(this.m_269291_().m_269418_(this, owner), 2.0F);
            // A hit that a blocking target refuses skips all the extra effects. A hit refused for
            // any other reason still applies them.
            if (!ok && le.m_21254_()) continue;
            if (owner instanceof LivingEntity shooter) {
                TrueDamageEntry.applyFrom(shooter, le, 0.5F);
            } else {
                TrueDamageEntry.apply(le, 0.5F);
            }
            VoidInfection.apply(le, 1, 400);
            eonTear(le, 200);
            Vec3 dir75 = this.eonDir;
            if (dir75 == null || dir75.m_82556_() < 1.0E-6D) dir75 = new Vec3(0, 0, 1);
            // Knockback uses only the horizontal part of the heading. For example, a heading of
            // (0.6,-0.8,0) normalises to (1,0) and pushes by (0.55,0.12,0). A purely vertical
            // heading gives only the upward push.
            double hl = Math.sqrt(dir75.f_82479_ * dir75.f_82479_ + dir75.f_82481_ * dir75.f_82481_);
            double nx = hl < 1e-4 ? 0 : dir75.f_82479_ / hl;
            double nz = hl < 1e-4 ? 0 : dir75.f_82481_ / hl;
            le.m_5997_(nx * 0.55, 0.12, nz * 0.55);
            le.f_19864_ = true;
        }
        return;
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        // The position is packed into a long, so each block reacts at most once per arrow.
        if (!this.eonHitBlocks.add(result.m_82425_().m_121878_())) return;
        if (this.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123760_, result.m_82450_().f_82479_, result.m_82450_().f_82480_,
                    result.m_82450_().f_82481_, 10, 0.2, 0.2, 0.2, 0.03);
            sl.m_8767_(ParticleTypes.f_235898_, result.m_82450_().f_82479_, result.m_82450_().f_82480_,
                    result.m_82450_().f_82481_, 3, 0.15, 0.15, 0.15, 0.02);
        }
        if (this.eonKind == KIND_BURST) {
            eonExplode();
            return;
        }
        // Super shots have no limit here; any other non-burst shot is discarded on its ninth
        // distinct block.
        this.eonBlockPierce++;
        if (this.eonKind == KIND_SUPER) {
        } else if (this.eonBlockPierce > 8) {
            this.m_146870_();
            return;
        }
        Vec3 d = this.eonDir;
        if (d == null) {
            Vec3 m = this.m_20184_();
            double l = m.m_82553_();
            d = (l > 1.0E-6D) ? m.m_82490_(1.0D / l)
                    : new Vec3(0, 0, 1);
        }
        // Moves the arrow 1.25 blocks further along its heading so it passes through the block
        // instead of stopping at it.
        this.m_6034_(this.m_20185_() + d.f_82479_ * 1.25D, this.m_20186_() + d.f_82480_ * 1.25D, this.m_20189_() + d.f_82481_ * 1.25D);
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        Entity e = result.m_82443_();
        if (!(e instanceof LivingEntity le)) return;
        // The id is recorded before the side and void checks, so a void entity stays ignored for
        // the rest of the flight.
        if (!this.eonHitIds.add(le.m_19879_())) return;
        if (this.m_9236_().m_5776_()) return;
        if (eonIsVoidEntity(le)) return;

        if (this.eonKind == KIND_BURST) {
            eonExplode();
            return;
        }
        eonDamage(le);
    }

    private void eonDamage(LivingEntity le) {
        Entity owner = this.m_19749_();
        LivingEntity shooter = owner instanceof LivingEntity l ? l : null;
        float phys;
        float tru;
        int infLv;
        int infT = 400;
        int tearT = 0;
        double pushH = 0.0D, pushV = 0.0D;
        // Base values: super deals 6 physical and 3 extra, with infection level 2, a 200-tick tear
        // and strong knockback. Suppress deals 3 and 0.5, with level 1 and light knockback. Snipe,
        // burst and any other kind deal 5 and 1, with level 1 and no knockback.
        if (this.eonKind == KIND_SUPER) {
            phys = 6.0F;
            tru = 3.0F;
            infLv = 2;
            tearT = 200;
            pushH = 0.95D;
            pushV = 0.35D;
        } else if (this.eonKind == KIND_SUPPRESS) {
            phys = 3.0F;
            tru = 0.5F;
            infLv = 1;
            pushH = 0.55D;
            pushV = 0.12D;
        } else {
            phys = 5.0F;
            tru = 1.0F;
            infLv = 1;
        }
        // Non-players take multiplied damage: x3 for super and x2 for the other three kinds. A
        // super shot on a mob therefore deals 18 physical damage and passes 9 to TrueDamageEntry.
        if (!(le instanceof Player)) {
            float eonMul = (this.eonKind == KIND_SUPER) ? 3.0F
                    : (this.eonKind == KIND_SNIPE || this.eonKind == KIND_SUPPRESS || this.eonKind == KIND_BURST) ? 2.0F : 1.0F;
            phys *= eonMul;
            tru *= eonMul;
        }
        le.f_19802_ = 0;
        boolean ok = le.m_6469_(this.m_269291_().m_269418_(this, owner), phys);
        // When a blocking target refuses the hit, a super shot instead wears down the shield and
        // nothing else applies.
        if (!ok && le.m_21254_()) {
            if (this.eonKind == KIND_SUPER) eonShieldExtra(le);
            return;
        }
        // The extra damage needs a living shooter. Infection is applied for 400 ticks either way.
        if (tru > 0.0F && shooter != null) TrueDamageEntry.applyFrom(shooter, le, tru);
        VoidInfection.apply(le, infLv, infT);
        if (tearT > 0) eonTear(le, tearT);
        if (pushH > 0.0D) {
            Vec3 dm = this.m_20184_();
            // Pushes along the arrow's current horizontal motion, not the stored heading.
            double hl = Math.sqrt(dm.f_82479_ * dm.f_82479_ + dm.f_82481_ * dm.f_82481_);
            double nx = hl < 1e-4 ? 0 : dm.f_82479_ / hl;
            double nz = hl < 1e-4 ? 0 : dm.f_82481_ / hl;
            le.m_5997_(nx * pushH, pushV, nz * pushH);
            le.f_19864_ = true;
        }
    }

    /**
     * Looks the effect up by registry name on every call. If it is not registered, nothing is
     * applied.
     */
    private void eonTear(LivingEntity victim, int ticks) {
        MobEffect tear = ForgeRegistries.MOB_EFFECTS.getValue(
                new ResourceLocation("echo_of_nothingness", "tear"));
        if (tear != null) victim.m_7292_(new MobEffectInstance(tear, ticks, 0));
    }

    /**
     * Only a player currently using a shield item is affected: 150 durability is taken, and a
     * break is broadcast for the hand in use.
     */
    private void eonShieldExtra(LivingEntity le) {
        if (!(le instanceof Player p)) return;
        ItemStack st = p.m_21211_();
        if (!st.m_41619_() && st.m_41720_() instanceof ShieldItem) {
            InteractionHand hand = p.m_7655_();
            st.m_41622_(150, p, pl -> pl.m_21190_(hand));
        }
    }

    /**
     * The flag makes the blast happen once, even though expiry, block hits and entity hits can
     * each call this.
     */
    private void eonExplode() {
        if (this.eonExploded) return;
        this.eonExploded = true;
        if (this.m_9236_() instanceof ServerLevel sl) {
            double x = this.m_20185_(), y = this.m_20186_(), z = this.m_20189_();
            sl.m_8767_(ParticleTypes.f_235898_, x, y, z, 40, 1.4, 1.2, 1.4, 0.06);
            sl.m_8767_(ParticleTypes.f_123760_, x, y, z, 30, 1.2, 1.0, 1.2, 0.12);
            Entity owner = this.m_19749_();
            LivingEntity shooter = owner instanceof LivingEntity l ? l : null;
            for (LivingEntity le : sl.m_45976_(LivingEntity.class,
                    new AABB(x - 4, y - 4, z - 4, x + 4, y + 4, z + 4))) {
                if (le == shooter) continue;
                if (eonIsVoidEntity(le)) continue;
                // The query box is a cube with half-size 4. A squared distance of 16 trims it to a
                // sphere of radius 4.
                if (le.m_20275_(x, y, z) > 16.0D) continue;
                le.f_19802_ = 0;
                boolean ok = le.m_6469_(this.m_269291_().m_269333_(shooter), 8.0F);
                if (!ok && le.m_21254_()) continue;
                if (shooter != null) TrueDamageEntry.applyFrom(shooter, le, 1.0F);
                VoidInfection.apply(le, 1, 300);
                Vec3 d = le.m_20182_().m_82492_(x, y, z);
                // The distance is floored at 0.1 to avoid dividing by zero at the centre. A target
                // 2 blocks east gets a push of (0.8,0.35,0).
                double dl = Math.max(0.1D, d.m_82553_());
                le.m_5997_(d.f_82479_ / dl * 0.8D, 0.35D, d.f_82481_ / dl * 0.8D);
                le.f_19864_ = true;
            }
        }
        // Reached on either side once the flag is set, so the arrow is removed even where no blast
        // ran.
        this.m_146870_();
    }
}
