// Stand-in for Minecraft's net.minecraft.core.Registry (also serves as Forge's IForgeRegistry: one map by ResourceLocation).
package net.minecraft.core;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();

    /** defaultId: the entry answered for unknown ids (air, pig), or null. */
    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) { this.key = key; this.defaultId = defaultId; }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    /** Host side: adds (or replaces) an entry. */
    public synchronized void put(ResourceLocation id, T value) {
        T old = byId.put(id, value);
        if (old != null) ids.remove(old);
        ids.put(value, id);
    }

    public T getValue(ResourceLocation id) {
        T v = byId.get(id);
        return v != null || defaultId == null ? v : byId.get(defaultId);
    }
    public T get(ResourceLocation id) { return getValue(id); }
    public T m_7745_(ResourceLocation id) { return getValue(id); }

    /**
     * Unregistered values give null even when a default id is set; Minecraft's defaulted
     * registries answer the default id.
     */
    public ResourceLocation getKey(T value) { return ids.get(value); }
    public ResourceLocation m_7981_(T value) { return getKey(value); }

    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    public Collection<T> getValues() { return byId.values(); }
    public Set<ResourceLocation> getKeys() { return byId.keySet(); }

    public Set<Map.Entry<ResourceKey<T>, T>> getEntries() {
        Set<Map.Entry<ResourceKey<T>, T>> out = new LinkedHashSet<>();
        byId.forEach((id, v) -> out.add(new AbstractMap.SimpleImmutableEntry<>(ResourceKey.m_135785_(key, id), v)));
        return out;
    }

    @Override public Iterator<T> iterator() { return byId.values().iterator(); }

    /**
     * Always a direct holder; Minecraft returns the registered reference holder when the value is
     * in the registry.
     */
    public Holder<T> m_263177_(T value) { return Holder.m_205709_(value); }

    public Holder<T> m_246971_(ResourceKey<T> id) {
        T v = byId.get(id.m_135782_());
        if (v == null) throw new IllegalStateException("Missing key in " + key + ": " + id);
        return new Holder.Reference<>(id, v);
    }
}
