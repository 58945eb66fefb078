// Stand-in for net.minecraft.nbt.EndTag of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.nbt;

/** The empty tag (what NbtOps answers for "nothing"). */
public final class EndTag implements Tag {
    public static final EndTag INSTANCE = new EndTag();

    private EndTag() {
    }

    @Override
    public byte getId() {
        return TAG_END;
    }

    @Override
    public EndTag copy() {
        return this;
    }

    @Override
    public String toString() {
        return "END";
    }
}
