// Stand-in for ModLauncher's cpw.mods.modlauncher.Launcher: holds the launch plugins; transforms no class.
package cpw.mods.modlauncher;

public class Launcher {
    public static final Launcher INSTANCE = new Launcher();
    private final LaunchPluginHandler launchPlugins = new LaunchPluginHandler();
}
