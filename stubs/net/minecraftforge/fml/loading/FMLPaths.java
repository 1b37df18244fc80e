// Stand-in for Forge's net.minecraftforge.fml.loading.FMLPaths. The game folder is the system property
// "fml.gameDir" (default: the working directory).
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private final String sub;

    FMLPaths(String sub) { this.sub = sub; }

    public Path get() { return Paths.get(System.getProperty("fml.gameDir", ".")).toAbsolutePath().normalize().resolve(sub); }
}
