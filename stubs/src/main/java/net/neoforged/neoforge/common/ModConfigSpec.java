// Stand-in for net.neoforged.neoforge.common.ModConfigSpec of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ILoadedConfig;
import org.jetbrains.annotations.Nullable;

/** A mod's config: its values, each with a default, a comment and a translation key. */
public class ModConfigSpec implements IConfigSpec {
    private final Map<String, ConfigValue<?>> values;
    @Nullable
    private ILoadedConfig loadedConfig;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = values;
        for (ConfigValue<?> value : values.values()) value.spec = this;
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    /** Whether a config is loaded; values can be read only then. */
    public boolean isLoaded() {
        return loadedConfig != null;
    }

    @Override
    public void acceptConfig(@Nullable ILoadedConfig config) {
        this.loadedConfig = config;
        if (config != null) {
            for (Map.Entry<String, ConfigValue<?>> e : values.entrySet()) {
                Object stored = config.config().get(e.getKey());
                // A stored value that is missing or fails its check is replaced by the default,
                // and nothing is written back in this stub, whereas NeoForge corrects the loaded
                // config and saves the file.
                if (stored == null || !e.getValue().validator.test(stored)) config.config().put(e.getKey(), e.getValue().getDefault());
            }
        }
        for (ConfigValue<?> value : values.values()) value.clearCache();
    }

    public void save() {
        if (loadedConfig != null) loadedConfig.save();
    }

    /** Builds a spec value by value; the comment and translation apply to the next value defined. */
    public static class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private final List<String> path = new ArrayList<>();
        private String[] comment = new String[0];
        @Nullable
        private String translation;
        private boolean worldRestart;

        public Builder comment(String comment) {
            this.comment = new String[] {comment};
            return this;
        }

        public Builder comment(String... comment) {
            this.comment = comment;
            return this;
        }

        public Builder translation(String translationKey) {
            this.translation = translationKey;
            return this;
        }

        /**
         * In this stub the flag only lasts until the next value is added and no value records it,
         * unlike NeoForge, whose value spec reports that the value needs a world restart.
         */
        public Builder worldRestart() {
            this.worldRestart = true;
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            for (int i = 0; i < count; i++) path.remove(path.size() - 1);
            return this;
        }

        private String fullPath(String name) {
            return path.isEmpty() ? name : String.join(".", path) + "." + name;
        }

        private <T, V extends ConfigValue<T>> V add(V value) {
            String key = ((ConfigValue<?>) value).path;
            if (values.put(key, value) != null) throw new IllegalArgumentException("Duplicate config value " + key);
            comment = new String[0];
            translation = null;
            worldRestart = false;
            return value;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), () -> defaultValue, comment, translation));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(fullPath(path), () -> defaultValue, o -> defaultValue.getClass().isInstance(o),
                    comment, translation));
        }

        /**
         * An out-of-range or non-Integer stored value fails this check and later falls back to the
         * default in this stub, whereas NeoForge's range correction clamps numbers to the bounds.
         */
        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(path), () -> defaultValue,
                    o -> o instanceof Integer i && i >= min && i <= max, comment, translation));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return add(new LongValue(fullPath(path), () -> defaultValue,
                    o -> o instanceof Long l && l >= min && l <= max, comment, translation));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(path), () -> defaultValue,
                    o -> o instanceof Double d && d >= min && d <= max, comment, translation));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return add(new EnumValue<>(fullPath(path), () -> defaultValue,
                    o -> defaultValue.getDeclaringClass().isInstance(o), comment, translation));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(new LinkedHashMap<>(values));
        }
    }

    /** One value of a config. */
    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final Supplier<T> defaultSupplier;
        private final Predicate<Object> validator;
        private final String[] comment;
        @Nullable
        private final String translation;
        private ModConfigSpec spec;
        @Nullable
        private T cachedValue;

        ConfigValue(String path, Supplier<T> defaultSupplier, Predicate<Object> validator, String[] comment,
                    @Nullable String translation) {
            this.path = path;
            this.defaultSupplier = defaultSupplier;
            this.validator = validator;
            this.comment = comment;
            this.translation = translation;
        }

        public List<String> getPath() {
            return List.of(path.split("\\."));
        }

        /** The loaded value; reading before the config is loaded is an error. */
        @SuppressWarnings("unchecked")
        @Override
        public T get() {
            if (spec == null || spec.loadedConfig == null)
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            if (cachedValue == null) cachedValue = (T) spec.loadedConfig.config().get(path);
            return cachedValue;
        }

        public T getRaw() {
            return get();
        }

        public T getDefault() {
            return defaultSupplier.get();
        }

        public void set(T value) {
            if (spec == null || spec.loadedConfig == null)
                throw new IllegalStateException("Cannot set config value before config is loaded.");
            spec.loadedConfig.config().put(path, value);
            cachedValue = value;
        }

        public void save() {
            if (spec != null) spec.save();
        }

        public void clearCache() {
            cachedValue = null;
        }

        @Nullable
        public String getTranslationKey() {
            return translation;
        }

        public String[] getComment() {
            return comment;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, Supplier<Boolean> defaultSupplier, String[] comment, @Nullable String translation) {
            super(path, defaultSupplier, o -> o instanceof Boolean, comment, translation);
        }

        public boolean getAsBoolean() {
            return get();
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, Supplier<Integer> defaultSupplier, Predicate<Object> validator, String[] comment,
                 @Nullable String translation) {
            super(path, defaultSupplier, validator, comment, translation);
        }

        public int getAsInt() {
            return get();
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(String path, Supplier<Long> defaultSupplier, Predicate<Object> validator, String[] comment,
                  @Nullable String translation) {
            super(path, defaultSupplier, validator, comment, translation);
        }

        public long getAsLong() {
            return get();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, Supplier<Double> defaultSupplier, Predicate<Object> validator, String[] comment,
                    @Nullable String translation) {
            super(path, defaultSupplier, validator, comment, translation);
        }

        public double getAsDouble() {
            return get();
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(String path, Supplier<T> defaultSupplier, Predicate<Object> validator, String[] comment,
                  @Nullable String translation) {
            super(path, defaultSupplier, validator, comment, translation);
        }
    }
}
