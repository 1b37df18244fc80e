package com.weldelio.entity;

import com.weldelio.registry.EonRiftContent;
import com.weldelio.registry.RiftParticleOptions;
import com.weldelio.world.RealityRiftBuffs;
import com.weldelio.world.RealityRiftManager;
import com.weldelio.world.RealityRiftMobPool;
import com.weldelio.world.VoidTerraform;
import com.weldelio.world.WorldInfectionData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkHooks;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The Reality Rift: a stationary, gravity-free entity that takes no damage and is not pushed by anything.
 *
 * <p>Its lifespan, size and intensity scale with the infection phase it carries.</p>
 */

public class RealityRift extends Entity implements GeoEntity {
    public static final String EONRIFT_ENTITY = "EONRIFT_ENTITY";
    
    /* ===== Grouped constants ===== */
    public static final int STATE_OPEN = 0;
    public static final int STATE_IDLE = 1;
    public static final int STATE_CLOSE = 2;
    private static final int ANIM_TICKS = 40; // length of the OPEN and the CLOSE animation windows
    /** Shared ring sample count. */
    public static final int RING_SAMPLES = 128;
    private static final int FADE_TICKS = 8;
    private static final int GROUND_REFRESH_FRAMES = 8;
    private static final int GROUND_SCAN_UP = 12;
    private static final int GROUND_SCAN_DOWN = 12;

