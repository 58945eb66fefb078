// Stand-in for net.neoforged.neoforge.registries.NeoForgeRegistries of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.registries;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;

/** The loader's own registries; they are filed with the game's in BuiltInRegistries.REGISTRY. */
public final class NeoForgeRegistries {
    private NeoForgeRegistries() {
    }

    public static final Registry<AttachmentType<?>> ATTACHMENT_TYPES = create(Keys.ATTACHMENT_TYPES);
    public static final Registry<MapCodec<? extends IGlobalLootModifier>> GLOBAL_LOOT_MODIFIER_SERIALIZERS =
            create(Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS);

    /**
     * Reuses a registry already filed under the key, or files a new empty MappedRegistry at once;
     * NeoForge instead builds these registries with a RegistryBuilder.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> Registry<T> create(ResourceKey<? extends Registry<T>> key) {
        synchronized (BuiltInRegistries.REGISTRY) {
            Registry<T> existing = (Registry<T>) BuiltInRegistries.REGISTRY.get(key.location());
            if (existing != null) return existing;
            MappedRegistry<T> registry = new MappedRegistry<>(key);
            ((Registry) BuiltInRegistries.REGISTRY).register(
                    ResourceKey.create((ResourceKey) BuiltInRegistries.REGISTRY.key(), key.location()), registry);
            return registry;
        }
    }

    public static final class Keys {
        private Keys() {
        }

        public static final ResourceKey<Registry<AttachmentType<?>>> ATTACHMENT_TYPES = key("attachment_types");
        public static final ResourceKey<Registry<MapCodec<? extends IGlobalLootModifier>>> GLOBAL_LOOT_MODIFIER_SERIALIZERS =
                key("global_loot_modifier_serializers");

        private static <T> ResourceKey<Registry<T>> key(String name) {
            return ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", name));
        }
    }
}
