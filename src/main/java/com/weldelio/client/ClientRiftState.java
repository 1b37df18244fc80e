package com.weldelio.client;

/** Client-side copy of the rift phase state. Plain static fields with volatile
 *  visibility. */
public final class ClientRiftState {

    public static final int MODE_CLEAR     = 0;
    public static final int MODE_WARNING   = 1;
    public static final int MODE_OPEN      = 2;
    public static final int MODE_END       = 3;
    public static final int MODE_COOLDOWN  = 4;
    /** Value of warningSeconds when no warning is active. */
    public static final int HIDDEN = -2;

    private static final long ANNOUNCE_MS = 6_000L;

    /** Seconds until the rift opens. */
    private static volatile int warningSeconds = HIDDEN;
    /** Cooldown countdown in seconds. */
    private static volatile int cooldownSeconds = -1;
    /** Extra cooldown value sent alongside the countdown. */
    private static volatile int hardCooldownSeconds = 0;
    /** Lang key of a short-lived rift announcement, or null. */
    private static volatile String announceKey;
    private static volatile long announceUntil;

    private ClientRiftState() {}

    /**
     * Applies one rift message. Only WARNING and CLEAR (or an unknown mode) touch warningSeconds.
     * OPEN, END and COOLDOWN leave the last warning value in place.
     */
    public static void handle(int mode, int arg1, int arg2) {
        switch (mode) {
            case MODE_WARNING -> warningSeconds = arg1;
            case MODE_OPEN -> announce("hud.echo_of_nothingness.rift.open");
            case MODE_END -> announce("hud.echo_of_nothingness.rift.end");
            case MODE_COOLDOWN -> {
                cooldownSeconds = arg1;
                hardCooldownSeconds = arg2;
            }
            default -> warningSeconds = HIDDEN;   // CLEAR and unknown modes
        }
    }

    private static void announce(String lang) {
        announceKey = lang;
        // Wall-clock deadline: the key reads as non-null for 6 seconds. After that announceKey()
        // hides it without clearing the field.
        announceUntil = System.currentTimeMillis() + ANNOUNCE_MS;
    }

    public static int warningSeconds() { return warningSeconds; }
    public static int cooldownSeconds() { return cooldownSeconds; }
    public static int hardCooldownSeconds() { return hardCooldownSeconds; }

    /** Current announcement lang key, or null once it has expired. */
    public static String announceKey() {
        return (announceKey != null && System.currentTimeMillis() < announceUntil)
                ? announceKey : null;
    }
}
