/*
 * Implements a falling spike that drops straight down under its own gravity and strikes once where
 * it lands. eonInit sets the block shown in the particles, the length and the Y the spike bottom
 * started from. The server tick accelerates it, moves it and sends dust particles. Landing, a
 * collision, 400 ticks or falling below the world triggers eonImpact, which plays sounds and
 * particles, damages and infects living non-void entities within 4 blocks, then discards the
 * entity. Damage grows with both the length and the height fallen.
 */
package com.weldelio.entity;

import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidInfection;
import com.weldelio.util.EonLog;
import com.weldelio.util.vx.TrueDamageEntry;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class EonSpikeFallingEntity extends Entity {
    public static final String EON_C61_TAG = "EONC177JARTAG";

    /**
     * Synced so the server has the block for its particles; the default is air, which turns off
     * block particles.
     */
    private static final EntityDataAccessor<BlockState> DATA_BLOCK =
            SynchedEntityData.m_135353_(EonSpikeFallingEntity.class, EntityDataSerializers.f_135034_);

    /**
     * Kept at 1 or more; it multiplies both damage amounts.
     */
    private int eonLen = 1;
    /**
     * Drop height is this value minus the impact Y.
     */
    private double eonBottomStartY = 0.0;

    // custom vertical velocity (own gravity)
    private double eonVy = -0.24;

    /**
     * Set by eonImpact so a second trigger only removes the entity.
     */
    private boolean eonImpacted = false;

    public EonSpikeFallingEntity(EntityType<? extends EonSpikeFallingEntity> type, Level level) {
        super(type, level);
    }

    /**
     * A null or air state is ignored and the previous block is kept. The length is raised to at
     * least 1.
     */
    public void eonInit(BlockState bs, int len, double bottomStartY) {
        if (bs != null && !bs.m_60795_()) this.f_19804_.m_135381_(DATA_BLOCK, bs);
        this.eonLen = Math.max(1, len);
        this.eonBottomStartY = bottomStartY;
    }

    public BlockState eonState() {
        return this.f_19804_.m_135370_(DATA_BLOCK);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_BLOCK, Blocks.f_50016_.m_49966_());
    }

    @Override
    public boolean m_6087_() { return false; }

    @Override
    public boolean m_6097_() { return false; }

    /**
     * The hitbox is a fixed 0.6 cube whatever the length.
     */
    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return EntityDimensions.m_20398_(0.6f, 0.6f);
    }

    /**
     * Only the length and start Y are saved. After loading, the velocity restarts at -0.24, the
     * impact flag is false and the block falls back to air.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
        this.eonLen = Math.max(1, tag.m_128451_("EonLen"));
        this.eonBottomStartY = tag.m_128459_("EonStartY");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("EonLen", this.eonLen);
        tag.m_128347_("EonStartY", this.eonBottomStartY);
    }

    @Override
    public void m_8119_() {
        // base entity tick
        this.m_6075_();

        // Clients only run the base tick; all movement and impact happen on the server.
        if (this.m_9236_().m_5776_()) return;

        if (eonImpacted) {
            this.m_146870_();
            return;
        }

        // gravity
        eonVy -= 0.055;
        // Terminal speed. Starting at -0.24 and gaining 0.055 each tick, the cap is reached on the
        // seventh tick (-0.625 is capped to -0.62).
        if (eonVy < -0.62) eonVy = -0.62;

        // Moves with block collision, which sets the ground and collision flags checked below.
        this.m_6478_(MoverType.SELF, new Vec3(0.0, eonVy, 0.0));

        // particles while falling
        if ((this.f_19797_ % 2) == 0 && this.m_9236_() instanceof ServerLevel sl) {
            BlockState bs = eonState();
            if (bs != null && !bs.m_60795_()) {
                sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, bs),
                        this.m_20185_(), this.m_20186_() + 0.1, this.m_20189_(),
                        3, 0.2, 0.2, 0.2, 0.0);
            }
        }

        // ground hit, timeout or fell below the world
        if (this.m_20096_() || this.f_19863_ || this.f_19797_ > 400 || this.m_20186_() < this.m_9236_().m_141937_() - 8) {
            // 400 ticks is 20 seconds; the world check uses the minimum build height minus 8.
            eonImpact();
        }
    }

    private void eonImpact() {
        if (eonImpacted) {
            this.m_146870_();
            return;
        }
        this.eonImpacted = true;

        if (this.m_9236_() instanceof ServerLevel sl) {
            final double cx = this.m_20185_();
            final double cy = this.m_20186_();
            final double cz = this.m_20189_();

            // Height is kept at 1 or more, even when the spike lands above its start. For example,
            // length 3 falling from 70 to 62 gives h 8, physical damage 24 and true damage 2.4.
            final double h = Math.max(1.0, this.eonBottomStartY - cy);
            final float phys = (float)(eonLen * h);
            final float tru  = (float)(0.10 * eonLen * h);

            BlockState bs = eonState();

            sl.m_6263_(null, cx, cy, cz, SoundEvents.f_12442_, SoundSource.BLOCKS, 1.6f, 0.6f);
            sl.m_6263_(null, cx, cy, cz, SoundEvents.f_144108_, SoundSource.BLOCKS, 1.2f, 0.5f);

            if (bs != null && !bs.m_60795_()) {
                sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, bs),
                        cx, cy + 0.2, cz,
                        60, 1.6, 0.4, 1.6, 0.12);
            }
            sl.m_8767_(ParticleTypes.f_235898_, cx, cy + 0.4, cz, 30, 1.4, 0.5, 1.4, 0.05);

            // Cube query trimmed by the squared-distance test to a sphere of radius 4 (16 = 4²).
            AABB box = new AABB(cx - 4, cy - 4, cz - 4, cx + 4, cy + 4, cz + 4);
            for (LivingEntity le : sl.m_45976_(LivingEntity.class, box)) {
                if (!le.m_6084_()) continue;
                if (eonIsVoid(le)) continue;
                if (le.m_20275_(cx, cy, cz) > 16.0) continue;

                // Clearing the hurt cooldown lets the hit land even right after other damage; each
                // target then takes physical damage, true damage and infection stage 1 for 400
                // ticks.
                le.f_19802_ = 0;
                le.m_6469_(sl.m_269111_().m_269264_(), phys);
                TrueDamageEntry.apply(le, tru);
                VoidInfection.apply(le, 1, 20 * 20);
            }
        }

        // Removed after impact whether or not anything was hit.
        this.m_146870_();
    }

    /**
     * Any class in the com.weldelio package also counts as void, so those entities are
     * never hit by the spike.
     */
    private static boolean eonIsVoid(Entity e) {
        // A null entity counts as not void.
        if (e == null) return false;
        if (VoidCreature.isVoid(e)) return true;
        try {
            return e.getClass().getName().startsWith("com.weldelio.");
        } catch (Exception ignored) {
            EonLog.swallow("EonSpikeFallingEntity#1", ignored);
            return false;
        }
    }

}
