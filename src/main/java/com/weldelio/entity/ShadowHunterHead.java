/*
 * Acts as a hitbox with no physics that stays above and in front of its ShadowHunter owner and
 * passes any damage it takes on to that owner. The owner is held both as a numeric entity id and
 * as a UUID, but only the UUID is saved. Each server tick re-finds the owner and discards the head
 * once the owner is missing, dead or removed. Otherwise the head is moved to a point UP blocks
 * above the owner and FORWARD blocks along the owner's horizontal facing. Hits the owner causes
 * are ignored, and hits involving players or projectiles are doubled before being passed on.
 */
package com.weldelio.entity;

import com.weldelio.util.EonLog;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ShadowHunterHead extends Entity {
    public static final String EONM400H = "EONM400HEAD";
    public static final double UP = 2.0;
    public static final double FORWARD = 1.2;
    public static final float WEAK_MULT = 2.0f;

    private int ownerId = -1;
    private UUID ownerUuid = null;

    public ShadowHunterHead(EntityType<? extends ShadowHunterHead> t, Level level) {
        super(t, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /**
     * Must be called after creating the head; if it is never called, owner() finds nothing and the
     * head discards itself on its first server tick.
     */
    public void bind(ShadowHunter owner) {
        this.ownerId = owner.m_19879_();
        this.ownerUuid = owner.m_20148_();
    }

    /**
     * Works only on the server and returns null on the client. The UUID lookup runs first; if the
     * numeric id is used instead and succeeds, it also fills in the UUID so the link can be saved.
     */
    public ShadowHunter owner() {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return null;
        if (this.ownerUuid != null) {
            Entity e = sl.m_8791_(this.ownerUuid);
            if (e instanceof ShadowHunter h) return h;
        }
        // -1 means unbound, and an id of 0 is also treated as unbound.
        if (this.ownerId > 0) {
            Entity e = sl.m_6815_(this.ownerId);
            if (e instanceof ShadowHunter h) {
                this.ownerUuid = h.m_20148_();
                return h;
            }
        }
        return null;
    }

    @Override
    protected void m_8097_() {}

    @Override
    protected void m_7378_(CompoundTag tag) {
        // After a reload the numeric id is still -1, so the owner is found by UUID alone.
        if (tag.m_128403_("EonHeadOwner768")) this.ownerUuid = tag.m_128342_("EonHeadOwner768");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (this.ownerUuid != null) tag.m_128362_("EonHeadOwner768", this.ownerUuid);
    }

    @Override public Packet<ClientGamePacketListener> m_5654_() { return new ClientboundAddEntityPacket(this); }
    @Override public boolean m_6087_() { return true; }
    @Override public boolean m_6097_() { return true; }
    @Override public boolean m_5829_() { return false; }
    @Override public boolean m_6063_() { return false; }
    @Override public boolean m_6783_(double distance) { return false; }
    @Override public boolean m_20145_() { return false; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().m_5776_()) return;
        ShadowHunter o = owner();
        if (o == null || !o.m_6084_() || o.m_213877_()) {
            this.m_146870_();
            return;
        }
        Vec3 look = o.m_20154_();
        // This is the horizontal length of the owner's look vector. When the owner looks straight
        // up or down it is near zero, and the facing falls back to (0, 1) on x/z. Example: look
        // (0.6, 0.0, 0.8) gives fx 1.0, which offsets the head by (0.72, 2.0, 0.96).
        double fx = Math.sqrt(look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_);
        double ux = 0.0, uz = 1.0;
        if (fx > 1.0E-4) {
            ux = look.f_82479_ / fx;
            uz = look.f_82481_ / fx;
        }
        this.m_6034_(o.m_20185_() + FORWARD * ux, o.m_20186_() + UP, o.m_20189_() + FORWARD * uz);
        this.m_146922_(o.m_146908_());
    }

    @Override
    public boolean m_6469_(DamageSource src, float amount) {
        ShadowHunter o = owner();
        if (o == null) return false;
        // Ignoring the owner's own hits keeps the owner from damaging itself through its head.
        if (src.m_7639_() == o || src.m_7640_() == o) return false;

        boolean weak = (src.m_7640_() instanceof Player)
                || (src.m_7639_() instanceof Player)
                || (src.m_7640_() instanceof Projectile)
                || (src.m_7639_() instanceof Projectile);
        try {
            // Clearing the owner's invulnerability timer lets the forwarded hit land even if the
            // owner was just hit. Example: a player hit of 6 reaches the owner as 12. Any
            // exception is logged and counted as no damage.
            o.f_19802_ = 0;
            return o.m_6469_(src, amount * (weak ? WEAK_MULT : 1.0f));
        } catch (Throwable ig) { EonLog.swallow("ShadowHunterHead#1", ig); return false; }
    }
}
