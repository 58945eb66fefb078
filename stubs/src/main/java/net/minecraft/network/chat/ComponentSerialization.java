// Stand-in for net.minecraft.network.chat.ComponentSerialization of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.network.chat;

public class ComponentSerialization {
}
