// Stand-in for net.minecraft.server.TickTask of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.server;

/** A task to run on the server thread, at or after a given server tick. */
public class TickTask implements Runnable {
    private final int tick;
    private final Runnable runnable;

    public TickTask(int tick, Runnable runnable) {
        this.tick = tick;
        this.runnable = runnable;
    }

    public int getTick() {
        return tick;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
