/*
 * Runs a short-lived, invulnerable clone tied to a FrenziedHunter. The clone waits until its
 * owner's triple attack is active, holds for an optional delay, and then plays a fixed 84-tick
 * slash routine: three dashes, each followed by three damaging ticks, after which it vanishes.
 * Owner and target are kept as UUIDs with cached references, and the server re-resolves them from
 * the level when a cache dies. The target is re-picked as the nearest eligible living entity when
 * it is lost. A synced state byte switches the GeckoLib animation from the idle loop to the slash
 * combo, and synced face coordinates let clients turn toward the same point as the server. bind295
 * supplies owner, target and delay; without it the clone starts at once and picks its own target.
 */
package com.weldelio.entity;

import com.weldelio.combat.EonPerf;
import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidInfection;
import com.weldelio.combat.VoidTier;
import com.weldelio.util.EonLog;
import com.weldelio.util.vx.TrueDamageEntry;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class FrenziedHunterClone extends Entity implements GeoEntity {
    public static final String EONM297_CLONE = "EONM297CLONE";
    public static final String EONM297_DELAY = "EONM297DELAY";
    /**
     * WAIT_MAX is how many ticks the clone waits for the owner's triple attack before fading. LIFE
     * is the routine length in ticks, counted from 1 after the start.
     */
    public static final int WAIT_MAX = 200;
    public static final int LIFE = 84;
    /**
     * Dashes fire at life 16, 37 and 55, and each is followed three ticks later by three hit ticks
     * (19-21, 40-42, 58-60). All of these are below LIFE, so every one of them fires before the
     * fade.
     */
    public static final int H1A=19,H1B=20,H1C=21,H2A=40,H2B=41,H2C=42,H3A=58,H3B=59,H3C=60,DASH1=16,DASH2=37,DASH3=55;
    /**
     * HALF is both the half-width of the hit box and the distance its centre sits ahead of the
     * clone, giving an axis-aligned 5x5 square. BREAK_MAX is the highest destroy speed that
     * clearPath will break through.
     */
    public static final double HALF = 2.5;
    public static final float BREAK_MAX = 8.0f;
    public static final byte ST_IDLE=0, ST_SLASH=1;

    /**
     * Synced to clients so the animation predicate knows when the slash starts; it stays ST_IDLE
     * while waiting.
     */
    private static final EntityDataAccessor<Byte> DATA_STATE = SynchedEntityData.m_135353_(FrenziedHunterClone.class, EntityDataSerializers.f_135027_);

    private static final RawAnimation A_IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation A_TRIPLE = RawAnimation.begin().thenPlay("slash_combo3");
    private final AnimatableInstanceCache eonCache = GeckoLibUtil.createInstanceCache(this);

    /**
     * life counts routine ticks, waitT counts ticks spent waiting for the owner, and armedT counts
     * ready ticks against delayTicks.
     */
    private int life=0, waitT=0, delayTicks=0, armedT=0;
    private boolean started=false;
    /**
     * Only the UUIDs are saved; the cached entity references are rebuilt lazily after a reload.
     */
    private UUID ownerId=null, targetId=null;
    private LivingEntity ownerCache=null, targetCache=null;
    public static final String EONM312_TRAIL = "EONM312TRAIL";

    public FrenziedHunterClone(EntityType<? extends FrenziedHunterClone> type, Level level) {
        super(type, level);
        // The clone has no physics, no gravity and is invulnerable; tick sets noPhysics again on
        // every server tick.
        this.f_19794_=true;
        this.m_20242_(true);
        this.m_20331_(true);
    }

    public void bind283(FrenziedHunter owner, LivingEntity target) { bind295(owner, target, 0); }
    /**
     * A negative or zero delay becomes 0, so the routine starts on the first tick the owner is
     * ready.
     */
    public void bind295(FrenziedHunter owner, LivingEntity target, int delay) {
        if (owner != null) { this.ownerId=owner.m_20148_(); this.ownerCache=owner; }
        if (target != null) { this.targetId=target.m_20148_(); this.targetCache=target; }
        this.delayTicks = delay > 0 ? delay : 0;
    }
    /**
     * Falls back to idle if the synced value can't be read, for example before the data has been
     * defined.
     */
    public byte state295(){ try { return this.f_19804_.m_135370_(DATA_STATE); } catch (Throwable ex){ return ST_IDLE; } }
    public boolean isSlashing(){ return state295() == ST_SLASH; }
    public boolean started295(){ return started; }
    public int delay297(){ return delayTicks; }
    private void setState295(byte s){ this.f_19804_.m_135381_(DATA_STATE, s); }
    /**
     * Defines all four synced fields; the face fields stay 0 with face-ok 0 until the server syncs
     * a target position.
     */
    @Override protected void m_8097_(){ this.f_19804_.m_135372_(DATA_STATE, ST_IDLE); this.f_19804_.m_135372_(DATA_FACE_X, 0.0F); this.f_19804_.m_135372_(DATA_FACE_Z, 0.0F); this.f_19804_.m_135372_(DATA_FACE_OK, (byte)0); }

    @Override protected void m_7378_(CompoundTag tag){
        // Missing keys read as 0 or false, so a tag without these entries restores an unstarted,
        // idle clone.
        this.life=tag.m_128451_("EonCloneLife"); this.waitT=tag.m_128451_("EonCloneWait"); this.delayTicks=tag.m_128451_("EonCloneDelay"); this.armedT=tag.m_128451_("EonCloneArmed"); this.started=tag.m_128471_("EonCloneStarted");
        if(tag.m_128403_("EonCloneOwner")) this.ownerId=tag.m_128342_("EonCloneOwner");
        if(tag.m_128403_("EonCloneTarget")) this.targetId=tag.m_128342_("EonCloneTarget");
        // Restoring the state lets a clone saved mid-slash reload straight into the slash
        // animation.
        setState295(tag.m_128445_("EonCloneState"));
    }
    @Override protected void m_7380_(CompoundTag tag){
        tag.m_128405_("EonCloneLife", life); tag.m_128405_("EonCloneWait", waitT); tag.m_128405_("EonCloneDelay", delayTicks); tag.m_128405_("EonCloneArmed", armedT); tag.m_128379_("EonCloneStarted", started);
        if(ownerId!=null) tag.m_128362_("EonCloneOwner", ownerId);
        if(targetId!=null) tag.m_128362_("EonCloneTarget", targetId);
        tag.m_128344_("EonCloneState", state295());
    }

    /**
     * The clone is invulnerable to every damage source. hurt reports false, and the following
     * overrides return false, keeping it out of picking, pushing and collision.
     */
    @Override public boolean m_6673_(DamageSource src){ return true; }
    @Override public boolean m_6469_(DamageSource src, float amt){ return false; }
    @Override public boolean m_6087_(){ return false; }
    @Override public boolean m_6094_(){ return false; }
    @Override public boolean m_5829_(){ return false; }
    @Override public boolean m_6063_(){ return false; }
    /**
     * 16384 is 128 squared, so the clone renders within 128 blocks.
     */
    @Override public boolean m_6783_(double distSq){ return distSq < 16384; }

    /**
     * Returns the cache while it is alive and not removed; otherwise, on the server only, looks
     * the owner up by UUID and re-caches it. On the client a dead cache gives null.
     */
    private LivingEntity owner295(){
        if(ownerCache!=null && ownerCache.m_6084_() && !ownerCache.m_213877_()) return ownerCache;
        if(ownerId!=null && this.m_9236_() instanceof ServerLevel sl){ Entity e=sl.m_8791_(ownerId); if(e instanceof LivingEntity le){ ownerCache=le; return ownerCache; } }
        return null;
    }
    private LivingEntity target295(){
        if(targetCache!=null && targetCache.m_6084_() && !targetCache.m_213877_()) return targetCache;
        if(targetId!=null && this.m_9236_() instanceof ServerLevel sl){ Entity e=sl.m_8791_(targetId); if(e instanceof LivingEntity le){ targetCache=le; return targetCache; } }
        return null;
    }
    /**
     * Searches a box inflated by 40 blocks for the nearest living entity by squared distance,
     * skipping void creatures, FrenziedHunters, and creative or spectator players. This also runs
     * on the client from faceTick.
     */
    private LivingEntity pickTarget(){
        try { LivingEntity best=null; double bd=Double.MAX_VALUE;
            List<LivingEntity> list = this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(40.0));
            for(int i=0;i<list.size();i++){ LivingEntity e=list.get(i); if(e==null||!e.m_6084_()) continue; if(VoidCreature.isVoid(e)) continue; if(e instanceof FrenziedHunter) continue; if(e instanceof Player pl && (pl.m_7500_()||pl.m_5833_())) continue; double d=this.m_20280_(e); if(d<bd){ bd=d; best=e; } }
            return best;
        } catch(Exception ex){ EonLog.swallow("FrenziedHunterClone#2", ex); return null; }
    }

    /**
     * Trail state: the previous position, whether it has been recorded yet, and the tick of the
     * last jump. eonTele starts far in the past so there is no residue at spawn.
     */
    private double eonPrevX=0, eonPrevY=0, eonPrevZ=0; private boolean eonPrimed=false; private int eonTele=-10000;
    public static final String EONM319_CLONEFACE = "EONM319CLONEFACE";
    public static final String EONM321_CLONEFACE = "EONM321CLONEFACE";
    public static final String EONM322_CLONEFACE = "EONM322CLONEFACE";

    /* Yaw toward the synced facing point, else the target, else the interpolated body yaw */
    public float eonFaceYaw(float pt) {
        // For a target due east (dx>0, dz=0), atan2(0,1)=0 gives -90 degrees, which is Minecraft's
        // yaw for east.
        if (this.f_19804_.m_135370_(DATA_FACE_OK) == (byte) 1) {
            double dx = this.f_19804_.m_135370_(DATA_FACE_X) - this.m_20185_();
            double dz = this.f_19804_.m_135370_(DATA_FACE_Z) - this.m_20189_();
            if (dx * dx + dz * dz > 0.0001)
                return (float) (Mth.m_14136_(dz, dx) * 180.0 / Math.PI) - 90.0F;
        }
        LivingEntity eonT = target295();
        if (eonT != null && eonT.m_6084_()) {
            double tx = eonT.m_20185_() - this.m_20185_();
            double tz = eonT.m_20189_() - this.m_20189_();
            if (tx * tx + tz * tz > 0.0001)
                return (float) (Mth.m_14136_(tz, tx) * 180.0 / Math.PI) - 90.0F;
        }
        // With no point to face, interpolates between the previous and current yaw by the partial
        // tick.
        return Mth.m_14189_(pt, this.f_19859_, this.m_146908_());
    }

    /**
     * These accessors are declared after DATA_STATE, so static initialisation gives them later
     * ids; m_8097_ defines all four.
     */
    private static final EntityDataAccessor<Float> DATA_FACE_X = SynchedEntityData.m_135353_(FrenziedHunterClone.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_FACE_Z = SynchedEntityData.m_135353_(FrenziedHunterClone.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Byte> DATA_FACE_OK = SynchedEntityData.m_135353_(FrenziedHunterClone.class, EntityDataSerializers.f_135027_);
    public static final String EONM313_CLONEVEIN = "EONM313VEIN";
    private static final String EON_VEINC313_NS = "echo_of_nothingness";

    /* Server syncs the target position for facing; client faces the synced point or the nearest candidate */
    private void faceTick() {
        // Client side: turns toward the synced point when the server has sent one, otherwise
        // toward a locally picked candidate.
        if (this.m_9236_().m_5776_()) {
            byte eonOk = this.f_19804_.m_135370_(DATA_FACE_OK);
            if (eonOk == (byte) 1) {
                double eonSx = this.f_19804_.m_135370_(DATA_FACE_X);
                double eonSz = this.f_19804_.m_135370_(DATA_FACE_Z);
                this.face295(eonSx, eonSz);
            } else {
                // The locally picked target only feeds facing on the client; the server never sees
                // it.
                LivingEntity eonCt = pickTarget();
                if (eonCt != null) {
                    this.targetCache = eonCt;
                    this.face295(eonCt.m_20185_(), eonCt.m_20189_());
                }
            }
        } else {
            // Server side: faces the live target and publishes its horizontal position for
            // clients.
            LivingEntity eonTg = this.target295();
            if (eonTg != null && eonTg.m_6084_()) {
                this.face295(eonTg.m_20185_(), eonTg.m_20189_());
                float eonFx = (float) eonTg.m_20185_();
                float eonFz = (float) eonTg.m_20189_();
                // Resends only when the target has moved more than 0.05 on an axis, so a still
                // target causes no sync traffic.
                if (this.f_19804_.m_135370_(DATA_FACE_OK) != (byte) 1
                        || Math.abs(this.f_19804_.m_135370_(DATA_FACE_X) - eonFx) > 0.05F
                        || Math.abs(this.f_19804_.m_135370_(DATA_FACE_Z) - eonFz) > 0.05F) {
                    this.f_19804_.m_135381_(DATA_FACE_X, eonFx);
                    this.f_19804_.m_135381_(DATA_FACE_Z, eonFz);
                    this.f_19804_.m_135381_(DATA_FACE_OK, (byte) 1);
                }
            }
        }
    }

    /* Particle trail along the clone's movement; dense line after a jump, lingering for 10 ticks */
    private void trailClone() {
        double cx = this.m_20185_(), cy = this.m_20186_(), cz = this.m_20189_();
        // The first call only records a position, so no trail is drawn from the origin.
        if (!this.eonPrimed) {
            this.eonPrimed = true;
            this.eonPrevX = cx;
            this.eonPrevY = cy;
            this.eonPrevZ = cz;
            return;
        }
        double ox = this.eonPrevX, oy = this.eonPrevY, oz = this.eonPrevZ;
        this.eonPrevX = cx;
        this.eonPrevY = cy;
        this.eonPrevZ = cz;
        double dx = cx - ox, dy = cy - oy, dz = cz - oz;
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Moving 0.55 or more in one tick counts as a jump, such as a dash, and starts a 10-tick
        // residue window.
        if (dist >= 0.55) {
            this.eonTele = this.f_19797_;
        }
        boolean residue = (this.f_19797_ - this.eonTele) <= 10;
        // Slow movement with no recent jump draws nothing.
        if (dist < 0.10 && !residue) {
            return;
        }
        if (!(this.m_9236_() instanceof ServerLevel sl)) {
            return;
        }
        if (dist >= 0.55) {
            // Points are spaced about 0.3 apart; a 2.0 jump gives ceil(6.67)=7, so 8 points from
            // i=0 to 7. The cap of 90 bounds very long moves.
            int n = (int) Math.ceil(dist / 0.30);
            if (n < 1) {
                n = 1;
            }
            if (n > 90) {
                n = 90;
            }
            for (int i = 0; i <= n; i++) {
                double tt = (double) i / (double) n;
                double px = ox + dx * tt, py = oy + dy * tt + 1.0, pz = oz + dz * tt;
                // Particles are raised one block so they sit around the body rather than at the
                // feet.
                sl.m_8767_(ParticleTypes.f_123760_, px, py, pz, 2, 0.10, 0.28, 0.10, 0.0);
                sl.m_8767_(ParticleTypes.f_123771_, px, py, pz, 2, 0.12, 0.26, 0.12, 0.0);
                if (i % 2 == 0) {
                    sl.m_8767_(ParticleTypes.f_235898_, px, py, pz, 1, 0.08, 0.22, 0.08, 0.0);
                }
            }
        } else {
            // A small move, or any tick inside the residue window, leaves one particle at the
            // current position.
            sl.m_8767_(ParticleTypes.f_123771_, cx, cy + 1.0, cz, 1, 0.14, 0.24, 0.14, 0.0);
        }
    }

    /* Candidate ids for the vein block; the first registered non-air one is cached on first lookup */
    private static final String[] EON_VEINC313_IDS = {
            "jiran_vein", "jiran_veins", "jiran_network", "jiran_vein_network", "vein",
            "jiran_vine", "jiran_vein_block", "jiran_nv", "xuran_vein", "jiran_veinblock"
    };
    private static Block eonVeinCached313c = null;
    private static boolean eonVeinTried313c = false;
    public static final String EONM314_CLONEVEIN = "EONM314CLONEVEIN";

    private static Block eonVeinBlock313c() {
        if (eonVeinTried313c) {
            return eonVeinCached313c;
        }
        eonVeinTried313c = true;
        for (int i = 0; i < EON_VEINC313_IDS.length; i++) {
            ResourceLocation rl = new ResourceLocation(EON_VEINC313_NS, EON_VEINC313_IDS[i]);
            Block b = BuiltInRegistries.f_256975_.m_7745_(rl);
            if (b != null) {
                BlockState bs = b.m_49966_();
                if (bs != null && !bs.m_60795_()) {
                    eonVeinCached313c = b;
                    break;
                }
            }
        }
        return eonVeinCached313c;
    }

    /* Destroys the block and lets FrenziedHunter place its vein in its place */
    private void eonBreakVein314(BlockPos bp) {
        // Skips air and destroys the block without drops, credited to the clone. Only if the
        // destroy succeeds does FrenziedHunter.eonPlaceVein get the position and the block state
        // from before the break.
        BlockState st = this.m_9236_().m_8055_(bp);
        if (st.m_60795_()) {
            return;
        }
        boolean ok = this.m_9236_().m_46953_(bp, false, this);
        if (!ok) {
            return;
        }
        FrenziedHunter.eonPlaceVein(this.m_9236_(), bp, st);
    }

    private void eonBreakVein(BlockPos bp) {
        BlockState st = this.m_9236_().m_8055_(bp);
        if (st.m_60795_()) {
            return;
        }
        boolean ok = this.m_9236_().m_46953_(bp, false, this);
        if (!ok) {
            return;
        }
        Block v = eonVeinBlock313c();
        if (v != null) {
            this.m_9236_().m_7731_(bp, v.m_49966_(), 3);
        }
    }

    @Override
    public void m_8119_(){
        // Trail and facing run on both sides before the base tick; everything after the client
        // check is server-only.
        trailClone();
        faceTick();
        super.m_8119_();
        if(this.m_9236_().m_5776_()) return;
        // Keeps the clone moving freely and clears fall distance, since it is repositioned
        // directly with setPos.
        this.f_19794_=true;
        this.f_19789_=0;
        if(!started){
            LivingEntity o=owner295();
            boolean ready = true;
            // A missing owner, or one that isn't a FrenziedHunter, counts as ready at once.
            if (o instanceof FrenziedHunter fh) {
                ready = fh.isTripleActive();
            }
            if(!ready){
                waitT++;
                LivingEntity wt=this.target295();
                if(wt!=null && wt.m_6084_()) this.face295(wt.m_20185_(), wt.m_20189_());
                // After 200 ticks without the owner's triple attack, the clone fades without ever
                // slashing.
                if(waitT >= WAIT_MAX){ fade(); }
                return;
            }
            // armedT only counts ready ticks. With delayTicks 3, ready ticks 1 to 3 just face the
            // target and the 4th starts the routine.
            armedT++;
            if(armedT <= delayTicks){
                LivingEntity wt=this.target295();
                if(wt!=null && wt.m_6084_()) this.face295(wt.m_20185_(), wt.m_20189_());
                return;
            }
            // life is reset so the tick schedule counts from the start of the slash, not from
            // spawn.
            started=true;
            life=0;
            setState295(ST_SLASH);
        }

        life++;
        // The fade happens at life 84, before the hit checks, long after the last hit at 60.
        if(life >= LIFE){ fade(); return; }

        LivingEntity t=target295();
        // A dead, missing or void target is cleared in both fields and replaced by the nearest
        // candidate, which may be null.
        if(t==null || !t.m_6084_() || VoidCreature.isVoid(t)){
            targetCache=null; targetId=null;
            t=pickTarget();
            if(t!=null){ targetCache=t; targetId=t.m_20148_(); }
        }
        if(t!=null){
            double dx=t.m_20185_()-this.m_20185_(), dz=t.m_20189_()-this.m_20189_();
            double hd=Math.sqrt(dx*dx+dz*dz);
            this.face295(t.m_20185_(), t.m_20189_());
            // Before the first dash the clone closes in by 0.42 per tick while more than 4 blocks
            // away horizontally: at most 15 ticks, or about 6.3 blocks, with Y unchanged.
            if(hd>4.0 && life<16){
                double spd=0.42;
                this.m_6034_(this.m_20185_()+dx/hd*spd, this.m_20186_(), this.m_20189_()+dz/hd*spd);
            }
        }

        // three dashes, each followed by three consecutive hit ticks
        int tick=life;
        // The dash and slash effects happen on the same tick. The hits three ticks later use the
        // facing set just above.
        if(tick==DASH1 || tick==DASH2 || tick==DASH3){ dash(t); arc(); }
        if(tick==H1A||tick==H1B||tick==H1C) hit();
        if(tick==H2A||tick==H2B||tick==H2C) hit();
        if(tick==H3A||tick==H3B||tick==H3C) hit();
    }

    /**
     * Skips targets directly overhead, where the angle is undefined, and keeps the current yaw.
     */
    private void face295(double tx, double tz){
        double dx=tx-this.m_20185_(), dz=tz-this.m_20189_();
        if(dx*dx+dz*dz < 1.0e-6) return;
        float want=(float)(Mth.m_14136_(dz,dx)*180.0D/Math.PI)-90.0F;
        this.m_146922_(want);
    }

    /**
     * Stops about 1.8 blocks short of the target, between 0.4 and 8 blocks. At hd=10, want is 8,
     * so 16 half-block steps; at hd=3, want is 1.2, and steps run at moved 0, 0.5 and 1.0, giving
     * 1.5 blocks. Below 2 blocks there is no dash.
     */
    private void dash(LivingEntity t){
        double eonX0 = this.m_20185_(); double eonY0 = this.m_20186_(); double eonZ0 = this.m_20189_();
        if(t==null){ return; }
        double dx=t.m_20185_()-this.m_20185_(), dz=t.m_20189_()-this.m_20189_();
        double hd=Math.sqrt(dx*dx+dz*dz);
        if(hd<2.0){ return; }
        double ux=dx/hd, uz=dz/hd;
        double want=Math.min(8.0, Math.max(0.4, hd-1.8));
        double stp=0.5;
        double nx=this.m_20185_(), nz=this.m_20189_();
        int guard=0;

        // The dash ends at the last column clearPath accepted; guard caps the loop at 32 steps.
        for(double moved=0; moved<want && guard<32; moved+=stp){
            guard++;
            double tx=nx+ux*stp, tz=nz+uz*stp;
            if(!clearPath(tx, tz)){ break; }
            nx=tx; nz=tz;
        }
        // Vertical change is clamped to 8 either way and then scaled by 0.7; a 10-block rise moves
        // 5.6.
        double dyWant=t.m_20186_()-this.m_20186_();
        if(dyWant>8.0) dyWant=8.0;
        if(dyWant<-8.0) dyWant=-8.0;
        this.m_6034_(nx, this.m_20186_()+dyWant*0.70, nz);

        // The trail runs from the position recorded before the move to the final one.
        eonTrail299(eonX0, eonY0, eonZ0, this.m_20185_(), this.m_20186_(), this.m_20189_());
    }

    /**
     * Skipped off the server, when EonPerf.fxVisible is false, or for moves under 0.05. A 5-block
     * dash gives ceil(7.69)=8 points, and the count is capped at 26.
     */
    private void eonTrail299(double x0, double y0, double z0, double x1, double y1, double z1){
        if(!(this.m_9236_() instanceof ServerLevel sl)) return;
        if(!EonPerf.fxVisible(this)) return;
        double dx=x1-x0, dy=y1-y0, dz=z1-z0;
        double len=Math.sqrt(dx*dx+dy*dy+dz*dz);
        if(len<0.05) return;
        int n=(int)Math.min(26, Math.ceil(len/0.65));
        for(int i=1;i<=n;i++){
            double t=(double)i/(double)n;
            double px=x0+dx*t, py=y0+dy*t, pz=z0+dz*t;
            sl.m_8767_(ParticleTypes.f_123771_, px, py+1.0, pz, 1, 0.06, 0.10, 0.06, 0.0);
            if(i%2==0) sl.m_8767_(ParticleTypes.f_123760_, px, py+1.1, pz, 1, 0.08, 0.12, 0.08, 0.02);
        }
    }

    /* Breaks soft solid blocks in the 3-high column; unbreakable or too hard blocks stop the dash */
    private boolean clearPath(double x, double z){
        // Checks the floored column at feet, +1 and +2. Air and blocks with an empty collision
        // shape pass. A negative destroy speed or one above 8 rejects the column, but blocks
        // broken lower in it stay broken.
        try {
            for(int dy=0; dy<=2; dy++){
                BlockPos bp=new BlockPos(Mth.m_14107_(x), Mth.m_14107_(this.m_20186_())+dy, Mth.m_14107_(z));
                BlockState st=this.m_9236_().m_8055_(bp);
                if(st.m_60795_()) continue;
                if(st.m_60812_(this.m_9236_(), bp).m_83281_()) continue;
                float h=st.m_60800_(this.m_9236_(), bp);
                if(h<0.0f || h>BREAK_MAX) return false;
                this.eonBreakVein314(bp);
            }
            return true;
        } catch (Exception ex){ EonLog.swallow("FrenziedHunterClone#1", ex); return true; }
    }

    /**
     * Shows slash particles two blocks ahead at chest height and plays a sound at the clone.
     */
    private void arc(){
        if(!(this.m_9236_() instanceof ServerLevel sl)) return;
        Vec3 look=this.m_20154_();
        sl.m_8767_(ParticleTypes.f_123766_, this.m_20185_()+look.f_82479_*2.0, this.m_20186_()+1.3, this.m_20189_()+look.f_82481_*2.0, 8, 1.6, 0.5, 1.6, 0.0);
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12317_, SoundSource.HOSTILE, 1.0f, 0.8f);
    }

    /**
     * Damages every eligible living entity in the box ahead, using the same filters as pickTarget.
     */
    private void hit(){
        Vec3 look=this.m_20154_();
        double fx=look.f_82479_, fz=look.f_82481_;
        double len=Math.sqrt(fx*fx+fz*fz);
        // When looking straight up or down there is no horizontal direction, so forward defaults
        // to +Z.
        if(len<1.0e-4){ fx=0; fz=1; } else { fx/=len; fz/=len; }
        double cx=this.m_20185_()+fx*HALF, cz=this.m_20189_()+fz*HALF;
        AABB box=new AABB(cx-HALF, this.m_20186_()-1, cz-HALF, cx+HALF, this.m_20186_()+4, cz+HALF);
        List<LivingEntity> list=this.m_9236_().m_45976_(LivingEntity.class, box);
        LivingEntity src=owner295();
        for(int i=0;i<list.size();i++){
            LivingEntity v=list.get(i);
            if(v==null||!v.m_6084_()) continue;
            if(VoidCreature.isVoid(v)) continue;
            if(v instanceof FrenziedHunter) continue;
            if(v instanceof Player pl && (pl.m_7500_()||pl.m_5833_())) continue;
            // Clearing invulnerability ticks before each damage lets the three consecutive hit
            // ticks and the extra true damage all apply.
            v.f_19802_=0;
            // With an owner, both damages scale by the owner's VoidTier multiplier and are
            // attributed to it; without one, the base amounts use the clone's own source.
            float lm=(src==null)?1.0f:VoidTier.lightAttackMultiplier(src);
            if(src!=null) v.m_6469_(src.m_269291_().m_269333_(src), 7.5f*lm);
            else v.m_6469_(this.m_269291_().m_269264_(), 7.5f);
            v.f_19802_=0;
            if(src!=null) TrueDamageEntry.applyFrom(src, v, 1.0f*lm);
            else TrueDamageEntry.apply(v, 1.0f);
            // Also applies void infection and two vanilla effects. The tear effect is looked up by
            // id on each hit and skipped if it isn't registered.
            VoidInfection.apply(v, 1, 400);
            v.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 400, 0, false, true));
            v.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 1, false, true));
            MobEffect tear=ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("echo_of_nothingness","tear"));
            if(tear!=null) v.m_7292_(new MobEffectInstance(tear, 160, 0, false, true));
        }
    }

    /**
     * Plays a burst of particles (server only) and a sound, then removes the clone; called on wait
     * timeout and at the end of the routine.
     */
    private void fade(){
        if(this.m_9236_() instanceof ServerLevel sl){
            sl.m_8767_(ParticleTypes.f_123789_, this.m_20185_(), this.m_20186_()+1.2, this.m_20189_(), 40, 0.7, 1.2, 0.7, 0.10);
            sl.m_8767_(ParticleTypes.f_123760_, this.m_20185_(), this.m_20186_()+1.2, this.m_20189_(), 40, 0.7, 1.2, 0.7, 0.14);
            sl.m_8767_(ParticleTypes.f_123771_, this.m_20185_(), this.m_20186_()+1.2, this.m_20189_(), 18, 0.6, 1.0, 0.6, 0.04);
        }
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11852_, SoundSource.HOSTILE, 1.0f, 1.3f);
        this.m_146870_();
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache(){ return eonCache; }
    /**
     * A single controller with zero transition ticks, driven by pred.
     */
    @Override public void registerControllers(AnimatableManager.ControllerRegistrar registrar){ registrar.add(new AnimationController<>(this, "main", 0, this::pred)); }
    /**
     * Loops idle until the synced state is ST_SLASH, then plays the combo once.
     */
    private PlayState pred(AnimationState<FrenziedHunterClone> state){
        if(state295() != ST_SLASH){ state.getController().setAnimation(A_IDLE); return PlayState.CONTINUE; }
        state.getController().setAnimation(A_TRIPLE);
        return PlayState.CONTINUE;
    }
}
