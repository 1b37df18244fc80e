// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources: each source names its vanilla damage type.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public DamageSources(RegistryAccess registries) {}

    private static Holder<DamageType> type(String name) {
        return new Holder.Reference<>(ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(name)), new DamageType(name));
    }

    public DamageSource m_269264_() { return new DamageSource(type("generic")); }
    public DamageSource m_287172_() { return new DamageSource(type("generic_kill")); }
    public DamageSource m_269341_() { return new DamageSource(type("fell_out_of_world")); }
    public DamageSource m_269425_() { return new DamageSource(type("magic")); }
    public DamageSource m_269555_() { return new DamageSource(type("cactus")); }
    public DamageSource m_269333_(LivingEntity mob) { return new DamageSource(type("mob"), mob); }
    public DamageSource m_269075_(Player player) { return new DamageSource(type("player"), player); }
    public DamageSource m_269230_(Entity block) { return new DamageSource(type("falling_block"), block); }
    public DamageSource m_269418_(Entity arrow, Entity owner) { return new DamageSource(type("arrow"), arrow, owner); }
    public DamageSource m_269104_(Entity projectile, LivingEntity owner) { return new DamageSource(type("mob_projectile"), projectile, owner); }
    public DamageSource m_269036_(Entity direct, Entity causing) {
        return new DamageSource(type(causing instanceof Player ? "player_explosion" : "explosion"), direct, causing);
    }
}
