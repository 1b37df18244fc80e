package com.weldelio.combat;

import com.weldelio.entity.GiantJiranCreeper;
import com.weldelio.util.EonLog;

public final class LeapRoarGuard {
    private LeapRoarGuard() {} public static final String EON_C106_TAG = "EONC177GUARD";
    /**
     * True only when a GiantJiranCreeper reports eonRoarBlocked(); only the first 12 vetoes,
     * across all instances, are logged.
     */
    private static int logCnt = 0; public static boolean veto(Object leapGoal) { if (leapGoal instanceof GiantJiranCreeper g) { boolean blocked = g.eonRoarBlocked(); if (blocked) { if (logCnt < 12) { logCnt++; EonLog.debug("LeapRoarGuard", "[EoN-C106] leap-roar-veto engaged"); } return true; } } return false; }
}
