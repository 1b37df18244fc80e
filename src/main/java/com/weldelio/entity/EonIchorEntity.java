/*
 * Ichor droplet that moves with drag and gravity, traces its path against block colliders each
 * tick, and may leave splat or remains blocks from JiranSplatContent when it hits a full block.
 * Kind 1 slides down walls and, on landing, looks for a nearby spot for remains; other kinds stop
 * at the first full hit and may place a ground, ceiling or wall splat. Blocks are changed only on
 * the server, and the entity removes itself after 240 ticks, on impact, or on any error.
 */
package com.weldelio.entity;

import com.weldelio.block.JiranSplatGroundBlock;
import com.weldelio.registry.JiranSplatContent;
import com.weldelio.util.EonLog;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class EonIchorEntity extends Entity {
    public static final String EON_C168_ICHOR = "EONC177ICHOR";

    /**
     * A spot is soft if it is air, or if its m_60800_ value is in [0, 0.5) and m_83281_ holds for
     * its m_60812_ shape. For example, 0.0 passes while 0.5 and negative values fail, and
     * exceptions count as not soft. eonSoft265 applies the same test for eonImpact.
     */
    private boolean eonSoft266(BlockPos p) {
        try {
            BlockState st = m_9236_().m_8055_(p);
            if (st.m_60795_()) {
                return true;
            }
            float h = st.m_60800_(m_9236_(), p);
            if (h < 0f || h >= 0.5f) {
                return false;
            }
            return st.m_60812_(m_9236_(), p).m_83281_();
        } catch (Exception ignored) {
            EonLog.swallow("EonIchorEntity#2", ignored);
            return false;
        }
    }
    private void eonClear266(BlockPos p) {
        if (!m_9236_().m_8055_(p).m_60795_()) {
            m_9236_().m_46961_(p, false);
        }
    }
    private void eonRemains(BlockPos bp) {
        BlockState nb =
                JiranSplatContent.eonPickRemains(this.f_19796_);
        if (nb == null) {
            return;
        }
        // Candidates: the spot itself, then rings of growing radius around it
        List<BlockPos> cand = new ArrayList<>();
        // eonImpact passes the position above the hit block, so the first candidate is two blocks
        // above it. A ring of radius r adds its 8r border cells at two heights, giving 2 +
        // 2*(8+16+24) = 98 candidates.
        cand.add(bp.m_7494_());
        cand.add(bp);
        for (int rr = 1; rr <= 3; rr++) {
            for (int dx = -rr; dx <= rr; dx++) {
                for (int dz = -rr; dz <= rr; dz++) {
                    if (Math.abs(dx) == rr || Math.abs(dz) == rr) {
                        cand.add(bp.m_7918_(dx, 1, dz));
                        cand.add(bp.m_7918_(dx, 0, dz));
                    }
                }
            }
        }
        for (BlockPos p : cand) {
            BlockState at = m_9236_().m_8055_(p);
            boolean air = at.m_60795_();
            // Non-soft solid blocks are skipped. Soft blocks are cleared first, so the survival
            // check sees an empty spot.
            if (!air && !eonSoft266(p)) {
                continue;
            }
            if (!air) {
                eonClear266(p);
            }
            if (nb.m_60710_(m_9236_(), p)) {
                m_9236_().m_46597_(p, nb);
                return;
            }
            // If the remains cannot stay here, the original state is written back before the next
            // candidate is tried.
            if (!air) {
                m_9236_().m_46597_(p, at);
            }
        }
    }

    private boolean eonSoft265(BlockPos p) {
        try {
            BlockState st = m_9236_().m_8055_(p);
            if (st.m_60795_()) {
                return true;
            }
            float h = st.m_60800_(m_9236_(), p);
            if (h < 0f || h >= 0.5f) {
                return false;
            }
            return st.m_60812_(m_9236_(), p).m_83281_();
        } catch (Exception ignored) {
            EonLog.swallow("EonIchorEntity#1", ignored);
            return false;
        }
    }
    private void eonClear265(BlockPos p) {
        BlockState st = m_9236_().m_8055_(p);
        if (!st.m_60795_()) {
            m_9236_().m_46961_(p, false);
        }
    }

    /**
     * A synced byte: eonSetKind casts the int, so values outside byte range wrap; 300 reads back
     * as 44.
     */
    private static final EntityDataAccessor<Byte> DATA_KIND =
            SynchedEntityData.m_135353_(EonIchorEntity.class, EntityDataSerializers.f_135027_);

    /**
     * Kept only in memory, because m_7380_ and m_7378_ below write and read nothing, so neither
     * this counter nor the kind is saved.
     */
    private int eonLife = 0;

    public EonIchorEntity(EntityType<?> t, Level l) {
        super(t, l);
        this.m_20242_(true);
        this.f_19811_ = true;
    }

    public void eonSetKind(int k) {
        this.f_19804_.m_135381_(DATA_KIND, (byte) k);
    }

    public int eonGetKind() {
        return this.f_19804_.m_135370_(DATA_KIND);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_KIND, (byte) 0);
    }

    @Override
    public void m_7380_(CompoundTag t) {
    }

    @Override
    public void m_7378_(CompoundTag t) {
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_5829_() {
        return false;
    }

    @Override
    public boolean m_6783_(double d) {
        return d < 64.0D * 64.0D;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        try {
            eonLife++;
            if (eonLife > 240) {
                m_146870_();
                return;
            }
            Vec3 dm = this.m_20184_();
            // Vertical speed loses 0.05, then every axis is scaled by 0.94. Starting at rest, vy
            // becomes -0.047, then (-0.047 - 0.05) * 0.94 = -0.09118.
            dm = new Vec3(dm.f_82479_ * 0.94D, (dm.f_82480_ - 0.05D) * 0.94D, dm.f_82481_ * 0.94D);
            this.m_20256_(dm);
            Vec3 from = this.m_20182_();
            Vec3 to = from.m_82549_(dm);
            HitResult hr = this.m_9236_().m_45547_(new ClipContext(
                    from, to,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    this
            ));
            if (hr.m_6662_() == HitResult.Type.MISS) {
                this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
            } else {
                BlockHitResult br = (BlockHitResult) hr;
                BlockPos bp = br.m_82425_();
                boolean full = false;
                // If the hit block fails m_60838_, the droplet is not stopped and moves on to the
                // traced end point.
                full = m_9236_().m_8055_(bp).m_60838_(this.m_9236_(), bp);
                if (!full) {
                    this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
                } else {
                    Direction face = br.m_82434_();
                    // Kinds other than 1 end on any full hit, and kind 1 ends only on an upward
                    // face. The impact runs only where m_5776_ is false, but removal happens on
                    // both sides.
                    if (eonGetKind() != 1 || face == Direction.UP) {
                        if (!this.m_9236_().m_5776_()) {
                            eonImpact(br);
                        }
                        this.m_146870_();
                        return;
                    }
                    // For kind 1 on a side or downward face, the droplet does not advance to the
                    // traced point; it shifts 0.04 times the face's m_122429_ and m_122431_. Under
                    // a ceiling it keeps 35% of its horizontal speed. On a wall it loses
                    // horizontal speed and falls at least 0.06 per tick, so -0.02 becomes -0.06.
                    double nx = face.m_122429_() * 0.04D;
                    double nz = face.m_122431_() * 0.04D;
                    if (face == Direction.DOWN) {
                        this.m_20334_(dm.f_82479_ * 0.35D, -0.05D, dm.f_82481_ * 0.35D);
                    } else {
                        this.m_20334_(0.0D, Math.min(dm.f_82480_, -0.06D), 0.0D);
                    }
                    this.m_6034_(this.m_20185_() + nx, this.m_20186_(), this.m_20189_() + nz);
                }
            }
            this.f_19812_ = true;
            if (eonLife % 2 == 0
                    && this.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123787_,
                        this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        1, 0.05D, 0.05D, 0.05D, 0.0D);
            }
        } catch (Throwable t) {
            this.m_146870_();
        }
    }

    /**
     * The first check repeats the caller's full-block test for kinds other than 1. Kind 1 hands
     * the block above the hit to eonRemains, and the other kinds get a 50% chance of a splat.
     */
    private void eonImpact(BlockHitResult br) {
        Direction face = br.m_82434_();
        BlockPos bp = br.m_82425_();
        if (eonGetKind() != 1 && !m_9236_().m_8055_(bp).m_60838_(this.m_9236_(), bp)) {
            return;
        }
        if (eonGetKind() == 1) {
            BlockPos tp = bp.m_7494_();
            eonRemains(tp);
            return;
        }
        if (face == Direction.UP || face == Direction.DOWN) {
            if (this.f_19796_.m_188501_() < 0.5F) {
                // An upward face targets the block above and a downward face the block below; for
                // a downward face, FACE is set to CEILING.
                BlockPos tp = (face == Direction.UP) ? bp.m_7494_() : bp.m_7495_();
                BlockState nb = JiranSplatContent.eonPickGround(this.f_19796_);
                if (face == Direction.DOWN) {
                    nb = nb.m_61124_(
                            JiranSplatGroundBlock.FACE,
                            AttachFace.CEILING
                    );
                }
                // Survival is checked before clearing, so a rejected spot stays untouched and,
                // unlike in eonRemains, needs no restore.
                if (eonSoft265(tp) && nb.m_60710_(m_9236_(), tp)) {
                    eonClear265(tp);
                    m_9236_().m_46597_(tp, nb);
                }
            }
        } else {
            if (this.f_19796_.m_188501_() < 0.5F) {
                // For side faces the target is the neighbour on the struck side, with a wall state
                // chosen for that face.
                BlockPos tp = bp.m_121945_(face);
                BlockState nb = JiranSplatContent.eonPickWall(this.f_19796_, face);
                if (eonSoft265(tp) && nb.m_60710_(m_9236_(), tp)) {
                    eonClear265(tp);
                    m_9236_().m_46597_(tp, nb);
                }
            }
        }
    }
}
