// Stand-in for net.minecraft.server.level.ClientInformation of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.server.level;

/** What a client told the server about itself: language and view distance. */
public record ClientInformation(String language, int viewDistance) {
    public static ClientInformation createDefault() {
        return new ClientInformation("en_us", 2);
    }
}
