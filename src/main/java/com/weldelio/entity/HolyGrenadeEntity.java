package com.weldelio.entity;

import com.weldelio.combat.VoidCreature;
import com.weldelio.registry.ModEffects;
import com.weldelio.registry.ModEntities;
import com.weldelio.registry.ModItems;

import javax.annotation.Nullable;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

import org.joml.Vector3f;

/**
 * Thrown holy grenade. Detonates on hitting a block or entity, or after {@code MAX_LIFETIME}
 * ticks of flight. The detonation spawns a large visual burst, deals explosion and radiance
 * damage to everyone in range except the thrower, knocks them back, applies Bathing in Light
 * to everyone in range, and may award the purge advancement to the thrower.
 */
public class HolyGrenadeEntity extends ThrowableItemProjectile {

    /** Nominal explosion power. */
    public static final float EXPLOSION_POWER = 8.0f;
    /** Radius used to scale the visual shockwave rings. */
    public static final double EXPLOSION_RADIUS = 8.0;

    /** Entity-damage radius of the detonation. */
    public static final double DAMAGE_RADIUS = 10.0;

    /** Explosion damage per entity at the centre, before falloff. */
    public static final float EXPLOSION_DAMAGE = 50.0f;

    /** Radiance damage per entity at the centre, before falloff. */
    public static final float RADIANCE_DAMAGE = 50.0f;

    /** Lower bound of the distance falloff multiplier. */
    public static final float MIN_FALLOFF = 0.25f;

    /** Duration (in ticks, 20 = 1s) of the Bathing in Light effect applied in radius. */
    public static final int BUFF_DURATION = 500;
    /** Amplifier for Bathing in Light on detonation — amplifier 5 = level 6. */
    public static final int BUFF_AMPLIFIER = 5;

    /** Maximum flight ticks before forced detonation. 400 ticks = 20s. */
    public static final int MAX_LIFETIME = 400;

    /** Advancement awarded to the thrower when a single detonation kills this many void entities. */
    public static final int PURGE_KILL_COUNT = 20;
    /**
     * Looked up on the server when awarding; if no advancement with this id is loaded, the award
     * step does nothing.
     */
    public static final ResourceLocation PURGE_ADVANCEMENT =
            new ResourceLocation("echo_of_nothingness", "purge_the_unholy");

    /** Guard: explode runs exactly once per entity lifetime. */
    private boolean exploded = false;

    public HolyGrenadeEntity(EntityType<? extends HolyGrenadeEntity> type, Level level) {
        super(type, level);
    }

    /** Shooter constructor used by the item on throw. */
    public HolyGrenadeEntity(Level level, LivingEntity shooter) {
        super(ModEntities.HOLY_GRENADE.get(), shooter, level);
    }

    @Override
    protected Item m_7881_() {
        return ModItems.HOLY_HAND_GRENADE.get();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(m_9236_() instanceof ServerLevel sl)) return;

        // Radiant aura while airborne — gold-white dust every tick, plus a second particle
        // every other tick.
        sl.m_8767_(new DustParticleOptions(new Vector3f(1.0f, 0.85f, 0.4f), 0.9f),
                this.m_20185_(), this.m_20186_(), this.m_20189_(), 2, 0.05, 0.05, 0.05, 0.0);
        // Even ticks only, so the second particle appears every other tick.
        if (this.f_19797_ % 2 == 0) {
            sl.m_8767_(ParticleTypes.f_123810_,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(), 1, 0.02, 0.02, 0.02, 0.0);
        }

