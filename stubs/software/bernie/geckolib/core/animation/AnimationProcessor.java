// Stand-in for GeckoLib's software.bernie.geckolib.core.animation.AnimationProcessor.
package software.bernie.geckolib.core.animation;

import java.util.HashMap;
import java.util.Map;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

public class AnimationProcessor<T extends GeoAnimatable> {
    private final Map<String, CoreGeoBone> bones = new HashMap<>();

    /**
     * Bones stay unfilled here, so this gives null; GeckoLib fills them.
     */
    public CoreGeoBone getBone(String name) { return bones.get(name); }
}
