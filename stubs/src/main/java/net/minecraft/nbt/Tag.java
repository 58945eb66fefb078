// Stand-in for net.minecraft.nbt.Tag of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.nbt;

/** One value of a saved-data tree. The TAG_ numbers are the ids each kind answers from getId(). */
public interface Tag {
    int OBJECT_HEADER = 8;
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_SHORT = 2;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_BYTE_ARRAY = 7;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    byte TAG_LONG_ARRAY = 12;
    /** For contains/getList: any number kind. */
    int TAG_ANY_NUMERIC = 99;
    int MAX_DEPTH = 512;

    byte getId();

    Tag copy();

    /** The tag written out in the stringified form (SNBT); a string tag answers its plain text. */
    default String getAsString() {
        return toString();
    }
}
