/*
 * Registers an operator-only /profile command tree whose branches edit the server-side profile of
 * one or more selected players. Each editing branch parses and validates its argument, then hands
 * a per-player change to apply, which runs it on every selected player, syncs that player's
 * profile and reports the count. Race and affiliation changes are checked against each other for
 * every target before anything is written, and Mink or origin changes also call the race trait and
 * power helpers after the data changes.
 */
package net.cynelix.profile;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Arrays;
import java.util.Collection;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.cynelix.item.NewspaperItem;

/**
 * {@code /profile <field> <players> ...} — permission-level-2 commands for editing player profiles.
 */
public final class ProfileCommands {
    /**
     * Thrown when a typed id matches no enum constant, which can happen because ids are parsed as
     * free words and suggestions do not restrict what is typed.
     */
    private static final SimpleCommandExceptionType BAD =
            new SimpleCommandExceptionType(Component.literal("Unknown value"));
    /**
     * Thrown when a race and an affiliation are not allowed together for a target.
     */
    private static final SimpleCommandExceptionType HUNTED =
            new SimpleCommandExceptionType(Component.translatable("profile.onepiece.hunted_race"));

    private ProfileCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Permission level 2 is required for every subcommand, since the requires check sits on
        // the root literal.
        dispatcher.register(Commands.literal("profile")
                .requires(s -> s.hasPermission(2))
                .then(Commands.literal("race")
                        .then(Commands.argument("players", EntityArgument.players())
                                .then(Commands.argument("race", StringArgumentType.word())
                                        .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                                Arrays.stream(Race.values()).map(Race::id), b))
                                        .executes(ctx -> {
                                            Race race = Race.byId(StringArgumentType.getString(ctx, "race"));
                                            if (race == null) throw BAD.create();
                                            // Refuse if a player's current affiliation doesn't allow the race.
                                            for (ServerPlayer p : EntityArgument.getPlayers(ctx, "players")) {
                                                Affiliation a = ProfileServer.get(p).affiliation();
                                                if (a != null && !a.allows(race)) throw HUNTED.create();
                                            }
                                            return apply(ctx, p -> ProfileServer.get(p).setRace(race));
                                        }))))
                .then(Commands.literal("affiliation")
                        .then(Commands.argument("players", EntityArgument.players())
                                .then(Commands.argument("affiliation", StringArgumentType.word())
                                        .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                                Arrays.stream(Affiliation.values()).map(Affiliation::id), b))
                                        .executes(ctx -> {
                                            Affiliation a = Affiliation.byId(StringArgumentType.getString(ctx, "affiliation"));
                                            if (a == null) throw BAD.create();
                                            // Refuse if the affiliation doesn't allow a player's current race.
                                            for (ServerPlayer p : EntityArgument.getPlayers(ctx, "players")) {
                                                // The player's race is passed as is, null included,
                                                // so what an unset race means here is decided by
                                                // allows.
                                                if (!a.allows(ProfileServer.get(p).race())) throw HUNTED.create();
                                            }
                                            return apply(ctx, p -> ProfileServer.get(p).setAffiliation(a));
                                        }))))
                .then(Commands.literal("bounty")
                        .then(Commands.argument("players", EntityArgument.players())
                                .then(Commands.argument("berries", LongArgumentType.longArg(0))
                                        .executes(ctx -> {
                                            long b = LongArgumentType.getLong(ctx, "berries");
                                            return apply(ctx, p -> ProfileServer.get(p).setBounty(b));
                                        }))))
                .then(Commands.literal("merit")
                        .then(Commands.argument("players", EntityArgument.players())
                                .then(Commands.argument("merit", IntegerArgumentType.integer(0))
                                        .executes(ctx -> {
                                            int m = IntegerArgumentType.getInteger(ctx, "merit");
                                            return apply(ctx, p -> ProfileServer.get(p).setMerit(m));
                                        }))))
                // The optional "hair" suffix sets the hair-fur flag.
                .then(Commands.literal("mink")
                        .then(Commands.argument("players", EntityArgument.players())
                                .then(Commands.argument("species", StringArgumentType.word())
                                        .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                                Arrays.stream(MinkSpecies.values()).map(MinkSpecies::id), b))
                                        .executes(ctx -> mink(ctx, false))
                                        .then(Commands.literal("hair").executes(ctx -> mink(ctx, true))))))
                .then(Commands.literal("origin")
                        .then(Commands.argument("players", EntityArgument.players())
                                .then(Commands.argument("origin", StringArgumentType.word())
                                        .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                                Arrays.stream(Origin.values()).map(Origin::id), b))
                                        .executes(ctx -> {
                                            Origin o = Origin.byId(StringArgumentType.getString(ctx, "origin"));
                                            if (o == null) throw BAD.create();
                                            // The origin is stored before RaceTraits.update runs
                                            // for the player, and both happen before apply syncs
                                            // that player.
                                            return apply(ctx, p -> {
                                                ProfileServer.get(p).setOrigin(o);
                                                RaceTraits.update(p, true);
                                            });
                                        }))))
                .then(Commands.literal("sulong")
                        .then(Commands.argument("players", EntityArgument.players())
                                .executes(ctx -> apply(ctx, RacePowers::startSulong))))
                // Gives the executing player a sample newspaper.
                .then(Commands.literal("samplepaper").executes(ctx -> {
                    // Fails with a command error when the source is not a player, such as the
                    // server console.
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    p.getInventory().add(NewspaperItem.sample(p.serverLevel()));
                    // Passing false keeps this feedback from being broadcast to other operators,
                    // unlike the feedback in apply.
                    ctx.getSource().sendSuccess(() -> Component.literal("Gave a sample newspaper"), false);
                    return 1;
                }))
                .then(Commands.literal("reset")
                        .then(Commands.argument("players", EntityArgument.players())
                                .executes(ctx -> apply(ctx, p -> {
                                    // Clears race, Mink data, origin and affiliation to null and
                                    // bounty and merit to zero, so the choice checks in
                                    // ProfileData report missing choices again; the purse is not
                                    // touched.
                                    ProfileData data = ProfileServer.get(p);
                                    data.setRace(null);
                                    data.setMink(null, false);
                                    data.setOrigin(null);
                                    data.setAffiliation(null);
                                    data.setBounty(0);
                                    data.setMerit(0);
                                })))));
    }

    /**
     * Shared by the plain and "hair" forms of the mink branch. The species is looked up once, then
     * for each target the species and flag are stored, followed by RacePowers.newAnimal and
     * RaceTraits.update in that order.
     */
    private static int mink(CommandContext<CommandSourceStack> ctx, boolean hairFur) throws CommandSyntaxException {
        MinkSpecies species = MinkSpecies.byId(StringArgumentType.getString(ctx, "species"));
        if (species == null) throw BAD.create();
        return apply(ctx, p -> {
            ProfileServer.get(p).setMink(species, hairFur);
            RacePowers.newAnimal(p);
            RaceTraits.update(p, true);
        });
    }

    /**
     * Runs the change for each selected player and syncs that player right after it, then sends
     * feedback with broadcast true. The returned player count becomes the command's result, e.g. a
     * selector matching three players returns 3.
     */
    private static int apply(CommandContext<CommandSourceStack> ctx,
                             Consumer<ServerPlayer> change) throws CommandSyntaxException {
        // The selector is resolved again here, so branches that checked players earlier work on a
        // fresh resolution of the same argument.
        Collection<ServerPlayer> players = EntityArgument.getPlayers(ctx, "players");
        for (ServerPlayer p : players) {
            change.accept(p);
            ProfileServer.sync(p);
        }
        ctx.getSource().sendSuccess(() ->
                Component.literal("Updated the profile of " + players.size() + " player(s)"), true);
        return players.size();
    }
}
