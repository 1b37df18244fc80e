package com.weldelio.combat;

/**
 * Inert marker recording the selected code-strength tier as a compile-time
 * constant. It performs no gameplay, no reflection and no runtime work and
 * holds no state.
 *
 * <p>This build is set to {@link #NORMAL}.</p>
 */
public final class EonCodeStrength {

    public static final int LOW = 1;
    public static final int NORMAL = 2;
    public static final int ERADICATION = 3;

    /** The selected tier. */
    private static final int TIER = NORMAL;

    private EonCodeStrength() {}

    /** @return the selected tier constant (1..3). */
    public static int tier() {
        return TIER;
    }

    /** Returns true if the selected tier is at least NORMAL. */
    public static boolean atLeastNormal() {
        // NORMAL and ERADICATION both satisfy this; LOW does not.
        return TIER >= NORMAL;
    }

    /** Returns true if the selected tier is the top ERADICATION tier. */
    public static boolean isEradication() {
        return TIER == ERADICATION;
    }

    /** Human-readable tier name for diagnostics; no behaviour. */
    public static String name() {
        switch (TIER) {
            case ERADICATION: return "eradication";
            case NORMAL:      return "normal";
            // The default branch covers LOW and any tier value outside 1..3.
            default:          return "low";
        }
    }
}
