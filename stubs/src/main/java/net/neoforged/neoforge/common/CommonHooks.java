// Stand-in for net.neoforged.neoforge.common.CommonHooks of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;

/** The loader's hooks into the game. */
public final class CommonHooks {
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> FORGE_ATTRIBUTES = new HashMap<>();

    private CommonHooks() {
    }

    /** The attributes the mods gave their living entity types. */
    public static Map<EntityType<? extends LivingEntity>, AttributeSupplier> getAttributesView() {
        return Collections.unmodifiableMap(FORGE_ATTRIBUTES);
    }

    /** Asks the mods for their entity types' attributes (posted on the mod bus after registration). */
    public static void modifyAttributes(IEventBus modBus) {
        modBus.post(new EntityAttributeCreationEvent(FORGE_ATTRIBUTES));
    }
}
