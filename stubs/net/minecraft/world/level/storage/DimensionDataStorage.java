// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage: saved data of one level, kept by
// name and stored as <folder>/<name>.dat (compressed NBT).
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final File folder;

    public DimensionDataStorage(File folder) { this.folder = folder; }

    private File file(String name) { return new File(folder, name + ".dat"); }

    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T m_164861_(Function<CompoundTag, T> loader, Supplier<T> factory, String name) {
        SavedData d = cache.get(name);
        if (d == null) {
            File f = file(name);
            if (f.exists()) {
                try {
                    d = loader.apply(NbtIo.readCompressed(f).m_128469_("data"));
                } catch (IOException e) {
                    // Minecraft logs a load failure and falls back to fresh data from the factory,
                    // and it also upgrades old data; this stub throws.
                    throw new RuntimeException("Could not load data " + f, e);
                }
            } else d = factory.get();
            cache.put(name, d);
        }
        return (T) d;
    }

    /** Writes every dirty data to its file. */
    public synchronized void m_78151_() { cache.forEach((name, d) -> d.m_77757_(file(name))); }
}
