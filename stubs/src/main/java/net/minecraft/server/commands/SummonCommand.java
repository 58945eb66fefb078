// Stand-in for net.minecraft.server.commands.SummonCommand of the game (Minecraft 1.21.1): only what the game's players type.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

/**
 * /summon ENTITY [POS] makes a new entity of that type where the source stands (or at POS). No NBT is given
 * here, so a mob is finalised as a command spawn (the loader's FinalizeSpawnEvent, then its finalizeSpawn).
 */
public class SummonCommand {
    private static final SimpleCommandExceptionType ERROR_FAILED =
            new SimpleCommandExceptionType(Component.translatable("commands.summon.failed"));
    private static final DynamicCommandExceptionType ERROR_UNKNOWN =
            new DynamicCommandExceptionType(id -> Component.translatable("argument.resource.not_found", id, "minecraft:entity_type"));
    private static final DynamicCommandExceptionType ERROR_NOT_SUMMONABLE =
            new DynamicCommandExceptionType(id -> Component.translatable("entity.not_summonable", id));

    /**
     * Takes any id, with no suggestions and no NBT argument, unlike the game's /summon, which
     * suggests the summonable entity types and accepts an NBT compound.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("summon").requires(s -> s.hasPermission(2))
                .then(Commands.argument("entity", ResourceLocationArgument.id())
                        .executes(context -> spawnEntity(context.getSource(), type(context), context.getSource().getPosition()))
                        .then(Commands.argument("pos", Vec3Argument.vec3())
                                .executes(context -> spawnEntity(context.getSource(), type(context),
                                        Vec3Argument.getVec3(context, "pos"))))));
    }

    private static EntityType<?> type(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocationArgument.getId(context, "entity");
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(id)) throw ERROR_UNKNOWN.create(id);
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(id);
        if (!type.canSummon()) throw ERROR_NOT_SUMMONABLE.create(id);
        return type;
    }

    /**
     * No check here that the position lies within the world's spawnable bounds, and an add that
     * fails gives commands.summon.failed, where the game reports a duplicate UUID.
     */
    public static Entity createEntity(CommandSourceStack source, EntityType<?> type, Vec3 pos) throws CommandSyntaxException {
        ServerLevel level = source.getLevel();
        Entity entity = type.create(level);
        if (entity == null) throw ERROR_FAILED.create();
        entity.moveTo(pos.x, pos.y, pos.z, entity.getYRot(), entity.getXRot());
        if (entity instanceof Mob mob) {
            EventHooks.finalizeMobSpawn(mob, level, level.getCurrentDifficultyAt(entity.blockPosition()), MobSpawnType.COMMAND, null);
            if (mob.isSpawnCancelled()) throw ERROR_FAILED.create();
        }
        if (!level.addFreshEntity(entity)) throw ERROR_FAILED.create();
        return entity;
    }

    private static int spawnEntity(CommandSourceStack source, EntityType<?> type, Vec3 pos) throws CommandSyntaxException {
        Entity entity = createEntity(source, type, pos);
        source.sendSuccess(() -> Component.translatable("commands.summon.success", entity.getDisplayName()), true);
        return 1;
    }
}
