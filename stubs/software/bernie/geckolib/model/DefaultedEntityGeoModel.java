// Stand-in for GeckoLib's software.bernie.geckolib.model.DefaultedEntityGeoModel.
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.core.animatable.GeoAnimatable;

public class DefaultedEntityGeoModel<T extends GeoAnimatable> extends GeoModel<T> {
    private final ResourceLocation model, texture, animation;

    public DefaultedEntityGeoModel(ResourceLocation assetSubpath) {
        String ns = assetSubpath.m_135827_(), p = assetSubpath.m_135815_();
        this.model = new ResourceLocation(ns, "geo/entity/" + p + ".geo.json");
        this.texture = new ResourceLocation(ns, "textures/entity/" + p + ".png");
        this.animation = new ResourceLocation(ns, "animations/entity/" + p + ".animation.json");
    }
    @Override public ResourceLocation getModelResource(T animatable) { return model; }
    @Override public ResourceLocation getTextureResource(T animatable) { return texture; }
    @Override public ResourceLocation getAnimationResource(T animatable) { return animation; }
}
