// Stand-in for GeckoLib's software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache.
package software.bernie.geckolib.core.animatable.instance;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public class AnimatableInstanceCache {
    /**
     * Animatable ignored; GeckoLib stores it.
     */
    public AnimatableInstanceCache(GeoAnimatable animatable) { }
}
