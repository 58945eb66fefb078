// Stand-in for net.neoforged.neoforge.common.NeoForgeMod of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.common;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

/** The loader's own content: its attributes. */
public class NeoForgeMod {
    /** How fast a living entity swims (1 is normal). */
    public static final Holder<Attribute> SWIM_SPEED = register("swim_speed",
            new RangedAttribute("neoforge.swim_speed", 1.0, 0.0, 1024.0).setSyncable(true));
    /** How far away a living entity's name tag shows. */
    public static final Holder<Attribute> NAMETAG_DISTANCE = register("nametag_distance",
            new RangedAttribute("neoforge.name_tag_distance", 64.0, 0.0, 64.0).setSyncable(true));

    private static Holder<Attribute> register(String name, Attribute attribute) {
        return Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE,
                ResourceLocation.fromNamespaceAndPath("neoforge", name), attribute);
    }
}
