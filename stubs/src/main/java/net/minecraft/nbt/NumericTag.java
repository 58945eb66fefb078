// Stand-in for net.minecraft.nbt.NumericTag of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.nbt;

/** A number tag; each kind converts to the others. */
public abstract class NumericTag implements Tag {
    protected NumericTag() {
    }

    public abstract long getAsLong();

    public abstract int getAsInt();

    public abstract short getAsShort();

    public abstract byte getAsByte();

    public abstract double getAsDouble();

    public abstract float getAsFloat();

    public abstract Number getAsNumber();

    @Override
    public String getAsString() {
        return toString();
    }
}
