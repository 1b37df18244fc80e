// Stand-in for Forge's net.minecraftforge.client.event.RegisterShadersEvent.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraftforge.eventbus.api.Event;

public class RegisterShadersEvent extends Event {
    private final ResourceProvider resourceProvider;
    public final Map<ShaderInstance, Consumer<ShaderInstance>> shaders = new LinkedHashMap<>();

    public RegisterShadersEvent(ResourceProvider resourceProvider) { this.resourceProvider = resourceProvider; }
    public ResourceProvider getResourceProvider() { return resourceProvider; }
    /**
     * Calls onLoaded at once, whereas Forge queues the pair and the game runs it after loading.
     */
    public void registerShader(ShaderInstance shader, Consumer<ShaderInstance> onLoaded) { shaders.put(shader, onLoaded); onLoaded.accept(shader); }
}
