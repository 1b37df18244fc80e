/*
 * Lets other code recognise a player death as caused by true damage and word it specially. markHit
 * stores the current game time under K_HIT in the player's persistent data. wasTrueDamage accepts
 * a death only within a few ticks of that mark. deathMessage builds the text from the player's
 * display name and a random entry of TAILS, so markHit must precede the check.
 */
package com.weldelio.combat;

import com.weldelio.util.EonLog;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public final class TrueDamageDeathMessage {
    public static final String EONM670 = "EONM670DEATH";
    public static final String K_HIT = "EonTrueHitTick";
    /**
     * A check 0 to 3 ticks after the mark succeeds: a mark at 1000 passes at 1003 and fails at
     * 1004.
     */
    public static final int WINDOW_TICKS = 3;

    /** Death message suffixes, one picked at random. */
    private static final String[] TAILS = {
        "\u88ab\u4ece\u73b0\u5b9e\u4e2d\u62b9\u9664\u4e86",
        "\u53d8\u4e3a\u4e86\u57fa\u672c\u7c92\u5b50",
        "\u88ab\u4ece\u7269\u7406\u610f\u4e49\u4e0a\u88ab\u5347\u7ef4\u4e86"
    };

    private TrueDamageDeathMessage() {}

    public static void markHit(Player player) {
        if (player == null || player.m_9236_().m_5776_()) return;
        player.getPersistentData().m_128356_(K_HIT, player.m_9236_().m_46467_());
    }

    public static boolean wasTrueDamage(Player player) {
        try {
            if (player == null) return false;
            long hit = player.getPersistentData().m_128454_(K_HIT);
            // A missing key reads as 0, so a player who was never marked returns false.
            if (hit <= 0) return false;
            long dt = player.m_9236_().m_46467_() - hit;
            // A negative difference, meaning the mark is later than the current time, is rejected.
            return dt >= 0 && dt <= WINDOW_TICKS;
        } catch (Exception t) {

            EonLog.swallow("TrueDamageDeathMessage#1",t);

            return false;
        }
    }

    public static Component deathMessage(Player player) {
        String tail;
        try {
            // The index comes from the player's random source in the range 0 to length − 1; any
            // failure falls back to the first entry.
            tail = TAILS[player.m_217043_().m_188503_(TAILS.length)];
        } catch (Throwable t) {
            tail = TAILS[0];
        }
        // The name and the suffix are joined with no separator.
        return Component.m_237119_().m_7220_(player.m_5446_()).m_7220_(Component.m_237113_(tail));
    }
}
