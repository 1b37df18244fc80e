/*
 * A summoned clone that runs a fixed 80-tick slash sequence against one target, then removes
 * itself. On the server it targets the owner's tracked living opponent, or else the nearest live
 * player within 48 blocks. It walks toward that target until the first dash, dashes at ticks 16,
 * 37 and 55, and after each dash strikes everything around it on three consecutive ticks. The
 * server publishes the target's position as a synced facing point, so clients turn the model the
 * same way. The first server tick switches the synced state to slash, which the animation
 * predicate turns into the cut animation. The clone cannot be hit, pushed or picked.
 */
package com.weldelio.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class ShadowHunterClone extends Entity implements GeoEntity {
    public static final String EONM499       = "EONM499CLONE";
    /**
     * Lifetime in ticks: the clone is removed when the server counter reaches 80, before that
     * tick's actions run.
     */
    public static final int    LIFE          = 80;
    /**
     * Server ticks at which a dash fires; walking stops at DASH1.
     */
    public static final int    DASH1  = 16;
    public static final int    DASH2  = 37;
    public static final int    DASH3  = 55;
    /**
     * Each volley strikes on three consecutive ticks, starting three ticks after its dash.
     */
    public static final int    H1A = 19;
    public static final int    H1B = 20;
    public static final int    H1C = 21;
    public static final int    H2A = 40;
    public static final int    H2B = 41;
    public static final int    H2C = 42;
    public static final int    H3A = 58;
    public static final int    H3B = 59;
    public static final int    H3C = 60;
    /**
     * Longest dash step, and the distance inside which walking stops.
     */
    public static final double DASH_LEN     = 4.0;
    public static final double WALK_SPD     = 0.42;
    public static final float  BREAK_MAX    = 8.0F;

    /**
     * Animation states carried through DATA_STATE and read by pred.
     */
    public static final byte   ST_IDLE      = 0;
    public static final byte   ST_SLASH      = 1;
    
    private static final EntityDataAccessor<Byte> DATA_STATE =
            SynchedEntityData.m_135353_(ShadowHunterClone.class, EntityDataSerializers.f_135027_);

    /**
     * Synced facing point written by the server on every tick it has a live target. DATA_FACE_OK
     * turns 1 with the first write and is never reset.
     */
    private static final EntityDataAccessor<Float> DATA_FACE_X =
            SynchedEntityData.m_135353_(ShadowHunterClone.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_FACE_Z =
            SynchedEntityData.m_135353_(ShadowHunterClone.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Byte> DATA_FACE_OK =
            SynchedEntityData.m_135353_(ShadowHunterClone.class, EntityDataSerializers.f_135027_);

    private static final RawAnimation A_IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation A_CUT  = RawAnimation.begin().thenPlay("phase_cut");

    private final AnimatableInstanceCache eonCache = GeckoLibUtil.createInstanceCache(this);
    private int life = 0;
    /**
     * Set by the summoner and may stay null. Targeting then falls back to players, and hits use an
     * unattributed damage source.
     */
    private LivingEntity owner;
    /**
     * Server-only flag so the first tick switches the state and resets life exactly once.
     */
    private boolean started = false;

    public ShadowHunterClone(EntityType<?> t, Level l) {
        super(t, l); this.f_19794_ = true; this.m_20242_(true);
    }

    public void setOwner489(LivingEntity o) { this.owner = o; }
    @Override protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_STATE, ST_IDLE);
        this.f_19804_.m_135372_(DATA_FACE_X, 0f);
        this.f_19804_.m_135372_(DATA_FACE_Z, 0f);
        this.f_19804_.m_135372_(DATA_FACE_OK, (byte) 0);
    }
    private byte state() { return this.f_19804_.m_135370_(DATA_STATE); }
    /**
     * Order of preference: the owner's opponent while the owner is alive, then the nearest live
     * player within 48 blocks, else null.
     */
    private net.minecraft.world.entity.LivingEntity target() {
        if (owner != null && owner.m_6084_()
                && owner.m_21214_() instanceof net.minecraft.world.entity.LivingEntity) return owner.m_21214_();
        net.minecraft.world.entity.player.Player p =
                this.m_9236_().m_45924_(this.m_20185_(), this.m_20186_(), this.m_20189_(), 48, false);
        return (p != null && p.m_6084_()) ? p : null;
    }
    /**
     * Turns yaw toward a horizontal point, skipping points under 0.001 blocks away where the angle
     * would be arbitrary. Example: a point 3 blocks along +x gives atan2(0,3)=0, so yaw -90.
     */
    private void face(double tx, double tz) {
        double dx = tx - this.m_20185_(), dz = tz - this.m_20189_();
        if (dx*dx + dz*dz < 1.0e-6) return;
        float want = (float) (net.minecraft.util.Mth.m_14136_(dz, dx) * 180.0 / Math.PI) - 90f;
        this.m_146922_(want);
    }
    private void faceTick() {
        if (this.m_9236_().m_5776_()) {
            // client: prefer the facing point synced from the server
            if (this.f_19804_.m_135370_(DATA_FACE_OK) == 1)
                face(this.f_19804_.m_135370_(DATA_FACE_X), this.f_19804_.m_135370_(DATA_FACE_Z));
            else {
                // Until the first synced point arrives, the client aims at its own target lookup.
                LivingEntity ct = target();
                if (ct != null) face(ct.m_20185_(), ct.m_20189_());
            }
        } else {
            // The server faces the live target and publishes its x and z, so client rendering aims
            // at the same point.
            LivingEntity tg = target();
            if (tg != null && tg.m_6084_()) {
                face(tg.m_20185_(), tg.m_20189_());
                this.f_19804_.m_135381_(DATA_FACE_X, (float) tg.m_20185_());
                this.f_19804_.m_135381_(DATA_FACE_Z, (float) tg.m_20189_());
                this.f_19804_.m_135381_(DATA_FACE_OK, (byte) 1);
            }
        }
    }

    /**
     * Render yaw: aims at the synced point when it is more than 0.01 blocks away. Otherwise it
     * interpolates between previous and current yaw by the partial tick.
     */
    @Override
    public float m_5675_(float pt) {
        if (this.f_19804_.m_135370_(DATA_FACE_OK) == 1) {
            double dx = this.f_19804_.m_135370_(DATA_FACE_X) - this.m_20185_();
            double dz = this.f_19804_.m_135370_(DATA_FACE_Z) - this.m_20189_();
            if (dx*dx + dz*dz > 1.0e-4)
                return (float) (net.minecraft.util.Mth.m_14136_(dz, dx) * 180.0 / Math.PI) - 90f;
        }
        return net.minecraft.util.Mth.m_14189_(pt, this.f_19859_, this.m_146908_());
    }

    @Override
    public void m_8119_() {
        // Facing runs on both sides before the base tick; everything after the client check runs
        // only on the server.
        faceTick();
        super.m_8119_();
        if (this.m_9236_().m_5776_()) return;

        // Set again every tick so the clone keeps ignoring collisions and never builds up fall
        // distance.
        this.f_19794_ = true;
        this.f_19789_ = 0.0F;

        if (!started) { started = true; life = 0; this.f_19804_.m_135381_(DATA_STATE, ST_SLASH); }

        // life is 1 on the first server tick, so the schedules below line up with the constants
        // directly.
        life++;
        if (life >= LIFE) { this.m_146870_(); return; }

        net.minecraft.world.entity.LivingEntity t = target();
        if (t != null) {
            double dx = t.m_20185_() - this.m_20185_();
            double dz = t.m_20189_() - this.m_20189_();
            double hd = Math.sqrt(dx*dx + dz*dz);
            face(t.m_20185_(), t.m_20189_());
            // Walks 0.42 blocks per tick toward the target, but only before the first dash and
            // only while more than 4 blocks away.
            if (hd > DASH_LEN && life < DASH1) {
                double sp = WALK_SPD;
                this.m_6034_(this.m_20185_() + dx/hd*sp, this.m_20186_(), this.m_20189_() + dz/hd*sp);
            }
        }

        int eonT = life;
        // A null target skips the dash, but hits still sweep the area around the clone.
        if (eonT == DASH1 || eonT == DASH2 || eonT == DASH3) dash(t);
        if (eonT == H1A || eonT == H1B || eonT == H1C) hit(t);
        if (eonT == H2A || eonT == H2B || eonT == H2C) hit(t);
        if (eonT == H3A || eonT == H3B || eonT == H3C) hit(t);
    }

    /**
     * Breaks blocks on the four positions ahead at head height, then jumps up to 4 blocks toward
     * the target.
     */
    private void dash(net.minecraft.world.entity.LivingEntity target) {
        if (target == null) return;
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        double hd = Math.sqrt(dx*dx + dz*dz);
        // A target on the same spot gives no direction to dash along.
        if (hd < 1.0E-4) return;
        double ux = dx / hd, uz = dz / hd;
        
        // break breakable blocks along the dash path
        for (int i = 1; i <= 4; i++) {
            net.minecraft.core.BlockPos bp = net.minecraft.core.BlockPos.m_274561_(
                    this.m_20185_() + ux * i, this.m_20186_() + 1, this.m_20189_() + uz * i);
            net.minecraft.world.level.block.state.BlockState bs = this.m_9236_().m_8055_(bp);
            if (bs.m_60795_()) continue;
            float eonH = bs.m_60800_(this.m_9236_(), bp);
            // Skips negative hardness, which means unbreakable, and anything harder than 8.
            if (eonH < 0.0F || eonH > 8.0F) continue;
            // Destroys the block without drops and credits the owner, then hands the position and
            // old state to the vein block helper.
            this.m_9236_().m_46953_(bp, false, owner);
            com.weldelio.block.JiranVeinBlock.placeAfterBreak(this.m_9236_(), bp, bs);
            fx(bp.m_123341_()+0.5, bp.m_123342_()+1.0, bp.m_123343_()+0.5);
        }
        
        // Example: a target 2.5 blocks away moves the clone 2.5 blocks onto it; a target 10 away
        // moves it 4.
        double step = Math.min(DASH_LEN, hd);
        this.m_6034_(this.m_20185_() + ux*step, this.m_20186_(), this.m_20189_() + uz*step);
        face(target.m_20185_(), target.m_20189_());
        fx(this.m_20185_(), this.m_20186_()+1.0, this.m_20189_());
    }

    /**
     * Damage multiplier 1/(1+0.25·levels) when the owner is a void creature with light penalty
     * levels. Example: 2 levels give about 0.67. Any other owner, or zero levels, gives 1.
     */
    private float lightScale() {
        if (owner instanceof com.weldelio.combat.VoidCreature vc) {
            int lv = vc.getVoidTier().lightPenaltyLevels(com.weldelio.combat.VoidTier.ambientLight(owner));
            if (lv > 0) return 1f / (1f + 0.25f * lv);
        }
        return 1f;
    }

    /**
     * Area strike on every living entity in the bounding box grown by 4.5 horizontally and 3
     * vertically, sparing the owner and void creatures.
     */
    private void hit(net.minecraft.world.entity.LivingEntity target) {
        float eonM = lightScale();
        net.minecraft.world.phys.AABB box =
                this.m_20191_().m_82377_(4.5, 3, 4.5);
        for (net.minecraft.world.entity.LivingEntity le : this.m_9236_().m_45976_(
                net.minecraft.world.entity.LivingEntity.class, box)) {
            if (le == owner || !le.m_6084_() || le instanceof com.weldelio.combat.VoidCreature) continue;
            // Resetting the invulnerability timer lets all three hits of a volley land on
            // consecutive ticks.
            le.f_19802_ = 0;
            // Deals 7 damage times the light multiplier, attributed to the owner when there is
            // one.
            le.m_6469_(owner != null ? this.m_269291_().m_269333_(owner) : this.m_269291_().m_269425_(), 7f * eonM);
            
            // True damage adds a share of max health. With multiplier 1 and 20 max health that is
            // 1.6 + 0.17 = 1.77.
            if (owner != null) com.weldelio.util.vx.TrueDamageEntry.applyFrom(owner, le, 1.6f * eonM + le.m_21233_() * 0.0085f);
            // Each hit has a 30% chance to add a 400-tick level-0 void infection.
            if (this.m_9236_().f_46441_.m_188501_() < 0.3f) le.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                    com.weldelio.registry.ModEffects.VOID_INFECTION.get(), 400, 0, false, true));
            // Cut visual only on entities still alive after the hit.
            if (le.m_6084_()) fx(le.m_20185_(), le.m_20186_()+0.1, le.m_20189_());
        }
    }
    
    /**
     * Spawns a cut effect with random yaw at the given point; does nothing when the level is not a
     * server level.
     */
    private void fx(double x, double y, double z) {
        if (this.m_9236_() instanceof net.minecraft.server.level.ServerLevel eonSl117) {
            com.weldelio.entity.CutEffectEntity eonCe = com.weldelio.registry.ModEntities.CUT_EFFECT.get().m_20615_(eonSl117);
            if (eonCe != null) {
                eonCe.m_7678_(x, y, z, eonSl117.f_46441_.m_188501_() * 360f, 0f);
                eonSl117.m_7967_(eonCe);
            }
        }
    }

    /**
     * Not pickable, collidable or pushable, reports itself invulnerable and rejects all damage, so
     * nothing can cut its sequence short.
     */
    @Override public boolean m_6087_()    { return false; }
    @Override public boolean m_5829_()   { return false; }
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_20147_() { return true; }
    @Override public boolean m_6469_(net.minecraft.world.damagesource.DamageSource s, float a) { return false; }
    @Override public boolean m_6783_(double d) { return d < 16384.0D; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar reg) {
        reg.add(new AnimationController<>(this, "main", 0, this::pred));
    }
    
    /**
     * Slash state plays the cut animation once; any other state loops idle.
     */
    private PlayState pred(AnimationState<ShadowHunterClone> s) {
        if (state() == ST_SLASH) s.getController().setAnimation(A_CUT);
        else                     s.getController().setAnimation(A_IDLE);
        return PlayState.CONTINUE;
    }
    
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return eonCache; }
    @Override protected void m_7378_(CompoundTag t) {}
    @Override protected void m_7380_(CompoundTag t) {}
}
