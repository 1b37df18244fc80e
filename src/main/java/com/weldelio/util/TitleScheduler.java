/*
 * Plays a per-player title animation in which non-space letters move, left to right, from a
 * scrambled style to a plain dark red bold style. playReveal sets the title timings, sends the
 * first frame and queues a Reveal in the shared ACTIVE list. Each server tick then advances every
 * queued Reveal, sends a new frame every SEND_INTERVAL ticks, and sends the fully computed frame
 * at totalTicks before dropping the entry.
 */
package com.weldelio.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Animated title reveal: scrambled letters settle left to right,
 * then snap fully in at the end.
 *
 * One title packet per ~0.25s plus a single snap packet; the scrambling
 * itself is done client-side by the obfuscated style.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TitleScheduler {

    private TitleScheduler() {}

    private static final int SEND_INTERVAL = 5; // ticks between packets (4/sec)

    /**
     * Holds per-player animation state: the timing fixed at creation, plus the elapsed and
     * lastSent tick counters advanced by onServerTick.
     */
    private static final class Reveal {
        final ServerPlayer player;
        final String text;
        final int garbleTicks;
        final int totalTicks;
        final int revealCount;
        int elapsed;
        /**
         * Starting one interval back would make a frame due at once, but playReveal sends frame 0
         * itself and resets this to 0.
         */
        int lastSent = -SEND_INTERVAL;

        Reveal(ServerPlayer player, String text, int garbleTicks, int totalTicks) {
            this.player = player;
            this.text = text;
            this.garbleTicks = garbleTicks;
            this.totalTicks = totalTicks;
            // Spaces are excluded so the reveal fraction applies only to visible letters, and
            // spaces never take a reveal slot.
            int n = 0;
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) != ' ') n++;
            }
            this.revealCount = n;
        }

        Component componentAt(int t) {
            int revealed = 0;
            // For example, with "AB CD" (4 letters), garbleTicks 20 and totalTicks 60, span is 40,
            // and t=40 gives floor(20*4/40)=2, so A and B are plain while C and D stay scrambled.
            // If totalTicks does not exceed garbleTicks, t never passes garbleTicks by the end, so
            // nothing is revealed.
            if (t > garbleTicks && revealCount > 0) {
                int span = Math.max(1, totalTicks - garbleTicks);
                revealed = (int) Math.floor((double) (t - garbleTicks) * revealCount / span);
                revealed = Math.max(0, Math.min(revealCount, revealed));
            }
            MutableComponent c = Component.m_237119_();
            int seen = 0;
            for (int i = 0; i < text.length(); i++) {
                char ch = text.charAt(i);
                if (ch == ' ') {
                    c.m_7220_(Component.m_237113_(" "));
                    continue;
                }
                boolean shown = seen < revealed;
                seen++;
                if (shown) {
                    c.m_7220_(Component.m_237113_(String.valueOf(ch))
                            .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
                } else {
                    c.m_7220_(Component.m_237113_(String.valueOf(ch)).m_130944_(
                            ChatFormatting.OBFUSCATED, ChatFormatting.DARK_RED, ChatFormatting.BOLD));
                }
            }
            return c;
        }
    }

    /**
     * This list is shared by playReveal, which appends to it, and onServerTick, which removes
     * finished or dropped entries through its iterator.
     */
    private static final List<Reveal> ACTIVE = new ArrayList<>();

    /**
     * Play the reveal: animate until {@code totalTicks}, where garble mode is
     * active for the first {@code garbleTicks}.
     */
    public static void playReveal(ServerPlayer player, String text, int totalTicks, int garbleTicks) {
        // A null or empty text returns before anything is queued, so componentAt never runs on
        // such input.
        if (player == null || player.f_8906_ == null || text == null || text.isEmpty()) return;
        // Set fade-in, hold and fade-out times for the animation.
        player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(10, 60, 20));
        Reveal r = new Reveal(player, text, garbleTicks, totalTicks);
        ACTIVE.add(r);
        player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(r.componentAt(0)));
        // With lastSent at 0, the next regular frame is due at elapsed 5.
        r.lastSent = 0;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // This work runs only in the END phase, so each Reveal advances once per server tick.
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;
        Iterator<Reveal> it = ACTIVE.iterator();
        while (it.hasNext()) {
            Reveal r = it.next();
            // An entry whose player fails either check is removed without a final frame.
            if (r.player.m_213877_() || r.player.m_9232_()) {
                it.remove();
                continue;
            }
            r.elapsed++;
            // The last frame uses totalTicks rather than elapsed, so every letter shows plainly as
            // long as totalTicks is greater than garbleTicks.
            if (r.elapsed >= r.totalTicks) {
                r.player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(r.componentAt(r.totalTicks)));
                it.remove();
            } else if (r.elapsed - r.lastSent >= SEND_INTERVAL) {
                r.player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(r.componentAt(r.elapsed)));
                r.lastSent = r.elapsed;
            }
        }
    }
}