        // Strictly greater, so a grenade that never hits anything detonates on tick 401.
        if (this.f_19797_ > MAX_LIFETIME) {
            explode();
        }
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        // Detonate on impact regardless of what was struck.
        explode();
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        super.m_8060_(result);
        explode();
    }

    /**
     * Detonate: visual burst, damage, knockback and buffs for entities in range, then discard.
     *
     * Idempotent — safe to call multiple times (e.g. simultaneous block+entity hit) but only
     * detonates once.
     */
    private void explode() {
        // The flag is set before any other work, so a second call in the same tick, for example
        // from both an entity and a block hit, returns here.
        if (exploded) return;
        exploded = true;

        // Off the server the grenade is only discarded; damage, effects and the advancement all
        // come from the server path.
        if (!(m_9236_() instanceof ServerLevel sl)) {
            this.m_146870_();
            return;
        }
        double cx = this.m_20185_(), cy = this.m_20186_(), cz = this.m_20189_();

        spawnExplosionFx(sl, cx, cy, cz);

        // Explosion and radiance damage, both attributed to the thrower.
        Entity owner = this.m_19749_();
        // If the owner is missing or not a LivingEntity, attacker is null and no target matches
        // it, so nobody is spared.
        LivingEntity attacker = (owner instanceof LivingEntity la) ? la : null;
        DamageSource verdictSrc = this.m_269291_().m_269036_(this, owner);
        DamageSource radianceSrc = radianceSource(sl);
        int voidKills = 0;
        // The box is a cube grown by one extra block; the exact spherical cut is the r check
        // below.
        for (LivingEntity target : sl.m_6443_(LivingEntity.class,
                this.m_20191_().m_82400_(DAMAGE_RADIUS + 1.0), LivingEntity::m_6084_)) {
            if (target instanceof Player tp && (tp.m_7500_() || tp.m_5833_())) continue;
            double r = Math.sqrt(target.m_20275_(cx, cy, cz));
            if (r > DAMAGE_RADIUS) continue;

            // The thrower takes no damage or knockback; everyone else in range does.
            boolean isOwner = (target == attacker);
            // Linear falloff clamped at MIN_FALLOFF. At r = 0 it gives 1.0, so 50 + 50 damage. At
            // r = 5 it gives 0.5, so 25 + 25. Anywhere from r = 7.5 to 10 it gives 0.25, so 12.5 +
            // 12.5.
            float mul = Math.max(MIN_FALLOFF, 1.0f - (float) (r / DAMAGE_RADIUS));
            if (!isOwner) {
                // Sampled before damage so only entities killed by this detonation add to
                // voidKills.
                boolean wasAlive = target.m_6084_();
                // Zeroed before each of the two damage calls, so the second call starts from the
                // same value as the first.
                target.f_19802_ = 0;
                target.m_6469_(verdictSrc, EXPLOSION_DAMAGE * mul);
                target.f_19802_ = 0;
                target.m_6469_(radianceSrc, RADIANCE_DAMAGE * mul);
                // Outward knockback from the detonation point (horizontal only). Entities at the
                // centre get a random direction so the vector is never zero.
                double dx = target.m_20185_() - cx, dz = target.m_20189_() - cz;
                // Within 0.01 blocks horizontally of the centre the offset is replaced by two
                // random values, so the direction is never zero.
                if (dx * dx + dz * dz < 1.0e-4) { dx = this.f_19796_.m_188583_(); dz = this.f_19796_.m_188583_(); }
                // Strength is 0.72 at the centre, down to 0.18 at the falloff floor.
                target.m_147240_(0.72 * mul, -dx, -dz);
                if (wasAlive && !target.m_6084_()
                        && VoidCreature.isVoid(target)) {
                    voidKills++;
                }
            }
            // Outside the owner check, so the thrower also gets Bathing in Light; it is applied
            // even to targets the damage just killed.
            target.m_7292_(new MobEffectInstance(
                    ModEffects.BATHING_IN_LIGHT.get(),
                    BUFF_DURATION, BUFF_AMPLIFIER, false, true, true));
        }

        // Advancement check — runs once per detonation, counting void entities killed by it.
        tryAwardPurge(sl, owner, voidKills);

        this.m_146870_();
    }

    private DamageSource radianceSource(ServerLevel sl) {
        Holder<DamageType> type =
                sl.m_9598_().m_175515_(Registries.f_268580_)
                        .m_246971_(ResourceKey.m_135785_(
                                Registries.f_268580_,
                                new ResourceLocation("echo_of_nothingness", "radiance")));
        // The grenade is the direct source and its owner the cause, matching the explosion source.
        return new DamageSource(type, this, this.m_19749_());
    }

    /** Fires the Purge the Unholy advancement to ServerPlayer owners when the threshold is hit. */
    private void tryAwardPurge(ServerLevel sl, @Nullable Entity owner, int voidKills) {
        // Cheapest check first; the owner type and the advancement lookup only run once 20 void
        // kills are reached.
        if (voidKills < PURGE_KILL_COUNT) return;
        if (!(owner instanceof ServerPlayer player)) return;
        Advancement adv = sl.m_7654_().m_129889_().m_136041_(PURGE_ADVANCEMENT);
        if (adv == null) return;
        player.m_8960_().m_135988_(adv, "impossible");
    }

    /**
     * Heavy visual explosion with particles and sounds. Purely cosmetic.
     */
    private void spawnExplosionFx(ServerLevel sl, double x, double y, double z) {
        double spread = 4.0;
        sl.m_8767_(ParticleTypes.f_123747_,
                x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
        sl.m_8767_(ParticleTypes.f_123812_,
                x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
        // Gold halo — Radiance identity.
        sl.m_8767_(new DustParticleOptions(new Vector3f(1.0f, 0.85f, 0.35f), 1.6f),
                x, y, z, 140, spread, 2.0, spread, 0.15);
        // White core for the sheer size of the blast.
        sl.m_8767_(new DustParticleOptions(new Vector3f(1.0f, 1.0f, 1.0f), 1.2f),
                x, y, z, 90, spread, 2.0, spread, 0.15);
        // Wider particle layers spreading through the blast envelope.
        sl.m_8767_(ParticleTypes.f_123810_,
                x, y, z, 70, spread * 0.85, 1.5, spread * 0.85, 0.2);
        sl.m_8767_(ParticleTypes.f_123815_,
                x, y, z, 60, spread * 0.75, 1.5, spread * 0.75, 0.3);
        sl.m_8767_(ParticleTypes.f_175828_,
                x, y, z, 70, spread * 0.75, 1.5, spread * 0.75, 0.3);

        // Shockwave ring lines — draw outward dust rings at three distances so the blast reads as
        // circular even when most of the particle columns thin out.
        for (int ring = 1; ring <= 3; ring++) {
            // Ring radii are 3.6, 7.2 and 10.8 with 20, 40 and 60 points. Points grow with the
            // radius, so every ring has them about 1.13 blocks apart.
            double r = ring * EXPLOSION_RADIUS * 0.45;
            int segs = ring * 20;
            for (int i = 0; i < segs; i++) {
                double a = (2 * Math.PI / segs) * i;
                double rx = x + Math.cos(a) * r;
                double rz = z + Math.sin(a) * r;
                sl.m_8767_(new DustParticleOptions(new Vector3f(1.0f, 0.9f, 0.5f), 1.2f),
                        rx, y, rz, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }

        // Layered detonation sounds.
        sl.m_6263_(null, x, y, z, SoundEvents.f_11913_,
                SoundSource.PLAYERS, 2.5f, 1.1f);
        sl.m_6263_(null, x, y, z, SoundEvents.f_11700_,
                SoundSource.PLAYERS, 1.5f, 1.0f);
        sl.m_6263_(null, x, y, z, SoundEvents.f_12275_,
                SoundSource.PLAYERS, 0.8f, 1.5f);
    }
}
