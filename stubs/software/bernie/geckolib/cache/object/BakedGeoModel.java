// Stand-in for GeckoLib's software.bernie.geckolib.cache.object.BakedGeoModel.
package software.bernie.geckolib.cache.object;

public record BakedGeoModel() {
}
