package com.weldelio.world;

/**
 * Marks a level as Dreamstill-frozen until the given game time.
 */
public interface DreamstillFreeze {
    /**
     * gameTime is the level game time at which the freeze ends.
     */
    void eon$dreamstillUntil(long gameTime);
}
