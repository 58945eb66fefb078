// Stand-in for net.neoforged.fml.ModContainer of the loader (NeoForge): only what the mod uses.
package net.neoforged.fml;

import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import org.jetbrains.annotations.Nullable;

/** The loader's handle on one mod: its id, its bus, its configs and its extension points. */
public class ModContainer {
    private final String modId;
    @Nullable
    private final IEventBus eventBus;
    private final Map<ModConfig.Type, ModConfig> configs = new EnumMap<>(ModConfig.Type.class);
    private final Map<Class<?>, Supplier<?>> extensionPoints = new IdentityHashMap<>();

    public ModContainer(String modId, @Nullable IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    public String getModId() {
        return modId;
    }

    public String getNamespace() {
        return modId;
    }

    @Nullable
    public IEventBus getEventBus() {
        return eventBus;
    }

    /** Registers a config with the default file name ({@code modid-type.toml}); it is loaded at once. */
    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        registerConfig(type, spec, modId + "-" + type.extension() + ".toml");
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec, String fileName) {
        if (spec.isEmpty()) return;
        ModConfig config = new ModConfig(type, spec, this, fileName);
        configs.put(type, config);
        // The config is loaded at once from in-memory values, with no file read or written, unlike
        // NeoForge, which reads the TOML file in the config folder.
        config.load();
    }

    public Optional<ModConfig> getConfig(ModConfig.Type type) {
        return Optional.ofNullable(configs.get(type));
    }

    public <T extends IExtensionPoint> void registerExtensionPoint(Class<? extends T> point, T extension) {
        extensionPoints.put(point, () -> extension);
    }

    public <T extends IExtensionPoint> void registerExtensionPoint(Class<? extends T> point, Supplier<? extends T> extension) {
        extensionPoints.put(point, extension);
    }

    @SuppressWarnings("unchecked")
    public <T extends IExtensionPoint> Optional<T> getCustomExtension(Class<? extends T> point) {
        Supplier<?> supplier = extensionPoints.get(point);
        return supplier == null ? Optional.empty() : Optional.ofNullable((T) supplier.get());
    }
}
