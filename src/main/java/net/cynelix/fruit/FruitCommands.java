/*
 * Registers the operator-only /fruit command tree and runs each subcommand against the per-player
 * fruit data and the per-world fruit state. Fruit names arrive as free words; fruits() checks them
 * and expands "all", and fruit() narrows the result to a single fruit. Handlers that change a
 * player's levels call FruitServer.sync after changing them, and handlers that remove powers go
 * through FruitServer.takePower. The self-targeted handlers use own() to choose between the named
 * fruits and the fruits the player has already eaten.
 */
package net.cynelix.fruit;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Devil Fruit commands, OP(2) only.
 *
 *   /fruit give <players> <fruit>           give the fruit item
 *   /fruit power <players> <fruit> [level]  grant a fruit's power at a level
 *   /fruit take <players> <fruit|all>       take the power away
 *   /fruit reset <fruit>                    make a fruit findable in the world again
 *   /fruit level <level> [fruit]            set your own level
 *   /fruit levelup [fruit]                  raise your own level by one
 *   /fruit remove [fruit|all]               strip your own power
 *   /fruit info [player]                    levels, mastery, world status
 */
public final class FruitCommands {

    private FruitCommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // The permission check sits on the root literal, so every subcommand needs level 2.
        // Brigadier keeps level arguments within 1..MAX_LEVEL. power with no level uses 1, and
        // info with no player uses the command source, which fails if the source is not a player.
        d.register(Commands.literal("fruit")
                .requires(s -> s.hasPermission(2))
                .then(Commands.literal("give")
                        .then(Commands.argument("players", EntityArgument.players())
                                .then(fruitArg(false).executes(FruitCommands::give))))
                .then(Commands.literal("power")
                        .then(Commands.argument("players", EntityArgument.players())
                                .then(fruitArg(false).executes(c -> power(c, 1))
                                        .then(Commands.argument("level", IntegerArgumentType.integer(1, DevilFruit.MAX_LEVEL))
                                                .executes(c -> power(c, IntegerArgumentType.getInteger(c, "level")))))))
                .then(Commands.literal("take")
                        .then(Commands.argument("players", EntityArgument.players())
                                .then(fruitArg(true).executes(FruitCommands::take))))
                .then(Commands.literal("reset")
                        .then(fruitArg(false).executes(FruitCommands::reset)))
                .then(Commands.literal("level")
                        .then(Commands.argument("level", IntegerArgumentType.integer(1, DevilFruit.MAX_LEVEL))
                                .executes(c -> selfLevel(c, IntegerArgumentType.getInteger(c, "level"), false, false))
                                .then(fruitArg(false).executes(c -> selfLevel(c, IntegerArgumentType.getInteger(c, "level"), false, true)))))
                .then(Commands.literal("levelup")
                        .executes(c -> selfLevel(c, 1, true, false))
                        .then(fruitArg(false).executes(c -> selfLevel(c, 1, true, true))))
                .then(Commands.literal("remove")
                        .executes(c -> selfRemove(c, false))
                        .then(fruitArg(true).executes(c -> selfRemove(c, true))))
                .then(Commands.literal("info")
                        .executes(c -> info(c, c.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(c -> info(c, EntityArgument.getPlayer(c, "player"))))));
    }

    private static RequiredArgumentBuilder<CommandSourceStack, String> fruitArg(boolean allowAll) {
        // The suggestions are only hints: any single word is accepted here, and fruits() rejects
        // unknown names when the command runs.
        return Commands.argument("fruit", StringArgumentType.word())
                .suggests((c, b) -> {
                    // Copied into an ArrayList because Stream.toList() cannot be added to, and
                    // "all" has to be appended.
                    List<String> ids = new ArrayList<>(Arrays.stream(DevilFruit.values()).map(DevilFruit::id).toList());
                    if (allowAll) ids.add("all");
                    return SharedSuggestionProvider.suggest(ids, b);
                });
    }

    private static final SimpleCommandExceptionType BAD_FRUIT = new SimpleCommandExceptionType(Component.literal("Unknown Devil Fruit"));

    private static List<DevilFruit> fruits(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        String id = StringArgumentType.getString(c, "fruit");
        // "all" expands to every fruit in declaration order.
        if (id.equals("all")) return List.of(DevilFruit.values());
        DevilFruit f = DevilFruit.byId(id);
        if (f == null) throw BAD_FRUIT.create();
        return List.of(f);
    }

    /** The one fruit named, for give, power and reset, which act on a single fruit: "all" is refused. */
    private static DevilFruit fruit(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        List<DevilFruit> fruits = fruits(c);
        // "all" expands to all five fruits, so it fails this size check and raises the same
        // "Unknown Devil Fruit" error as a bad name.
        if (fruits.size() != 1) throw BAD_FRUIT.create();
        return fruits.get(0);
    }

    private static int give(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        Collection<ServerPlayer> players = EntityArgument.getPlayers(c, "players");
        DevilFruit fruit = fruit(c);
        for (ServerPlayer p : players) {
            // A new stack is made for each player because adding to an inventory can shrink the
            // stack. If the inventory cannot take all of it, the rest is dropped at the player.
            ItemStack stack = new ItemStack(FruitItems.item(fruit));
            if (!p.getInventory().add(stack)) p.drop(stack, false);
        }
        c.getSource().sendSuccess(() -> Component.literal("Gave ")
                .append(fruit.displayName()).append(" to " + players.size() + " player(s)"), true);
        // Returns the number of players targeted, as do power and take.
        return players.size();
    }

