// Stand-in for net.minecraft.world.InteractionResult of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world;

/** How an interaction went: whether it did something, and whether the arm swings. */
public enum InteractionResult {
    SUCCESS,
    SUCCESS_NO_ITEM_USED,
    CONSUME,
    CONSUME_PARTIAL,
    PASS,
    FAIL;

    public boolean consumesAction() {
        return this == SUCCESS || this == CONSUME || this == CONSUME_PARTIAL || this == SUCCESS_NO_ITEM_USED;
    }

    public boolean shouldSwing() {
        return this == SUCCESS || this == SUCCESS_NO_ITEM_USED;
    }

    public boolean shouldAwardStats() {
        return this == SUCCESS || this == CONSUME;
    }

    public boolean indicateItemUse() {
        return this == SUCCESS || this == CONSUME;
    }

    /** SUCCESS on the client (the arm swings there), CONSUME on the server. */
    public static InteractionResult sidedSuccess(boolean clientSide) {
        return clientSide ? SUCCESS : CONSUME;
    }
}
