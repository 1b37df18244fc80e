// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity direct;
    private final Entity causing;

    public DamageSource(Holder<DamageType> type, Entity direct, Entity causing) { this.type = type; this.direct = direct; this.causing = causing; }
    public DamageSource(Holder<DamageType> type, Entity entity) { this(type, entity, entity); }
    public DamageSource(Holder<DamageType> type) { this(type, null, null); }

    public Holder<DamageType> m_269150_() { return type; }
    public DamageType type() { return type.value(); }
    public Entity m_7639_() { return causing; }
    public Entity getEntity() { return m_7639_(); }
    public Entity m_7640_() { return direct; }
    public Entity getDirectEntity() { return m_7640_(); }
    public String m_19385_() { return type.value().msgId(); }
    public boolean m_276093_(ResourceKey<DamageType> key) { return type instanceof Holder.Reference<DamageType> r && r.key().equals(key); }
    public boolean m_269533_(TagKey<DamageType> tag) {
        return type instanceof Holder.Reference<DamageType> r && TagLoader.contains(tag, r.key().m_135782_());
    }
    public Component m_6157_(LivingEntity victim) {
        String key = "death.attack." + m_19385_();
        return causing != null ? Component.m_237110_(key + ".player", victim.m_5446_(), causing.m_5446_()) : Component.m_237110_(key, victim.m_5446_());
    }
}
