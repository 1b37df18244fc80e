/*
 * Client-side copy of the infection phase, points and required points last received from the
 * server, with -1 values and synced = false standing for "nothing received yet".
 */
package com.weldelio.network;

public final class ClientInfectionState {
    private ClientInfectionState() {}

    private static volatile int phase = -1;
    private static volatile float points = 0.0F;
    private static volatile float required = -1.0F;
    private static boolean synced = false;

    public static boolean hasSync() {
        return synced;
    }

    /**
     * Restores the pre-sync defaults, then clears the flag that set() has just raised.
     */
    public static void clear() {
        set(-1, 0.0F, -1.0F);
        synced = false;
    }

    public static int getPhase() {
        return phase;
    }

    public static float getPoints() {
        return points;
    }

    public static float getRequired() {
        return required;
    }

    public static void set(int p, float pts, float req) {
        // Any call to set, even with default values, counts as a sync.
        synced = true;
        phase = p;
        points = pts;
        required = req;
    }
}
