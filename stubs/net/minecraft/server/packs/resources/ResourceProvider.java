// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceProvider.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public interface ResourceProvider {
    Optional<Resource> m_213713_(ResourceLocation location);
    default Resource getResourceOrThrow(ResourceLocation location) throws FileNotFoundException { return m_213713_(location).orElseThrow(() -> new FileNotFoundException(location.toString())); }
}
