/*
 * A small entity that stays in front of an AbyssalWalker and passes player damage on to it. bind
 * records the owner's UUID and id and pushes the id into synced data. owner then resolves the
 * walker each tick, and m_8119_ uses the result to reposition the core or, on the server, to
 * discard it when the owner is gone. Each accepted hit starts an 80-tick window read through
 * isDisabled and forwards 150% of the damage to onCoreHit.
 */
package com.weldelio.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class AbyssalWalkerCore extends Entity {

    public static final String EONM433 = "EONM433CORE";

    private static final float SIZE = 0.8F;
    private UUID ownerUuid;
    /**
     * Local id set by bind; it is not saved, so after a reload it stays -1 and owner falls back to
     * the UUID scan.
     */
    private int ownerId = -1;
    private static final EntityDataAccessor<Integer> DATA_OWNER_ID =
            SynchedEntityData.m_135353_(AbyssalWalkerCore.class, EntityDataSerializers.f_135028_);

    /**
     * Counts down by one per tick, and isDisabled reports true while it is above zero. It is not
     * saved to NBT.
     */
    private int disableTicks = 0;

    public AbyssalWalkerCore(EntityType<?> type, Level level) {
        super((EntityType<? extends Entity>) type, level);
        this.f_19794_ = true;
    }

    public void bind(AbyssalWalker owner) {
        this.ownerUuid = owner.m_20148_();
        this.ownerId = owner.m_19879_();
        // 客户端用 id（UUID 仅服务端，不跨端同步）
        this.f_19804_.m_135381_(DATA_OWNER_ID, owner.m_19879_());
    }

    private AbyssalWalker owner() {
        int eonId = this.ownerId;
        int synced = this.f_19804_.m_135370_(DATA_OWNER_ID);
        // Synced data defaults to 0, so only a positive value overrides the local id.
        if (synced > 0) eonId = synced;
        if (eonId >= 0) {
            Entity e = this.m_9236_().m_6815_(eonId);
            if (e instanceof AbyssalWalker aw) return aw;
        }
        if (this.ownerUuid != null) {
            // Fallback: scans the entities in this core's box widened with m_82400_(64) for a
            // walker with the saved UUID.
            for (Entity e : this.m_9236_().m_45976_(net.minecraft.world.entity.Entity.class, this.m_20191_().m_82400_(64))) {
                if (e instanceof AbyssalWalker aw && aw.m_20148_().equals(this.ownerUuid)) return aw;
            }
        }
        return null;
    }

    public boolean isDisabled() {
        return this.disableTicks > 0;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.disableTicks > 0) this.disableTicks--;
        AbyssalWalker aw = owner();
        if (this.m_9236_().m_5776_()) {
            if (aw == null) return; // 客户端等待 owner id 同步
        } else if (aw == null || !aw.m_6084_()) {
            this.m_146870_();
            return;
        }
        // 保持在本体前方 1.35 格，约半身高处
        double eonYaw = Math.toRadians(aw.m_146908_());
        // Yaw 0 gives forward (0, 0, 1), placing the core 1.35 blocks along +z; yaw 90 gives (-1,
        // 0, 0).
        Vec3 eonFwd = new Vec3(-Math.sin(eonYaw), 0, Math.cos(eonYaw));
        Vec3 p = aw.m_20182_().m_82549_(eonFwd.m_82490_(1.35)).m_82520_(0, aw.m_20206_() * 0.55, 0);
        this.m_6034_(p.f_82479_, p.f_82480_, p.f_82481_);
    }

    @Override public boolean m_6087_() {
        return true;
    }
    @Override public boolean m_6097_() {
        return true;
    }
    @Override public boolean m_5829_() {
        return false;
    }
    @Override public boolean m_6063_() {
        return false;
    }

    @Override protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_OWNER_ID, 0);
    }
    @Override protected void m_7378_(CompoundTag tag) {
        // Only the owner UUID persists; the synced id is set only by bind.
        if (tag.m_128403_("EonCoreOwner769")) this.ownerUuid = tag.m_128342_("EonCoreOwner769");
    }
    @Override protected void m_7380_(CompoundTag tag) {
        if (this.ownerUuid != null) tag.m_128362_("EonCoreOwner769", this.ownerUuid);
    }

    @Override
    public boolean m_6469_(DamageSource src, float amount) {
        if (this.m_9236_().m_5776_()) return false;
        boolean byPlayer = src.m_7639_() instanceof Player;
        boolean projectileFromPlayer = src.m_7640_() instanceof Player;
        // Damage whose m_7639_ or m_7640_ entity is not a Player is rejected with false, and so is
        // any hit while no owner resolves.
        if (!byPlayer && !projectileFromPlayer) return false;
        AbyssalWalker aw = owner();
        if (aw == null) return false;
        this.disableTicks = 80; // 约 4 秒
        // 核心受击按 150% 伤害转交本体
        float core = amount * 1.5F;
        aw.onCoreHit(core, this);
        return true;
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return EntityDimensions.m_20395_(SIZE, SIZE);
    }
}
