// Stand-in for GeckoLib's software.bernie.geckolib.renderer.GeoRenderer.
package software.bernie.geckolib.renderer;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public interface GeoRenderer<T extends GeoAnimatable> {
}