    private static int power(CommandContext<CommandSourceStack> c, int level) throws CommandSyntaxException {
        Collection<ServerPlayer> players = EntityArgument.getPlayers(c, "players");
        DevilFruit fruit = fruit(c);
        for (ServerPlayer p : players) {
            // setLevel runs on each player's data and is then synced straight away, so every
            // target's client gets the new level.
            FruitServer.get(p).setLevel(fruit, level);
            FruitServer.sync(p);
        }
        c.getSource().sendSuccess(() -> Component.literal("Granted ").append(fruit.displayName())
                .append(" power (level " + level + ") to " + players.size() + " player(s)"), true);
        return players.size();
    }

    private static int take(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        Collection<ServerPlayer> players = EntityArgument.getPlayers(c, "players");
        List<DevilFruit> fruits = fruits(c);
        for (ServerPlayer p : players)
            for (DevilFruit f : fruits) FruitServer.takePower(p, f);
        c.getSource().sendSuccess(() -> Component.literal("Took Devil Fruit power from " + players.size() + " player(s)"), true);
        return players.size();
    }

    private static int reset(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        DevilFruit fruit = fruit(c);
        // Only the world state changes here; players who already ate the fruit keep its power.
        FruitWorldData.get(c.getSource().getServer()).setState(fruit, FruitWorldData.State.AVAILABLE);
        // Gum-Gum is the one fruit for which a reset also calls rerollShanks on the world data.
        if (fruit == DevilFruit.GUM_GUM) FruitWorldData.get(c.getSource().getServer()).rerollShanks();
        c.getSource().sendSuccess(() -> fruit.displayName().copy()
                .append(" can be found again in this world"), true);
        return 1;
    }

    /**
     * Work out which fruits a self-targeted command applies to: the named one(s),
     * or — when none is named — every fruit you've eaten. Throws if nothing is
     * named and you have eaten no fruit.
     */
    private static List<DevilFruit> own(CommandContext<CommandSourceStack> c, ServerPlayer p, boolean named) throws CommandSyntaxException {
        if (named) return fruits(c);
        List<DevilFruit> eaten = FruitServer.get(p).fruits();
        // Nothing is named and nothing is eaten, so no fruit is left to act on.
        if (eaten.isEmpty()) throw NO_FRUIT.create();
        return eaten;
    }

    private static final SimpleCommandExceptionType NO_FRUIT = new SimpleCommandExceptionType(
            Component.literal("You haven't eaten a Devil Fruit (name one to grant it)"));

    private static int selfLevel(CommandContext<CommandSourceStack> c, int level, boolean relative, boolean named) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().getPlayerOrException();
        FruitData data = FruitServer.get(p);
        for (DevilFruit fruit : own(c, p, named)) {
            // For levelup, level is 1 and is added to the current raw level: 7 becomes 8, and 100
            // stays min(100, 101) = 100. For /fruit level the argument is already within 1..100,
            // so the clamp has no effect. With a fruit named, the fruits come from the argument
            // and need not have been eaten.
            int target = Math.min(DevilFruit.MAX_LEVEL, relative ? data.rawLevel(fruit) + level : level);
            data.setLevel(fruit, target);
            c.getSource().sendSuccess(() -> fruit.displayName().copy().append(" is now level " + target), true);
        }
        // A single sync after the loop covers every fruit that was changed.
        FruitServer.sync(p);
        return 1;
    }

    private static int selfRemove(CommandContext<CommandSourceStack> c, boolean named) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().getPlayerOrException();
        for (DevilFruit f : own(c, p, named)) FruitServer.takePower(p, f);
        // The same message is sent whether one fruit was removed or several.
        c.getSource().sendSuccess(() -> Component.literal("Your Devil Fruit power is gone"), true);
        return 1;
    }

    private static int info(CommandContext<CommandSourceStack> c, ServerPlayer p) {
        FruitData data = FruitServer.get(p);
        CommandSourceStack src = c.getSource();
        src.sendSuccess(() -> Component.literal("Devil Fruits of " + p.getName().getString() + ":"), false);
        // Only prints "none"; the loop below then has nothing to list, and the world section still
        // follows.
        if (!data.hasAny()) src.sendSuccess(() -> Component.literal("  none"), false);
        for (DevilFruit f : data.fruits()) {
            int lvl = data.rawLevel(f);
            // Example: level 3 with mastery 250.7 shows "250/720", since the mastery is truncated
            // to an int; at MAX_LEVEL it shows "max" and no threshold is computed.
            String progress = lvl >= DevilFruit.MAX_LEVEL ? "max" : (int) data.mastery(f) + "/" + DevilFruit.xpToNext(lvl);
            src.sendSuccess(() -> Component.literal("  ").append(f.displayName())
                    .append(" level " + lvl + " (mastery " + progress + ")"), false);
        }
        FruitWorldData world = FruitWorldData.get(src.getServer());
        // Lists every fruit's world state, not only the inspected player's fruits.
        for (DevilFruit f : DevilFruit.values()) {
            // This switch has no default, so a new State constant would stop it compiling until a
            // case is added.
            String state = switch (world.state(f)) {
                case AVAILABLE -> "still out there to be found";
                case FOUND -> "has turned up (in a chest, dropped, or someone's pockets)";
                case EATEN -> "eaten";
            };
            src.sendSuccess(() -> Component.literal("  World: ").append(f.displayName()).append(" " + state), false);
        }
        return 1;
    }
}
