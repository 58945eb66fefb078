// Stand-in for net.minecraft.world.entity.ai.attributes.AttributeInstance of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

/**
 * One attribute of one entity: its base value and its modifiers by id. Permanent modifiers are
 * saved with the entity; transient ones are not.
 */
public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private final Map<AttributeModifier.Operation, Map<ResourceLocation, AttributeModifier>> modifiersByOperation =
            new EnumMap<>(AttributeModifier.Operation.class);
    private final Map<ResourceLocation, AttributeModifier> modifierById = new LinkedHashMap<>();
    private final Map<ResourceLocation, AttributeModifier> permanentModifiers = new HashMap<>();
    private double baseValue;
    private boolean dirty = true;
    private double cachedValue;
    private final Consumer<AttributeInstance> onDirty;

    public AttributeInstance(Holder<Attribute> attribute, Consumer<AttributeInstance> onDirty) {
        this.attribute = attribute;
        this.onDirty = onDirty;
        this.baseValue = attribute.value().getDefaultValue();
    }

    public Holder<Attribute> getAttribute() {
        return attribute;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double baseValue) {
        if (baseValue != this.baseValue) {
            this.baseValue = baseValue;
            setDirty();
        }
    }

    private Map<ResourceLocation, AttributeModifier> getModifiers(AttributeModifier.Operation operation) {
        return modifiersByOperation.computeIfAbsent(operation, op -> new LinkedHashMap<>());
    }

    public Set<AttributeModifier> getModifiers() {
        return Set.copyOf(modifierById.values());
    }

    @Nullable
    public AttributeModifier getModifier(ResourceLocation id) {
        return modifierById.get(id);
    }

    public boolean hasModifier(ResourceLocation id) {
        return modifierById.containsKey(id);
    }

    private void addModifier(AttributeModifier modifier) {
        AttributeModifier old = modifierById.putIfAbsent(modifier.id(), modifier);
        if (old != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        getModifiers(modifier.operation()).put(modifier.id(), modifier);
        setDirty();
    }

    /** Adds or replaces a modifier with the same id; not saved. */
    public void addOrUpdateTransientModifier(AttributeModifier modifier) {
        AttributeModifier old = modifierById.put(modifier.id(), modifier);
        if (modifier != old) {
            if (old != null) getModifiers(old.operation()).remove(old.id());
            getModifiers(modifier.operation()).put(modifier.id(), modifier);
            setDirty();
        }
    }

    /** Adds a modifier that is not saved; one with the same id must not be there already. */
    public void addTransientModifier(AttributeModifier modifier) {
        addModifier(modifier);
    }

    /** Adds a modifier that is saved with the entity; one with the same id must not be there already. */
    public void addPermanentModifier(AttributeModifier modifier) {
        addModifier(modifier);
        permanentModifiers.put(modifier.id(), modifier);
    }

    public void addOrReplacePermanentModifier(AttributeModifier modifier) {
        removeModifier(modifier.id());
        addPermanentModifier(modifier);
    }

    public void removeModifier(AttributeModifier modifier) {
        removeModifier(modifier.id());
    }

    public boolean removeModifier(ResourceLocation id) {
        AttributeModifier old = modifierById.remove(id);
        if (old == null) return false;
        getModifiers(old.operation()).remove(id);
        permanentModifiers.remove(id);
        setDirty();
        return true;
    }

    public void removeModifiers() {
        for (AttributeModifier modifier : getModifiers()) removeModifier(modifier);
    }

    protected void setDirty() {
        dirty = true;
        onDirty.accept(this);
    }

    public double getValue() {
        if (dirty) {
            cachedValue = calculateValue();
            dirty = false;
        }
        return cachedValue;
    }

    private double calculateValue() {
        double base = getBaseValue();
        for (AttributeModifier m : getModifiers(AttributeModifier.Operation.ADD_VALUE).values()) base += m.amount();
        double value = base;
        for (AttributeModifier m : getModifiers(AttributeModifier.Operation.ADD_MULTIPLIED_BASE).values())
            value += base * m.amount();
        for (AttributeModifier m : getModifiers(AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL).values())
            value *= 1.0 + m.amount();
        return attribute.value().sanitizeValue(value);
    }

    /** Takes over another instance's base value and modifiers. */
    public void replaceFrom(AttributeInstance other) {
        this.baseValue = other.baseValue;
        this.modifierById.clear();
        this.modifiersByOperation.clear();
        this.permanentModifiers.clear();
        for (AttributeModifier m : other.modifierById.values()) {
            modifierById.put(m.id(), m);
            getModifiers(m.operation()).put(m.id(), m);
        }
        this.permanentModifiers.putAll(other.permanentModifiers);
        setDirty();
    }

    Collection<AttributeModifier> getPermanentModifiers() {
        return permanentModifiers.values();
    }

    /** The base value and the permanent modifiers. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // An attribute with no registry key gets its "id" written as the text String.valueOf makes
        // of a null key, unlike the game, which throws an IllegalStateException when it saves an
        // unregistered attribute.
        ResourceLocation id = BuiltInRegistries.ATTRIBUTE.getKey(attribute.value());
        tag.putString("id", String.valueOf(id));
        tag.putDouble("base", baseValue);
        if (!permanentModifiers.isEmpty()) {
            ListTag list = new ListTag();
            for (AttributeModifier m : permanentModifiers.values()) list.add(m.save());
            tag.put("modifiers", list);
        }
        return tag;
    }

    public void load(CompoundTag tag) {
        this.baseValue = tag.getDouble("base");
        if (tag.contains("modifiers", Tag.TAG_LIST)) {
            ListTag list = tag.getList("modifiers", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                AttributeModifier m = AttributeModifier.load(list.getCompound(i));
                if (m != null) {
                    AttributeModifier old = modifierById.put(m.id(), m);
                    if (old != null) getModifiers(old.operation()).remove(old.id());
                    getModifiers(m.operation()).put(m.id(), m);
                    permanentModifiers.put(m.id(), m);
                }
            }
        }
        setDirty();
    }
}
