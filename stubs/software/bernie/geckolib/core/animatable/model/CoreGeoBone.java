// Stand-in for GeckoLib's software.bernie.geckolib.core.animatable.model.CoreGeoBone.
package software.bernie.geckolib.core.animatable.model;

public interface CoreGeoBone {
    String getName();
    float getRotX();
    float getRotY();
    void setRotX(float v);
    void setRotY(float v);
}
