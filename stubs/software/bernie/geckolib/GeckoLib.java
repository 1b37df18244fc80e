// Stand-in for GeckoLib's software.bernie.geckolib.GeckoLib.
package software.bernie.geckolib;

public final class GeckoLib {
    private static boolean initialized;

    public static synchronized void initialize() { initialized = true; }
}
