// Stand-in for net.minecraft.world.level.block.state.properties.AttachFace of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;

public enum AttachFace implements StringRepresentable {
    FLOOR("floor"),
    WALL("wall"),
    CEILING("ceiling");

    private final String serialized;

    AttachFace(String serialized) {
        this.serialized = serialized;
    }

    @Override
    public String getSerializedName() {
        return serialized;
    }

    @Override
    public String toString() {
        return serialized;
    }
}
