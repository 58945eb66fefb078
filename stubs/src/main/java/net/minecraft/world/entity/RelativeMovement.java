// Stand-in for net.minecraft.world.entity.RelativeMovement of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity;

import java.util.Set;

/** Which parts of a teleport are relative to where the entity already is. */
public enum RelativeMovement {
    X,
    Y,
    Z,
    Y_ROT,
    X_ROT;

    public static final Set<RelativeMovement> ALL = Set.of(values());
    public static final Set<RelativeMovement> ROTATION = Set.of(X_ROT, Y_ROT);
}
