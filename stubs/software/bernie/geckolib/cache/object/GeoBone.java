// Stand-in for GeckoLib's software.bernie.geckolib.cache.object.GeoBone.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

public class GeoBone implements CoreGeoBone {
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    private float rotX, rotY;

    /**
     * Drops parent, unlike GeckoLib's GeoBone, which stores it for getParent.
     */
    public GeoBone(GeoBone parent, String name) { this.name = name; }
    @Override public String getName() { return name; }
    public List<GeoBone> getChildBones() { return children; }
    @Override public float getRotX() { return rotX; }
    @Override public float getRotY() { return rotY; }
    @Override public void setRotX(float v) { rotX = v; }
    @Override public void setRotY(float v) { rotY = v; }
}
