// Stand-in for net.minecraft.world.entity.ai.attributes.AttributeSupplier of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import org.jetbrains.annotations.Nullable;

/** The attributes an entity type has, with their base values. */
public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> baseValues;

    AttributeSupplier(Map<Holder<Attribute>, Double> baseValues) {
        this.baseValues = Map.copyOf(baseValues);
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return baseValues.containsKey(attribute);
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        Double base = baseValues.get(attribute);
        if (base == null) throw new IllegalArgumentException("Can't find attribute " + attribute.getRegisteredName());
        return base;
    }

    /**
     * Returns the stored base without clamping it to the attribute's range. The game's supplier
     * instead returns its instance's value, which goes through the attribute's sanitizeValue.
     */
    public double getValue(Holder<Attribute> attribute) {
        return getBaseValue(attribute);
    }

    /** A new instance of one of these attributes, at its base value, or null when it has none. */
    @Nullable
    public AttributeInstance createInstance(Consumer<AttributeInstance> onDirty, Holder<Attribute> attribute) {
        Double base = baseValues.get(attribute);
        if (base == null) return null;
        AttributeInstance instance = new AttributeInstance(attribute, onDirty);
        instance.setBaseValue(base);
        return instance;
    }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> builder = new HashMap<>();

        public Builder() {
        }

        public Builder(AttributeSupplier from) {
            builder.putAll(from.baseValues);
        }

        public Builder add(Holder<Attribute> attribute) {
            builder.put(attribute, attribute.value().getDefaultValue());
            return this;
        }

        public Builder add(Holder<Attribute> attribute, double value) {
            builder.put(attribute, value);
            return this;
        }

        public boolean hasAttribute(Holder<Attribute> attribute) {
            return builder.containsKey(attribute);
        }

        /**
         * The game's builder throws UnsupportedOperationException on any add after build. This one
         * accepts later adds, and they reach only suppliers built afterwards.
         */
        public AttributeSupplier build() {
            return new AttributeSupplier(builder);
        }
    }
}
