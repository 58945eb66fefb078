// Stand-in for net.neoforged.api.distmarker.Dist of the loader (NeoForge): only what the mod uses.
package net.neoforged.api.distmarker;

/** The physical side: the game client or a dedicated server. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }

    public boolean isDedicatedServer() {
        return this == DEDICATED_SERVER;
    }
}
