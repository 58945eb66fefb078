package net.cynelix.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.GameRules;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

/**
 * A game rule: when turned off, natural, chunk-generation, structure, patrol, reinforcement
 * and jockey spawns of vanilla monsters are cancelled. Other spawn types (such as
 * `/summon` and spawn eggs) and other mods' mobs are untouched.
 */
public final class VanillaMobRule {

    /**
     * Defaults to true, so spawning is unchanged until the rule is turned off.
     */
    public static final GameRules.Key<GameRules.BooleanValue> SPAWNING =
            GameRules.register("vanillaMobSpawning", GameRules.Category.SPAWNING,
                    GameRules.BooleanValue.create(true));

    private VanillaMobRule() {
    }

    public static void register() {
        NeoForge.EVENT_BUS.addListener(VanillaMobRule::onSpawn);
    }

    private static void onSpawn(FinalizeSpawnEvent event) {
        if (event.getLevel().getLevel().getGameRules().getBoolean(SPAWNING)) return;
        Mob mob = event.getEntity();
        // Only the MONSTER category is affected, so passive and ambient mobs still spawn.
        if (mob.getType().getCategory() != MobCategory.MONSTER) return;
        // Mobs registered under any namespace other than "minecraft" pass through.
        if (!BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).getNamespace().equals("minecraft")) return;
        MobSpawnType type = event.getSpawnType();
        // Any spawn type not listed here, such as commands or spawners, is left alone.
        if (type == MobSpawnType.NATURAL || type == MobSpawnType.CHUNK_GENERATION
                || type == MobSpawnType.STRUCTURE || type == MobSpawnType.PATROL
                || type == MobSpawnType.REINFORCEMENT || type == MobSpawnType.JOCKEY) {
            event.setSpawnCancelled(true);
        }
    }
}
