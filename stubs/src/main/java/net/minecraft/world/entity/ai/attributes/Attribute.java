// Stand-in for net.minecraft.world.entity.ai.attributes.Attribute of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.ai.attributes;

/** A numeric property of living entities (health, speed...), with its default value. */
public abstract class Attribute {
    private final double defaultValue;
    private boolean syncable;
    private final String descriptionId;

    protected Attribute(String descriptionId, double defaultValue) {
        this.defaultValue = defaultValue;
        this.descriptionId = descriptionId;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    public boolean isClientSyncable() {
        return syncable;
    }

    public Attribute setSyncable(boolean syncable) {
        this.syncable = syncable;
        return this;
    }

    /** Brings a value into this attribute's range. */
    public double sanitizeValue(double value) {
        return value;
    }

    public String getDescriptionId() {
        return descriptionId;
    }
}
