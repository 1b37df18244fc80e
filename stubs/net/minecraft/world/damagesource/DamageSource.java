// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;
    @Nullable private final Entity directEntity;
    @Nullable private final Entity causingEntity;

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(Holder<DamageType> type) { this(type, null, null); }

    @Nullable public Entity m_7639_() { return causingEntity; }

    @Nullable public Entity getEntity() { return m_7639_(); }

    @Nullable public Entity m_7640_() { return directEntity; }

    @Nullable public Entity getDirectEntity() { return m_7640_(); }

    public String m_19385_() { return type.value().msgId(); }

    @SuppressWarnings("unchecked")
    @Nullable private ResourceLocation id() {
        if (type instanceof Holder.Reference<DamageType> r) return r.key().m_135782_();
        Registry<DamageType> reg = (Registry<DamageType>) BuiltInRegistries.REGISTRY.getValue(Registries.f_268580_.m_135782_());
        return reg == null ? null : reg.getKey(type.value());
    }

    public boolean m_276093_(ResourceKey<DamageType> key) { return key.m_135782_().equals(id()); }

    public boolean m_269533_(TagKey<DamageType> tag) {
        ResourceLocation id = id();
        return id != null && TagLoader.contains(tag, id);
    }

    @Override public String toString() { return "DamageSource (" + m_19385_() + ")"; }
}
