/*
 * Provides an entity without gravity or block collision that hovers in front of a FrenziedHunter
 * and passes damage on to it. bind records the owner's id and UUID. owner resolves the UUID first
 * and then the id, storing the UUID when only the id matches, and only the UUID is saved. Each
 * server tick the head removes itself once the owner is missing, dead or removed, and otherwise
 * moves to sit ahead of the owner's horizontal facing. Hits go to headHurt along with a flag
 * saying whether a player or a projectile caused them.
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

public class FrenziedHunterHead extends Entity {

    public static final String EONM283_HEAD = "EONM283HEAD";

    private int ownerId = -1;
    private UUID ownerUuid = null;

    public FrenziedHunterHead(EntityType<? extends FrenziedHunterHead> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    public void bind(FrenziedHunter owner) {
        this.ownerId = owner.m_19879_();
        this.ownerUuid = owner.m_20148_();
    }

    /**
     * Server-side only; the client always gets null. After a reload the id is -1, so lookup
     * depends on the saved UUID.
     */
    public FrenziedHunter owner() {
        if (!(this.m_9236_() instanceof ServerLevel)) return null;
        ServerLevel sl = (ServerLevel) this.m_9236_();
        if (this.ownerUuid != null) {
            Entity e = sl.m_8791_(this.ownerUuid);
            if (e instanceof FrenziedHunter fh) return fh;
        }
        // An id of 0 or below is treated as unset.
        if (this.ownerId > 0) {
            Entity e2 = sl.m_6815_(this.ownerId);
            if (e2 instanceof FrenziedHunter fh) {
                this.ownerUuid = e2.m_20148_();
                return fh;
            }
        }
        return null;
    }

    /**
     * True for a direct player hit, for damage whose direct and causing entity are the same
     * player, and whenever the direct or causing entity is a projectile. Other sources, such as a
     * mob's melee, give false.
     */
    private boolean weakPoint283(DamageSource src) {
        Entity direct = src.m_7640_();
        Entity causer = src.m_7639_();
        if (direct instanceof Player) return true;
        if (causer instanceof Player && direct == causer) return true;
        if (direct instanceof Projectile) return true;
        if (causer instanceof Projectile) return true;
        return false;
    }

    @Override
    protected void m_8097_() {}

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("EonHeadOwner283")) this.ownerUuid = tag.m_128342_("EonHeadOwner283");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (this.ownerUuid != null) tag.m_128362_("EonHeadOwner283", this.ownerUuid);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }

    /**
     * Targetable and attackable, while the overrides below rule out collision and pushing.
     */
    @Override
    public boolean m_6087_() {
        return true;
    }

    @Override
    public boolean m_6097_() {
        return true;
    }

    @Override
    public boolean m_5829_() {
        return false;
    }

    @Override
    public boolean m_6063_() {
        return false;
    }

    @Override
    public boolean m_6783_(double d) {
        return false;
    }

    @Override
    public boolean m_20145_() {
        return false;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().m_5776_()) return;
        FrenziedHunter o = owner();
        if (o == null || !o.m_6084_() || o.m_213877_()) {
            this.m_146870_();
            return;
        }
        // Hover in front of the owner, following its horizontal facing.
        Vec3 look = o.m_20154_();
        // If the owner looks straight up or down there is no horizontal facing, and the offset
        // falls back to +Z.
        double fx = Math.sqrt(look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_);
        double ux = 0, uz = 1;
        if (fx > 1e-4) {
            ux = look.f_82479_ / fx;
            uz = look.f_82481_ / fx;
        }
        // Placed 1.5 blocks ahead of the owner and 1.8 above its feet (2.2 minus 0.4), with the
        // owner's yaw copied.
        this.m_6034_(o.m_20185_() + ux * 1.5D, o.m_20186_() + 2.2D - 0.4D, o.m_20189_() + uz * 1.5D);
        this.m_146922_(o.m_146908_());
    }

    @Override
    public boolean m_6469_(DamageSource src, float amt) {
        // Damage is refused when there is no owner. An exception from headHurt is logged and
        // treated as refused.
        FrenziedHunter o = owner();
        if (o == null) return false;
        try {
            return o.headHurt(src, amt, weakPoint283(src));
        } catch (Exception ig) {
            EonLog.swallow("FrenziedHunterHead#1", ig);
            return false;
        }
    }
}