    /* ===== Synced data ===== */
    // Infection phase carried by this rift; taken once from WorldInfectionData unless set explicitly.
    private static final EntityDataAccessor<Integer> DATA_PHASE =
            SynchedEntityData.m_135353_(RealityRift.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_STATE =
            SynchedEntityData.m_135353_(RealityRift.class, EntityDataSerializers.f_135028_);

    /* ===== Animation ===== */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /* ===== Server state ===== */
    private int age;
    private int lifespan;

    /* ===== Synced-state visual tracking (client render) ===== */
    private int eonClientStateSeen = Integer.MIN_VALUE;
    private int eonClientStateTicks;
    private float[] eonRingGround = new float[0];
    // Unsmoothed ground heights (centre sample where available).
    private float[] eonRingGroundRaw = new float[0];
    private int eonRingGroundFrame;

    public RealityRift(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
        this.f_19794_ = true;
        this.m_20242_(true);
        this.f_19850_ = false;
    }

    /* ===== Synced data ===== */
    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_PHASE, 0);
        this.f_19804_.m_135372_(DATA_STATE, STATE_OPEN);
    }

    /** The synchronized infection phase (0..10) carried by this rift. */
    public int getPhase() {
        return this.f_19804_.m_135370_(DATA_PHASE);
    }

    /** Set the infection phase. Also recomputes lifespan so size/duration scale with phase. */
    public void setPhase(int phase) {
        // Out-of-range phases are clamped to 0..10 before being synced, so lifespanFor and every
        // phase-scaled value stay inside that range.
        int p = Math.max(0, Math.min(10, phase));
        this.f_19804_.m_135381_(DATA_PHASE, p);
        this.lifespan = lifespanFor(p);
        // Marks the phase as assigned so ensurePhaseFromWorld no longer overrides it. This covers
        // explicit calls and phases restored from saved data.
        this.phaseInitialized = true;
    }

    /** Set once a phase has been assigned; until then the phase is taken from the world's infection data. */
    private boolean phaseInitialized;

    private void ensurePhaseFromWorld() {
        if (this.phaseInitialized) {
            return;
        }

        // A missing infection record or a negative world phase gives phase 0.
        int phase = 0;
        WorldInfectionData data = WorldInfectionData.get(this.m_9236_());

        if (data != null) {
            phase = Math.max(0, data.getPhase());
        }

        this.setPhase(phase);
    }

    public int getRiftState() {
        return this.f_19804_.m_135370_(DATA_STATE);
    }

    private void setRiftState(int state) {
        this.f_19804_.m_135381_(DATA_STATE, state);
    }

    /** Lifespan in ticks for a phase. Rifts live at least 2 minutes; higher phases last longer. */
    public static int lifespanFor(int phase) {
        // Phase 0 gives 120 * 20 = 2400 ticks. Phase 10 gives (120 + 200) * 20 = 6400 ticks.
        // Phases outside 0..10 give the same values as the nearest end.
        return (120 + 20 * Math.max(0, Math.min(10, phase))) * 20;
    }

    /** Server age in ticks. */
    public int getAge() {
        return this.age;
    }

    /* ===== Stationary / non-interactive ===== */

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false; // never pushed by anything
    }

    @Override
    public boolean m_6097_() {
        return false;
    }

    @Override
    public void m_5997_(double x, double y, double z) {
        // never moved
    }

    @Override
    public void m_7334_(Entity entity) {
        // never pushes
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false; // invulnerable
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        return true;
    }

    /** Rendered up to 128 blocks away. */
    @Override
    public boolean m_6783_(double distance) {
        return distance < 128.0 * 128.0;
    }

    /** Spawned to clients via Forge's spawning packet. */
    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // The lifespan is not saved. setPhase recomputes it from the saved phase before the state
        // is derived from the age.
        this.setPhase(tag.m_128451_("EonRiftPhase"));
        this.age = tag.m_128451_("EonRiftAge");
        // Restores the synced state right away, so a rift saved while closing stays in CLOSE
        // instead of showing OPEN for a tick.
        this.syncStateFromAge();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("EonRiftPhase", this.getPhase());
        tag.m_128405_("EonRiftAge", this.age);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Stationary: kill any residual motion.
        this.m_20334_(0.0, 0.0, 0.0);

        if (this.m_9236_().m_5776_()) {
            this.tickClientVisual();
            return;
        }

        if (!(this.m_9236_() instanceof ServerLevel server))
            return;

        // A fresh rift gets a phase-0 lifespan here. When ensurePhaseFromWorld assigns the phase
        // on the same tick, setPhase replaces it.
        if (this.lifespan <= 0) {
            this.lifespan = lifespanFor(this.getPhase());
        }

        this.ensurePhaseFromWorld();

        // The age is incremented before the state is derived. Ticks 1..39 are OPEN, 40 up to
        // lifespan-1 are IDLE, and lifespan onward is CLOSE.
        this.age++;
        this.syncStateFromAge();

        // During the final CLOSE window we only let the close animation play; we don't spawn, infect or
        // accumulate new state.
        if (this.getRiftState() == STATE_CLOSE) {
            // removed once the close animation window has passed
            if (this.age >= this.lifespan + ANIM_TICKS)
                this.m_146870_();
            // CLOSE lasts ANIM_TICKS ticks; removal comes at lifespan + 40. The manager heartbeat
            // below also stops once closing starts.
            return;
        }

        // OPEN and IDLE keep passive effects alive.
        this.tickParticles(server);
        this.tickInfection(server);
        this.tickMobSpawn(server);
        this.tickAura(server);

        // The heartbeat runs once per 20 ticks, only while OPEN or IDLE.
        if ((this.age % 20) == 0) {
            RealityRiftManager.heartbeat(server, this);
        }
    }

    private void syncStateFromAge() {
        final int state;
        // CLOSE is checked first, so a lifespan shorter than ANIM_TICKS skips straight to closing.
        if (this.age >= this.lifespan)
            state = STATE_CLOSE;
        else if (this.age < ANIM_TICKS)
            state = STATE_OPEN;
        else
            state = STATE_IDLE;

        if (this.getRiftState() != state) {
            this.setRiftState(state);
        }
    }

    /* ===== Client visual tracking ===== */
    private void tickClientVisual() {
        final int state = this.getRiftState();

        // eonClientStateSeen starts at Integer.MIN_VALUE, so the first client tick always counts
        // as a change and restarts the fade counter.
        if (state != this.eonClientStateSeen) {
            this.eonClientStateSeen = state;
            this.eonClientStateTicks = 0;
        }

        // The counter is capped at 1000 so it cannot overflow. Fades only need the first
        // FADE_TICKS ticks.
        if (this.eonClientStateTicks < 1000) {
            this.eonClientStateTicks++;
        }
    }

    /* ===== Ground sampling ===== */
    /**
     * Client-only: refresh the sampled ring ground heights.
     * The ring is resampled every {@value #GROUND_REFRESH_FRAMES} calls.
     */
    public void eonEnsureRingGround() {
        // Empty arrays fail the length check, so the first call samples immediately. Later calls
        // resample on every 8th call. The counter is only advanced when the length already
        // matches.
        if (this.eonRingGround.length == RING_SAMPLES && ++this.eonRingGroundFrame < GROUND_REFRESH_FRAMES) {
            return;
        }

        this.eonRingGroundFrame = 0;
        this.sampleRingGround();
    }

    private void sampleRingGround() {
        final int n = RING_SAMPLES;

        /* ===== 1) Prepare valid storage ===== */
        final boolean havePrev = this.eonRingGround.length == n && this.eonRingGroundRaw.length == n;
        // Every sample is written into fresh arrays. Each value is then read back only from the
        // previous published arrays, never from partly built ones.
        final float[] raw = new float[n];
        final float[] exact = new float[n];
        final float[] out = new float[n];

        /* ===== 2) Radial height samples ===== */
        final double radius = RealityRiftBuffs.radiusFor(this.getPhase());
        // With 128 samples, each step is 2π/128 radians, about 2.8°. Each sample reads three
        // columns at up to 25 heights, so one resample can read up to 9600 blocks.
        final double step = (Math.PI * 2.0) / n;
        final double fallback = this.m_20186_();

        for (int i = 0; i < n; i++) {
            final double angle = i * step;
            final double c = this.sampleHeight(this.m_20185_() + Math.cos(angle) * radius,
                    this.m_20189_() + Math.sin(angle) * radius);
            double sum = 0.0;
            int valid = 0;

            // Average the centre sample with two neighbours on either side.
            // NaN means no supported ground was found; those samples cannot affect this value.
            if (!Double.isNaN(c)) { sum += c; valid++; }

            for (int side = -1; side <= 1; side += 2) {
                // The neighbours sit 0.34 of a step to either side of the centre angle.
                final double sampleAngle = angle + side * step * 0.34;
                final double g = this.sampleHeight(
                        this.m_20185_() + Math.cos(sampleAngle) * radius,
                        this.m_20189_() + Math.sin(sampleAngle) * radius);

                if (!Double.isNaN(g)) {
                    sum += g;
                    valid++;
                }
            }

            // When no column finds ground, raw keeps the previous smoothed value and exact keeps
            // the previous exact value. The first sampling uses the rift's Y for both.
            if (valid == 0) {
                // No supported block found: keep previous ground, or fall back to the rift's own Y.
                exact[i] = havePrev ? this.eonRingGroundRaw[i] : (float) fallback;
                raw[i] = havePrev ? this.eonRingGround[i] : (float) fallback;
            } else {
                // Example: heights 64, NaN and 66 give raw 65. If the centre was 64, exact is 64.
                // If the centre was NaN, exact falls back to 65.
                raw[i] = (float) (sum / valid);
                // Keep the centre sample as the exact value, falling back to the neighbour average.
                exact[i] = Double.isNaN(c) ? raw[i] : (float) c;
            }
        }

        /* ===== 3) Five-point floor smoothing ===== */
        final int[] weight = {1, 2, 3, 2, 1};
        final int weightSum = 9;

        // Weights 1, 2, 3, 2, 1 with sum 9 act on five neighbouring samples. Example: a single 73
        // among 64s gives (9*64 + 3*9) / 9 = 67 at that sample.
        for (int i = 0; i < n; i++) {
            double sum = 0.0;

            for (int k = -2; k <= 2; k++) {
                // floorMod wraps the ring, so sample 0 blends samples 126, 127, 0, 1 and 2.
                sum += (double) weight[k + 2] * raw[Math.floorMod(i + k, n)];
            }

            out[i] = (float) (sum / weightSum);
        }

        /* ===== 4) Publish final floor values ===== */
        this.eonRingGround = out;
        // Both arrays are assigned only after every sample is filled. The previous arrays are
        // never written.
        this.eonRingGroundRaw = exact;
    }

    /** Scan a small vertical window for the top solid, non-leaf block; NaN if none is found. */
    private double sampleHeight(double wx, double wz) {
        final int x = Mth.m_14107_(wx);
        final int z = Mth.m_14107_(wz);
        final int baseY = Mth.m_14107_(this.m_20186_());
        // The scan covers at most 12 blocks above and below the rift's block Y, clamped away from
        // the level's outer Y limits.
        final int top = Math.min(this.m_9236_().m_151558_() - 1, baseY + GROUND_SCAN_UP);
        final int bottom = Math.max(this.m_9236_().m_141937_() + 1, baseY - GROUND_SCAN_DOWN);

        try {
            for (int y = top; y >= bottom; y--) {
                final BlockPos pos = new BlockPos(x, y, z);
                final BlockState state = this.m_9236_().m_8055_(pos);
                if (!state.m_60795_() && state.m_280555_()
                        && !state.m_204336_(BlockTags.f_13035_)) {
                    // Returns the Y just above the found block, the surface an effect rests on.
                    return y + 1;
                }
            }
        } catch (final Exception ignored) {
            // Invalid region: treated as no ground found.
        }

        return Double.NaN;
    }

    /** Client-only: smoothed floor Y per ring sample. */
    public float[] eonRingGround() {
        return this.eonRingGround;
    }

    /** Client-only: unsmoothed floor Y per ring sample. */
    public float[] eonRingGroundRaw() {
        return this.eonRingGroundRaw;
    }

    /** Client-only: fade progress from the synced world state and current partial tick. */
    public float eonRenderFade(float partialTick) {
        // Example: 4 ticks into a state with partial tick 0.5 gives t = 4.5 / 8 ≈ 0.56. The value
        // reaches 1 once FADE_TICKS ticks have passed.
        final float t = (this.eonClientStateTicks + partialTick) / FADE_TICKS;
        final float k = Math.max(0.0f, Math.min(1.0f, t));
        final int state = this.getRiftState();

        if (state == STATE_CLOSE) {
            // CLOSE fades out from 1 to 0 over the same 8 ticks that OPEN uses to fade in.
            return 1.0f - k;
        }

        return state == STATE_OPEN ? k : 1.0f;
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        if (!this.m_9236_().m_5776_() && this.m_9236_() instanceof ServerLevel server) {
            // Release the forced chunk and notify the manager.
            server.m_8602_(this.m_146902_().f_45578_, this.m_146902_().f_45579_, false);
            RealityRiftManager.onRiftClosed(server, this);
        }
        super.m_142687_(reason);
    }

    /**
     * Culling box covering the whole rift and its ring.
     */
    @Override
    public AABB m_6921_() {
        // Example: phase 10 gives scale 3.0, a half-width of at least 9, and a top of max(15, 8) =
        // 15 above the rift.
        final double scale = 1.0 + 0.20 * this.getPhase();
        final double ring = Math.max(3.0 * scale, RealityRiftBuffs.radiusFor(this.getPhase()));

        return new AABB(
                this.m_20185_() - ring, this.m_20186_() - 4.0, this.m_20189_() - ring,
                this.m_20185_() + ring, this.m_20186_() + Math.max(5.0 * scale, 8.0), this.m_20189_() + ring);
    }

    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
    }

    /* ===== Reactive particles ===== */

    /** Vertical center of the visible sphere (scaled by infection phase). */
    public double centerY() {
        // Phase 0 puts the centre 2.5 above the rift, and phase 10 puts it 7.5 above.
        return this.m_20186_() + 2.5 * (1.0 + 0.20 * this.getPhase());
    }

    /** ~3 particle families around the sphere surface + drifting motes, density scaled to phase. */
    private void tickParticles(ServerLevel server) {
        // Nothing is sent when the level has no players, because every particle is sent per player
        // below.
        if (server.m_6907_().isEmpty())
            return;

        final int phase = this.getPhase();
        final double scale = 1.0 + 0.20 * phase;

        final double cx = this.m_20185_();
        final double cy = this.centerY();
        final double cz = this.m_20189_();

        // Grows with the phase.
        final float size = 0.5f + 0.05f * phase; // RiftParticleOptions size
        // Phases 0–2 use an interval of 4 ticks, phases 3–6 use 3, and phases 7–10 use 2. The size
        // grows from 0.5 at phase 0 to 1.0 at phase 10.
        final int interval = phase <= 2 ? 4 : (phase <= 6 ? 3 : 2); // denser with phase

        // One particle of each family around the centre.
        if ((this.age % interval) == 0) {
            this.spawnParticle(server, new RiftParticleOptions(EonRiftContent.riftParticle1(), size, 0), cx, cy, cz,
                    1, 0.55 * scale, 0.02);
            this.spawnParticle(server, new RiftParticleOptions(EonRiftContent.riftParticle2(), size, 0), cx, cy, cz,
                    1, 0.55 * scale, 0.02);
            this.spawnParticle(server, new RiftParticleOptions(EonRiftContent.riftParticle3(), size, 0), cx, cy, cz,
                    1, 0.55 * scale, 0.02);
        }

        // Sparse drifting motes inside the sphere volume, biased toward the centre.
        if ((this.age % 6) == 0) {
            final double radius = RealityRiftBuffs.radiusFor(phase);
            // Raising the uniform value to 1.6 pushes more motes toward the centre than uniform
            // radii would.
            final double r = radius * Math.pow(server.f_46441_.m_188500_(), 1.6);
            final double theta = server.f_46441_.m_188500_() * Math.PI * 2.0;
            // phi is uniform in [-1, 1] and sp is the matching horizontal factor, so directions
            // are spread evenly over the sphere.
            final double phi = server.f_46441_.m_188500_() * 2.0 - 1.0;
            final double sp = Math.sqrt(Math.max(0.0, 1.0 - phi * phi));

            final double px = cx + r * sp * Math.cos(theta);
            // The vertical offset is halved, and Y is kept below the level's upper limit.
            final double py = Math.min(server.m_151558_() - 1.0, cy + r * phi * 0.5);
            final double pz = cz + r * sp * Math.sin(theta);

            final var pType = switch (server.f_46441_.m_188503_(3)) {
                case 1 -> EonRiftContent.riftParticle2();
                case 2 -> EonRiftContent.riftParticle3();
                default -> EonRiftContent.riftParticle1();
            };

            this.spawnParticle(server, new RiftParticleOptions(pType, size, 1), px, py, pz, 1, 0.0, 0.0);
        }
		 
        // Sparse vanilla particle accent.
        if ((this.age % 10) == 0) {
            this.spawnParticle(server, ParticleTypes.f_123760_, cx, cy, cz, 4, 0.8 * scale, 0.05);
        }
    }

    private void spawnParticle(ServerLevel server, ParticleOptions particle, double x, double y, double z, int count,
            double spread, double speed) {
        // forced so the FX stay visible at 96-block view distance
        for (final ServerPlayer p : server.m_6907_()) {
            // 96 * 96 = 9216. Players farther than 96 blocks receive nothing.
            if (p.m_20275_(x, y, z) <= 96.0 * 96.0) {
                server.m_8624_(p, particle, true, x, y, z, count, spread, spread, spread, speed);
            }
        }
    }

    /* ===== Gradual infection ===== */

    /**
     * Gradually converts blocks inside the sphere to Void over time (higher phase = faster + larger area) using
     * {@link VoidTerraform}.
     */
    private void tickInfection(ServerLevel server) {
        final int phase = this.getPhase();
        // Integer division: phases 0–2 use 4 ticks, 3–5 use 3, 6–8 use 2, and 9–10 run every tick.
        final int interval = Math.max(1, 4 - phase / 3); // converts more often as phase rises
        if ((this.age % interval) != 0)
            return;

        // Phase 0 gives radius 24 and budget 6. Phase 10 gives radius 54 and budget 36.
        final int radius = 24 + 3 * phase; // radius grows with phase
        final int budget = 6 + 3 * phase; // conversions per wave
        // Up to three attempts are allowed per conversion. With the phase capped at 10 the most is
        // 108, below 160.
        final int attempts = Math.min(budget * 3, 160);

        int done = 0;
        final RandomSource random = server.f_46441_;
        final BlockPos centre = BlockPos.m_274561_(this.m_20185_(), this.centerY(), this.m_20189_());

        for (int i = 0; i < attempts && done < budget; i++) {
            // The 1.5 exponent biases picks toward the centre, and the vertical spread is scaled
            // by 0.6.
            final double r = radius * Math.pow(random.m_188500_(), 1.5);
            final double theta = random.m_188500_() * Math.PI * 2.0;
            final double phi = random.m_188500_() * 2.0 - 1.0;
            final double sp = Math.sqrt(Math.max(0.0, 1.0 - phi * phi));

            final BlockPos pos = BlockPos.m_274561_(this.m_20185_() + r * sp * Math.cos(theta),
                    this.centerY() + r * phi * 0.6, this.m_20189_() + r * sp * Math.sin(theta));

            if (!server.m_46749_(pos)) {
                continue;
            }

            // Distance is measured from the block centre. A position is kept with probability 1 -
            // dist/radius, so always at the centre and half the time at radius/2.
            final double dist = Math.sqrt(pos.m_123331_(centre));
            // Rounding to a block can place a pick on or past the radius; those picks are skipped.
            if (dist >= radius) {
                continue;
            }

            // Fade toward the outside.
            if (random.m_188500_() > 1.0 - dist / radius) {
                continue;
            }

            if (VoidTerraform.convert(server, pos)) {
                // Only successful conversions use up the budget, so failed conversions cost
                // attempts but not budget.
                done++;
            }
        }
    }

    /* ===== Mob spawning ===== */

    /**
     * Spawns creatures around the rift, more often as the phase rises, via {@link RealityRiftMobPool}.
     */
    private void tickMobSpawn(ServerLevel server) {
        // Phase 0 spawns every 200 ticks, and phase 10 spawns every 100.
        final int interval = Math.max(20, 200 - 10 * this.getPhase());
        if ((this.age % interval) != 0)
            return;

        RealityRiftMobPool.spawnAround(server, this.m_20185_(), this.m_20186_(), this.m_20189_(), this.getPhase());
    }

    /** Applies the phase-scaled rift aura once per second. */
    private void tickAura(ServerLevel server) {
        if ((this.age % 20) != 0) {
            return;
        }

        // The age is passed along so the aura code can vary with it.
        RealityRiftBuffs.apply(server, this.m_20185_(), this.centerY(), this.m_20189_(), this.getPhase(), this.age);
    }

    /* ===== GeckoLib ===== */
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "rift", 0, this::animPredicate));
    }

    private PlayState animPredicate(AnimationState<RealityRift> state) {
        final int st = this.getRiftState();
        final AnimationController<?> controller = state.getController();

        // Any state value other than CLOSE or IDLE plays the OPEN animation.
        if (st == STATE_CLOSE) {
            controller.setAnimation(RealityRiftAnimations.CLOSE);
        } else if (st == STATE_IDLE) {
            controller.setAnimation(RealityRiftAnimations.IDLE);
        } else {
            controller.setAnimation(RealityRiftAnimations.OPEN);
        }

        return PlayState.CONTINUE;
    }
}
