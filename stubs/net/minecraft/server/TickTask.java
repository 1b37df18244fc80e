// Stand-in for Minecraft's net.minecraft.server.TickTask: work the server runs once its tick count reaches the task's.
package net.minecraft.server;

public class TickTask implements Runnable {
    private final int tick;
    private final Runnable runnable;

    public TickTask(int tick, Runnable runnable) { this.tick = tick; this.runnable = runnable; }

    public int m_136254_() { return tick; }

    @Override
    public void run() { runnable.run(); }
}
