// Stand-in for Forge's net.minecraftforge.fml.config.ModConfig.
// Host entry: ModConfig.loadAll() loads every registered config from FMLPaths.CONFIGDIR (writing defaults when absent).
package net.minecraftforge.fml.config;

import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.loading.FMLPaths;

public class ModConfig {
    private static final List<ModConfig> ALL = new ArrayList<>();
    private final ForgeConfigSpec spec;
    private final String fileName;

    public ModConfig(ForgeConfigSpec spec, String fileName) { this.spec = spec; this.fileName = fileName; }

    public static synchronized void register(ModConfig config) { ALL.add(config); }

    public static synchronized void loadAll() {
        for (ModConfig c : ALL) c.spec.load(FMLPaths.CONFIGDIR.get().resolve(c.fileName));
    }

    public enum Type { COMMON, CLIENT }
}
