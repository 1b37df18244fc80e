/*
 * Keeps page and tome items in the world: the entity ignores damage, is lifted out of the void,
 * and replaces itself with a fresh copy instead of aging out. Server ticks run in m_8119_. Pages
 * get m_20242_ set each tick, low entities are rescued, tomes run tickSoulBound every 20 ticks,
 * and at 5800 ticks refreshSelf swaps in a new entity. Ownership is a UUID read from the stack by
 * SoulTomeUtil.readOwner at creation, or bound to the nearest player when missing, and it is saved
 * to NBT together with eonLife. The client side only spawns particles.
 */
package com.weldelio.entity;

import com.weldelio.item.SoulTomeUtil;
import com.weldelio.registry.ModEntities;
import com.weldelio.registry.ModItems;
import com.weldelio.world.SoulKeeper;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public class ArtifactItemEntity extends ItemEntity {

    /**
     * Age at which refreshSelf swaps in a copy whose eonLife restarts at 0.
     */
    private static final int DESPAWN_SAFETY_TICKS = 5800;
    /**
     * Rescue starts below the higher of -80 and the level's m_141937_; with m_141937_ at -64, the
     * threshold is -64.
     */
    private static final double VOID_RESCUE_Y = -80.0;
    private static final int TOME_RETURN_DELAY = 20;
    private static final double OWNER_BIND_RADIUS = 16.0;

    @Nullable
    private UUID ownerUuid;
    /**
     * Counted up on both sides and saved to NBT, so a reload does not reset the countdown to
     * refreshSelf.
     */
    private int eonLife;

    public ArtifactItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
        this.eonLife = 0;
    }

    /**
     * Places a new entity with the stack, sets m_20242_ for pages, and takes the owner from the
     * stack through SoulTomeUtil.readOwner, leaving it null when none is found.
     */
    public static ArtifactItemEntity create(Level level, double x, double y, double z, ItemStack stack) {
        ArtifactItemEntity e = new ArtifactItemEntity(ModEntities.ARTIFACT.get(), level);
        e.m_6034_(x, y, z);
        e.m_32045_(stack.m_41777_());
        e.m_20242_(isPage(stack));
        e.eonLife = 0;
        UUID fromTag = SoulTomeUtil.readOwner(stack);
        if (fromTag != null) e.ownerUuid = fromTag;
        return e;
    }

    private static boolean isPage(ItemStack stack) {
        return stack.m_150930_(ModItems.WEIRD_BOOKS.get());
    }

    private static boolean isTome(ItemStack stack) {
        return stack.m_150930_(ModItems.TOME_OF_NIHILITY.get());
    }

    @Override
    public void m_8119_() {
        eonLife++;
        if (!this.m_9236_().m_5776_()) {
            ItemStack stack = this.m_32055_();

            if (isPage(stack)) {
                this.m_20242_(true);
            }

            if (this.m_20186_() < Math.max(VOID_RESCUE_Y, this.m_9236_().m_141937_())) rescueFromVoid();

            if (isTome(stack)) {
                tickSoulBound(stack);
                // Stops once tickSoulBound has removed this entity, so neither the refresh nor the
                // parent tick runs for a tome that was handed off.
                if (this.m_213877_()) return;
            }

            // Returns before the parent tick. If spawning the copy fails, this entity stays and
            // retries on every later tick, because eonLife remains past the limit.
            if (eonLife >= DESPAWN_SAFETY_TICKS) {
                refreshSelf();
                return;
            }
        } else {
            spawnClientParticles();
        }
        super.m_8119_();
    }

    // Periodically returns the tome to its owner's inventory, hands it to SoulKeeper, or keeps it next to the owner.
    private void tickSoulBound(ItemStack stack) {
        // Runs only when eonLife is a multiple of 20, so once per second.
        if (eonLife % TOME_RETURN_DELAY != 0) return;

        Player owner = resolveOwner();
        if (owner == null) {
            // With a known owner who is offline, dead or spectating, the stack goes to SoulKeeper
            // and this entity is removed only if defer accepts it; with no owner bound yet,
            // nothing happens.
            if (ownerUuid != null && this.m_9236_() instanceof ServerLevel level) {
                if (SoulKeeper.defer(level, stack)) this.m_146870_();
            }
            return;
        }

        SoulTomeUtil.stamp(stack, owner);

        // Needs a non-negative m_36062_ and a successful add. On success it plays a sound at the
        // owner, bursts 20 particles here and removes this entity.
        if (owner.m_150109_().m_36062_() >= 0
                && owner.m_150109_().m_36054_(stack.m_41777_())) {
            owner.m_9236_().m_6263_(null, owner.m_20185_(), owner.m_20186_(), owner.m_20189_(),
                    SoundEvents.f_11852_, SoundSource.PLAYERS, 0.7f, 1.7f);
            if (owner.m_9236_() instanceof ServerLevel server) {
                server.m_8767_(ParticleTypes.f_123760_,
                        this.m_20185_(), this.m_20186_() + 0.2, this.m_20189_(), 20, 0.3, 0.3, 0.3, 0.15);
            }
            this.m_146870_();
            return;
        }

        // An owner in another level cannot be reached by teleport, so the stack is deferred to
        // SoulKeeper instead.
        if (owner.m_9236_() != this.m_9236_()) {
            if (this.m_9236_() instanceof ServerLevel level) {
                if (SoulKeeper.defer(level, stack)) this.m_146870_();
            }
            return;
        }

        this.m_32010_(0);
        // Same level but the add failed: beyond 2 blocks (squared distance 4), the tome is moved
        // to 0.2 above the owner's feet with its velocity cleared.
        if (this.m_20280_(owner) > 4.0) {
            this.m_6021_(owner.m_20185_(), owner.m_20186_() + 0.2, owner.m_20189_());
            this.m_20256_(Vec3.f_82478_);
        }
    }

    // Returns the online owner, or binds the nearest non-spectator player when no owner is set yet.
    @Nullable
    private Player resolveOwner() {
        if (!(this.m_9236_() instanceof ServerLevel server)) return null;
        if (ownerUuid != null) {
            Player p = server.m_7654_().m_6846_().m_11259_(ownerUuid);
            // A known owner counts only while online, alive and not spectating, and a bound owner
            // is never replaced by a nearer player.
            return (p != null && !p.m_5833_() && p.m_6084_()) ? p : null;
        }
        Player nearest = server.m_45930_(this, OWNER_BIND_RADIUS);
        if (nearest != null && !nearest.m_5833_()) {
            this.ownerUuid = nearest.m_20148_();
            SoulTomeUtil.stamp(this.m_32055_(), nearest);
            return nearest;
        }
        return null;
    }

    @Override
    public void m_6123_(Player player) {
        if (isTome(this.m_32055_())) {
            if ((ownerUuid != null && !ownerUuid.equals(player.m_20148_()))
                    || player.m_150109_().m_36062_() < 0) {
                return;
            }
        }
        super.m_6123_(player);
    }

    private void rescueFromVoid() {
        // Prefers the online owner in the same level; otherwise lifts the item straight up to one
        // block above the MOTION_BLOCKING_NO_LEAVES height of its column.
        if (!(this.m_9236_() instanceof ServerLevel server)) return;
        if (ownerUuid != null) {
            Player owner = server.m_7654_().m_6846_().m_11259_(ownerUuid);
            if (owner != null && owner.m_9236_() == this.m_9236_()) {
                this.m_6021_(owner.m_20185_(), owner.m_20186_() + 0.5, owner.m_20189_());
                this.m_20256_(Vec3.f_82478_);
                return;
            }
        }
        BlockPos surface = server.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                BlockPos.m_274561_(this.m_20185_(), 0.0, this.m_20189_()));
        this.m_6021_(this.m_20185_(), surface.m_123342_() + 1.0, this.m_20189_());
        this.m_20256_(Vec3.f_82478_);
    }

    // Replaces this entity with a fresh copy so the item never despawns.
    private void refreshSelf() {
        if (!(this.m_9236_() instanceof ServerLevel server)) return;
        ItemStack stack = this.m_32055_().m_41777_();
        // With an empty stack, nothing is spawned and this entity stays.
        if (stack.m_41619_()) return;
        ArtifactItemEntity fresh = create(server, this.m_20185_(), this.m_20186_(), this.m_20189_(), stack);
        // create reads the owner only from the stack tag, so an owner bound by resolveOwner is
        // passed on explicitly.
        fresh.setOwnerUuid(ownerUuid);
        fresh.m_20256_(this.m_20184_());
        // This entity is emptied and removed only after the copy is accepted by the level, so a
        // failed spawn loses nothing.
        if (server.m_7967_(fresh)) {
            this.m_32045_(ItemStack.f_41583_);
            this.m_146870_();
        }
    }

    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        return true;
    }

    private void spawnClientParticles() {
        ItemStack stack = this.m_32055_();
        // Only pages and tomes emit particles. Per tick there is a 60% chance of one f_123760_
        // within ±0.25 horizontally and 0.25 to 0.65 up, and a 25% chance of one f_123771_ within
        // ±0.2.
        if (!isPage(stack) && !isTome(stack)) return;
        if (this.f_19796_.m_188501_() < 0.6f) {
            this.m_9236_().m_7106_(ParticleTypes.f_123760_,
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.5,
                    this.m_20186_() + 0.25 + this.f_19796_.m_188500_() * 0.4,
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.5,
                    0, 0.02, 0);
        }
        if (this.f_19796_.m_188501_() < 0.25f) {
            this.m_9236_().m_7106_(ParticleTypes.f_123771_,
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.4,
                    this.m_20186_() + 0.15 + this.f_19796_.m_188500_() * 0.4,
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.4,
                    0, 0, 0);
        }
    }

    public void setOwnerUuid(@Nullable UUID uuid) {
        this.ownerUuid = uuid;
    }

    @Nullable
    public UUID getOwnerUuid() {
        return ownerUuid;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("EonLife", eonLife);
        if (ownerUuid != null) tag.m_128362_("EonOwner", ownerUuid);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.eonLife = tag.m_128451_("EonLife");
        // The owner is read only when the key exists, so an unbound entity keeps a null owner.
        if (tag.m_128403_("EonOwner")) this.ownerUuid = tag.m_128342_("EonOwner");
    }
}
