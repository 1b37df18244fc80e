// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;

public class DamageSources {
    @Nullable private final Registry<DamageType> registry;
    private final Map<String, Holder<DamageType>> holders = new HashMap<>();

    public DamageSources(RegistryAccess access) {
        Registry<DamageType> r;
        // A missing damage type registry leaves this null, unlike Minecraft's registryOrThrow
        // lookup, which fails.
        try { r = access.m_175515_(Registries.f_268580_); } catch (RuntimeException e) { r = null; }
        this.registry = r;
    }

    /** The registry's entry, or a plain one when the registry lacks it. */
    private Holder<DamageType> holder(String name, String msgId) {
        return holders.computeIfAbsent(name, n -> {
            ResourceKey<DamageType> key = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(n));
            DamageType t = registry == null ? null : registry.getValue(key.m_135782_());
            // An absent entry gets a plain type with the given message id and 0.1 exhaustion,
            // unlike Minecraft's getHolderOrThrow, which throws.
            return new Holder.Reference<>(key, t != null ? t : new DamageType(msgId, 0.1F));
        });
    }

    private DamageSource of(String name, String msgId, @Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(holder(name, msgId), direct, causing);
    }

    public DamageSource m_269264_() { return of("generic", "generic", null, null); }

    public DamageSource m_287172_() { return of("generic_kill", "genericKill", null, null); }

    public DamageSource m_269425_() { return of("magic", "magic", null, null); }

    public DamageSource m_269341_() { return of("fell_out_of_world", "outOfWorld", null, null); }

    public DamageSource m_269555_() { return of("sweet_berry_bush", "sweetBerryBush", null, null); }

    public DamageSource m_269333_(LivingEntity mob) { return of("mob_attack", "mob", mob, mob); }

    public DamageSource m_269075_(Player player) { return of("player_attack", "player", player, player); }

    public DamageSource m_269418_(AbstractArrow arrow, @Nullable Entity owner) { return of("arrow", "arrow", arrow, owner); }

    public DamageSource m_269104_(Entity skull, @Nullable Entity owner) { return of("wither_skull", "witherSkull", skull, owner); }

    public DamageSource m_269036_(@Nullable Entity direct, @Nullable Entity owner) { return of("indirect_magic", "indirectMagic", direct, owner); }

    public DamageSource m_269230_(Entity entity) { return of("thorns", "thorns", entity, entity); }
}
