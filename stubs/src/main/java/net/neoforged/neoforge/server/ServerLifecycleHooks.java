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

    /** Called once the server's levels are loaded: posts ServerStartingEvent. */
    public static boolean handleServerStarting(MinecraftServer server) {
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.server.ServerStartingEvent(server));
        return true;
    }

    /** Called once the server runs: posts ServerStartedEvent. */
    public static void handleServerStarted(MinecraftServer server) {
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.server.ServerStartedEvent(server));
    }

    /** Called as the server begins to stop: posts ServerStoppingEvent. */
    public static void handleServerStopping(MinecraftServer server) {
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.server.ServerStoppingEvent(server));
    }

    /** Called once a server has stopped: there is no current server any more. */
    public static void handleServerStopped(MinecraftServer server) {
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.server.ServerStoppedEvent(server));
        if (currentServer == server) currentServer = null;
    }
}
