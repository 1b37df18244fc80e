// Stand-in for Minecraft's net.minecraft.world.ticks.LevelTicks: scheduled ticks by position, run by the level when due.
package net.minecraft.world.ticks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import net.minecraft.core.BlockPos;

public class LevelTicks<T> {
    public record Scheduled<T>(BlockPos pos, T type, long due) {}

    private final List<Scheduled<T>> ticks = new ArrayList<>();

    public void schedule(BlockPos pos, T type, long due) {
        if (!m_183582_(pos, type)) ticks.add(new Scheduled<>(pos, type, due));
    }

    public boolean m_183582_(BlockPos pos, T type) {
        for (Scheduled<T> s : ticks) if (s.pos.equals(pos) && s.type == type) return true;
        return false;
    }

    public boolean hasScheduledTick(BlockPos pos, T type) { return m_183582_(pos, type); }

    /** Removes and returns the ticks due at or before the given game time, oldest first. */
    public List<Scheduled<T>> takeDue(long now) {
        List<Scheduled<T>> out = new ArrayList<>();
        for (Iterator<Scheduled<T>> it = ticks.iterator(); it.hasNext(); ) {
            Scheduled<T> s = it.next();
            if (s.due <= now) { out.add(s); it.remove(); }
        }
        out.sort((a, b) -> Long.compare(a.due, b.due));
        return out;
    }
}
