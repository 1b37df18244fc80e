// Stand-in for Forge's net.minecraftforge.fml.ModLoadingContext.
package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    public static ModLoadingContext get() { return INSTANCE; }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        // This stub takes the file name from a fixed mod id, while Forge uses the active mod's id.
        ModConfig.register(new ModConfig(spec, "echo_of_nothingness-" + type.name().toLowerCase() + ".toml"));
    }
}
