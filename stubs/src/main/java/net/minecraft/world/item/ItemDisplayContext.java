// Stand-in for net.minecraft.world.item.ItemDisplayContext of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.item;

/** Where an item is being shown: in a hand (first or third person), on the head, in a slot, on the ground, in a frame. */
public enum ItemDisplayContext {
    NONE,
    THIRD_PERSON_LEFT_HAND,
    THIRD_PERSON_RIGHT_HAND,
    FIRST_PERSON_LEFT_HAND,
    FIRST_PERSON_RIGHT_HAND,
    HEAD,
    GUI,
    GROUND,
    FIXED;

    public boolean firstPerson() {
        return this == FIRST_PERSON_LEFT_HAND || this == FIRST_PERSON_RIGHT_HAND;
    }
}
