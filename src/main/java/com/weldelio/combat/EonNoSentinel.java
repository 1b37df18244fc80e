package com.weldelio.combat;

/**
 * Lets an implementing creature decide whether its real health is shown.
 */
public interface EonNoSentinel {

    /**
     * Implementers return false to hide real health; all others keep the true default.
     */
    default boolean eonShowRealHealth() {
        return true; // show the real health by default
    }

}
