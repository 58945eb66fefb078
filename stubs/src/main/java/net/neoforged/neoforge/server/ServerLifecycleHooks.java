// Stand-in for net.neoforged.neoforge.server.ServerLifecycleHooks of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;
import org.jetbrains.annotations.Nullable;

/** Knows the server that is running, if any. */
public final class ServerLifecycleHooks {
    @Nullable
    private static MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    @Nullable
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** Called as a server starts: it becomes the current server. */
    public static void handleServerAboutToStart(MinecraftServer server) {
        currentServer = server;
    }

    /** Called once a server has stopped: there is no current server any more. */
    public static void handleServerStopped(MinecraftServer server) {
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.server.ServerStoppedEvent(server));
        if (currentServer == server) currentServer = null;
    }
}
