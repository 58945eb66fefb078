// Stand-in for net.minecraft.util.StringRepresentable of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
