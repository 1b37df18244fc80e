// Stand-in for ModLauncher's cpw.mods.modlauncher.serviceapi.ILaunchPluginService.
package cpw.mods.modlauncher.serviceapi;

import java.util.EnumSet;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;

public interface ILaunchPluginService {
    String name();

    EnumSet<Phase> handlesClass(Type classType, boolean isEmpty);

    int processClassWithFlags(Phase phase, ClassNode classNode, Type classType, String reason);

    /**
     * ModLauncher's enum also has BEFORE, which this stub omits.
     */
    enum Phase { AFTER }
}
