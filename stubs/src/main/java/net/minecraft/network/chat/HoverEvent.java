// Stand-in for net.minecraft.network.chat.HoverEvent of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.network.chat;

public class HoverEvent {
    public static class Action {
    }
}
