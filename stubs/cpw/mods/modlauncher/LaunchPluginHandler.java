// Stand-in for ModLauncher's cpw.mods.modlauncher.LaunchPluginHandler.
package cpw.mods.modlauncher;

import java.util.HashMap;
import java.util.Map;
import cpw.mods.modlauncher.serviceapi.ILaunchPluginService;

public class LaunchPluginHandler {
    private final Map<String, ILaunchPluginService> plugins = new HashMap<>();
}
