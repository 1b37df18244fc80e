// Stand-in for Forge's net.minecraftforge.common.capabilities.CapabilityManager: one Capability per type name.
package net.minecraftforge.common.capabilities;

import java.util.HashMap;
import java.util.Map;

public class CapabilityManager {
    private static final Map<String, Capability<?>> CAPS = new HashMap<>();

    public static <T> Capability<T> get(CapabilityToken<T> token) { return get(token.getType()); }

    @SuppressWarnings("unchecked")
    static synchronized <T> Capability<T> get(String name) {
        return (Capability<T>) CAPS.computeIfAbsent(name, Capability::new);
    }
}
