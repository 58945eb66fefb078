// Stand-in for net.minecraft.world.entity.ai.attributes.AttributeModifier of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

/**
 * A change to an attribute, known by its id: ADD_VALUE adds to the base, ADD_MULTIPLIED_BASE adds
 * amount times the base, ADD_MULTIPLIED_TOTAL multiplies the result by (1 + amount).
 */
public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {
    public boolean is(ResourceLocation id) {
        return id.equals(this.id);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", id.toString());
        tag.putDouble("amount", amount);
        tag.putString("operation", operation.getSerializedName());
        return tag;
    }

    @Nullable
    public static AttributeModifier load(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        Operation op = Operation.bySerializedName(tag.getString("operation"));
        if (id == null || op == null) return null;
        return new AttributeModifier(id, tag.getDouble("amount"), op);
    }

    public enum Operation {
        ADD_VALUE("add_value", 0),
        ADD_MULTIPLIED_BASE("add_multiplied_base", 1),
        ADD_MULTIPLIED_TOTAL("add_multiplied_total", 2);

        private final String name;
        private final int id;

        Operation(String name, int id) {
            this.name = name;
            this.id = id;
        }

        public int id() {
            return id;
        }

        public String getSerializedName() {
            return name;
        }

        @Nullable
        static Operation bySerializedName(String name) {
            for (Operation op : values()) if (op.name.equals(name)) return op;
            return null;
        }
    }
}
