// Stand-in for GeckoLib's software.bernie.geckolib.core.object.Color.
package software.bernie.geckolib.core.object;

public record Color(int argbInt) {
    public static final Color WHITE = new Color(0xFFFFFFFF);

    public static Color ofRGB(int r, int g, int b) { return ofRGBA(r, g, b, 255); }
    public static Color ofRGBA(int r, int g, int b, int a) { return new Color((a & 255) << 24 | (r & 255) << 16 | (g & 255) << 8 | b & 255); }
}
