package net.cynelix.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/** Test fixture: the game's own monster minecraft:zombie (the stand-in has none), filed once per JVM. */
public class Zombie extends Monster {
    private static EntityType<Zombie> type;

    public Zombie(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    @SuppressWarnings("unchecked")
    public static synchronized EntityType<Zombie> type() {
        if (type == null) {
            ResourceLocation id = ResourceLocation.withDefaultNamespace("zombie");
            type = BuiltInRegistries.ENTITY_TYPE.containsKey(id) ? (EntityType<Zombie>) BuiltInRegistries.ENTITY_TYPE.get(id)
                    : Registry.register(BuiltInRegistries.ENTITY_TYPE, id,
                            EntityType.Builder.<Zombie>of(Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F).build("zombie"));
        }
        return type;
    }
}
