// Stand-in for Minecraft's net.minecraft.core.RegistryAccess: the registries by key, over the registry of registries.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key);

    @SuppressWarnings("unchecked")
    static RegistryAccess m_206197_(Registry<? extends Registry<?>> registries) {
        return new RegistryAccess() {
            @Override
            public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
                Registry<E> r = (Registry<E>) registries.getValue(key.m_135782_());
                if (r == null) throw new IllegalStateException("Missing registry: " + key);
                return r;
            }
        };
    }
}
