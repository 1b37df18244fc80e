/*
 * Keeps a per-thread damage amount between begin and end. active reports it only within 0.2
 * seconds of begin and clears it once that has passed, so a missed end stops affecting later calls
 * on that thread.
 */
package com.weldelio.combat;

public final class EonTrueTag {
    public static final String EONM543 = "EONM543TAG";
    public static final String EONM406 = "EONM406TTL";

    private static final long TTL_NANOS = 200_000_000L; // 0.2s

    private static final ThreadLocal<Float> AMOUNT = new ThreadLocal<>();
    private static final ThreadLocal<Long> STAMP = new ThreadLocal<>();

    private EonTrueTag() {}

    public static void begin(float amount) {
        AMOUNT.set(amount);
        STAMP.set(System.nanoTime());
    }

    public static void end() {
        AMOUNT.remove();
        STAMP.remove();
    }

    public static boolean active() {
        Float f = AMOUNT.get();
        if (f == null) return false;
        Long t = STAMP.get();
        // An amount with no stamp counts as active and never expires.
        if (t != null && System.nanoTime() - t > TTL_NANOS) {
            AMOUNT.remove();
            STAMP.remove();
            return false;
        }
        return true;
    }

    public static float amount() {
        // Returns 0 when nothing is set or the mark has expired.
        if (!active()) return 0f;
        Float f = AMOUNT.get();
        return f == null ? 0f : f;
    }
}
