// Stand-in for Forge's net.minecraftforge.registries.DeferredRegister: fills its entries when RegisterEvent
// reaches its registry on the bus given to register(IEventBus).
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final String modid;
    private final Map<RegistryObject<? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(ResourceKey<? extends Registry<T>> key, String modid) { this.key = key; this.modid = modid; }

    public static <B> DeferredRegister<B> create(Registry<B> registry, String modid) { return new DeferredRegister<>(registry.key(), modid); }

    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) { return new DeferredRegister<>(key, modid); }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        // This stub has no duplicate-name check and does not refuse entries after registration has
        // run, while Forge's DeferredRegister enforces both with exceptions.
        RegistryObject<I> ro = new RegistryObject<>(new ResourceLocation(modid, name));
        entries.put(ro, sup);
        return ro;
    }

    public void register(IEventBus bus) {
        // In this stub a second call adds a second listener, while Forge throws when a
        // DeferredRegister is given to more than one bus.
        bus.addListener((RegisterEvent e) -> e.register(key, helper -> {
            for (Map.Entry<RegistryObject<? extends T>, Supplier<? extends T>> en : entries.entrySet()) {
                T value = en.getValue().get();
                helper.register(en.getKey().getId(), value);
                set(en.getKey(), value);
            }
        }));
    }

    @SuppressWarnings("unchecked")
    private static <I> void set(RegistryObject<I> ro, Object value) { ro.set((I) value); }
}
