/*
 * Registers a /haki command tree on a Brigadier dispatcher and runs each subcommand against the
 * HakiData that HakiServer.get returns for a player. Each handler reads its parsed arguments from
 * the context, changes every targeted player in turn, and reports one summary line to the source.
 * Haki names come in as free words, and hakis turns them into HakiType values, failing with
 * BAD_HAKI on an unknown id. Power values are typed in their shown form and converted with
 * PowerLevel.fromShown before they are stored. Handlers return the number of players affected, or
 * 1 for dummy and info.
 */
package net.cynelix.haki;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.cynelix.entity.PowerDummy;

/**
 * Haki commands, OP(2) only.
 *
 *   /haki give <players> <haki> [level]      unlock a haki at a level (1 if none is given)
 *   /haki take <players> <haki|all>          lock a haki again
 *   /haki energy <players> <energy>          set the energy pool
 *   /haki potential <players> <on|off>       grant or remove Conqueror potential
 *   /haki power <players> <shown|reset>      fix the power reading, or go back to the sum
 *   /haki dummy <shown>                      set the power of the nearest test dummy
 *   /haki wake <players>                     wake knocked-out players
 *   /haki info [player]                      levels, mastery, energy, timers, power
 */
public final class HakiCommands {

    private HakiCommands() {}

    /**
     * Brigadier range-checks arguments before any handler runs. The give level is 1 to MAX_LEVEL,
     * so give can never lock a haki. Energy runs from 0 to MAX_ENERGY cast to int. Shown power is
     * a long of at least 0. reset passes -1, which HakiData reads as no override. info with no
     * player uses the source's own player and fails when the source is not a player.
     */
    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // The permission check sits on the root literal, so every subcommand needs level 2. Nothing
        // here is kept between calls, so registering on a new dispatcher is always safe.
        d.register(Commands.literal("haki")
                .requires(s -> s.hasPermission(2))
                .then(Commands.literal("give")
                        .then(Commands.argument("players", EntityArgument.players())
                                .then(hakiArg(false).executes(c -> give(c, 1))
                                        .then(Commands.argument("level", IntegerArgumentType.integer(1, HakiType.MAX_LEVEL))
                                                .executes(c -> give(c, IntegerArgumentType.getInteger(c, "level")))))))
                .then(Commands.literal("take")
                        .then(Commands.argument("players", EntityArgument.players())
                                .then(hakiArg(true).executes(HakiCommands::take))))
                .then(Commands.literal("energy")
                        .then(Commands.argument("players", EntityArgument.players())
                                .then(Commands.argument("energy", IntegerArgumentType.integer(0, (int) HakiData.MAX_ENERGY))
                                        .executes(HakiCommands::energy))))
                .then(Commands.literal("potential")
                        .then(Commands.argument("players", EntityArgument.players())
                                .then(Commands.literal("on").executes(c -> potential(c, true)))
                                .then(Commands.literal("off").executes(c -> potential(c, false)))))
                .then(Commands.literal("power")
                        .then(Commands.argument("players", EntityArgument.players())
                                .then(Commands.literal("reset").executes(c -> power(c, -1)))
                                .then(Commands.argument("shown", LongArgumentType.longArg(0))
                                        .executes(c -> power(c, PowerLevel.fromShown(LongArgumentType.getLong(c, "shown")))))))
                .then(Commands.literal("dummy")
                        .then(Commands.argument("shown", LongArgumentType.longArg(0))
                                .executes(HakiCommands::dummy)))
                .then(Commands.literal("wake")
                        .then(Commands.argument("players", EntityArgument.players())
                                .executes(HakiCommands::wake)))
                .then(Commands.literal("info")
                        .executes(c -> info(c, c.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(c -> info(c, EntityArgument.getPlayer(c, "player"))))));
    }

    /**
     * The haki argument offers every HakiType id as a suggestion, and "all" only when allowAll is
     * set (take). Suggestions are only hints: any typed word still parses, including "all" under
     * give.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, String> hakiArg(boolean allowAll) {
        // word() accepts any single token; the text is checked later in hakis().
        return Commands.argument("haki", StringArgumentType.word())
                .suggests((c, b) -> {
                    // Built again on each suggestion request. It is copied into an ArrayList
                    // because Stream.toList gives an unmodifiable list and "all" may be appended.
                    List<String> ids = new ArrayList<>(Arrays.stream(HakiType.values()).map(HakiType::id).toList());
                    if (allowAll) ids.add("all");
                    return SharedSuggestionProvider.suggest(ids, b);
                });
    }

    /**
     * Thrown both for an id that byId does not know and for "all" under give.
     */
    private static final SimpleCommandExceptionType BAD_HAKI = new SimpleCommandExceptionType(Component.literal("Unknown haki"));

    /**
     * The 8 blocks are the half-size of the 16-block cube that dummy searches around the source,
     * so dummies in its corners are a little farther away and still found.
     */
    private static final SimpleCommandExceptionType NO_DUMMY = new SimpleCommandExceptionType(
            Component.literal("No test dummy within 8 blocks"));

    /**
     * "all" expands to every HakiType in declaration order. Any other word must match a HakiType
     * id, or the command fails before any player is changed.
     */
    private static List<HakiType> hakis(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        String id = StringArgumentType.getString(c, "haki");
        if (id.equals("all")) return List.of(HakiType.values());
        HakiType type = HakiType.byId(id);
        if (type == null) throw BAD_HAKI.create();
        return List.of(type);
    }

    private static int give(CommandContext<CommandSourceStack> c, int level) throws CommandSyntaxException {
        Collection<ServerPlayer> players = EntityArgument.getPlayers(c, "players");
        List<HakiType> types = hakis(c);
        // give sets one level on one haki, so "all" (more than one type) is turned away here with
        // the same unknown-haki error.
        if (types.size() != 1) throw BAD_HAKI.create();
        HakiType type = types.get(0);
        for (ServerPlayer p : players) {
            // Mastery toward the next level starts again from 0.
            HakiServer.get(p).setLevel(type, level);
            HakiServer.sync(p);
        }
        // The true flag also echoes the message to other operators. The count is of targeted
        // players, not of players whose level changed.
        c.getSource().sendSuccess(() -> Component.literal("Granted ").append(type.displayName())
                .append(" (level " + level + ") to " + players.size() + " player(s)"), true);
        return players.size();
    }

    /**
     * With "all", every haki is set to level 0, which also clears its mastery and its switched-on
     * flag.
     */
    private static int take(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        Collection<ServerPlayer> players = EntityArgument.getPlayers(c, "players");
        List<HakiType> types = hakis(c);
        for (ServerPlayer p : players) {
            HakiData data = HakiServer.get(p);
            // A running Conqueror is ended the usual way first, so its aura goes away on every
            // client.
            if (types.contains(HakiType.CONQUEROR) && data.isActive(HakiType.CONQUEROR)) HakiServer.stopConqueror(p, data);
            // Locking through setLevel drops the active flag for each type. Only Conqueror is
            // stopped through HakiServer first, by the line above.
            for (HakiType type : types) data.setLevel(type, 0);
            HakiServer.sync(p);
        }
        c.getSource().sendSuccess(() -> Component.literal("Took haki from " + players.size() + " player(s)"), true);
        return players.size();
    }

    /**
     * The argument is already limited to 0 to 100. setEnergy clamps again to maxEnergy, so the
     * stored value stays in range either way.
     */
    private static int energy(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        Collection<ServerPlayer> players = EntityArgument.getPlayers(c, "players");
        int energy = IntegerArgumentType.getInteger(c, "energy");
        for (ServerPlayer p : players) {
            HakiServer.get(p).setEnergy(energy);
            HakiServer.sync(p);
        }
        c.getSource().sendSuccess(() -> Component.literal("Set the haki energy of " + players.size()
                + " player(s) to " + energy), true);
        return players.size();
    }

    /**
     * The same flag value is written for every targeted player, whatever each had rolled before.
     */
    private static int potential(CommandContext<CommandSourceStack> c, boolean on) throws CommandSyntaxException {
        Collection<ServerPlayer> players = EntityArgument.getPlayers(c, "players");
        // Setting the potential also marks it rolled, so the login roll never overrides it.
        for (ServerPlayer p : players) HakiServer.get(p).setConquerorPotential(on);
        c.getSource().sendSuccess(() -> Component.literal((on ? "Granted" : "Removed") + " Conqueror potential "
                + (on ? "to " : "from ") + players.size() + " player(s)"), true);
        return players.size();
    }

    /**
     * power is -1 for reset or a converted shown value. setPowerOverride stores it as given, and a
     * negative value means the reading is the sum again.
     */
    private static int power(CommandContext<CommandSourceStack> c, float power) throws CommandSyntaxException {
        Collection<ServerPlayer> players = EntityArgument.getPlayers(c, "players");
        for (ServerPlayer p : players) {
            HakiServer.get(p).setPowerOverride(power);
            // Trained power may have changed, so the health it grants is worked out again.
            PowerLevel.applyHealth(p, false);
        }
        // The message is chosen by sign: -1 gives the reset text, any value of 0 or more is shown
        // back through PowerLevel.shown.
        c.getSource().sendSuccess(() -> Component.literal(power < 0
                ? "Power level of " + players.size() + " player(s) is read from their sources again"
                : "Fixed the power level of " + players.size() + " player(s) at " + PowerLevel.shown(power)), true);
        return players.size();
    }

    /**
     * Looks for living PowerDummy entities in a 16x16x16 box centred on the source position and
     * takes the one with the smallest squared distance. With none, NO_DUMMY ends the command
     * unchanged. It needs a position, not a player, so it also runs from non-player sources.
     */
    private static int dummy(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        CommandSourceStack src = c.getSource();
        Vec3 at = src.getPosition();
        PowerDummy dummy = src.getLevel().getEntitiesOfClass(PowerDummy.class, AABB.ofSize(at, 16, 16, 16), PowerDummy::isAlive)
                .stream().min(Comparator.comparingDouble(d -> d.distanceToSqr(at))).orElseThrow(NO_DUMMY::create);
        // The typed value is converted once and the same power is stored and echoed, so the
        // message shows what the dummy received.
        float power = PowerLevel.fromShown(LongArgumentType.getLong(c, "shown"));
        dummy.setPower(power);
        src.sendSuccess(() -> Component.literal("Test dummy power set to " + PowerLevel.shown(power)), true);
        return 1;
    }

    /**
     * Unconscious.wake is called for each targeted player, and the count reports all of them.
     */
    private static int wake(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        Collection<ServerPlayer> players = EntityArgument.getPlayers(c, "players");
        // Players who are awake are woken too; it changes nothing for them.
        for (ServerPlayer p : players) Unconscious.wake(p);
        c.getSource().sendSuccess(() -> Component.literal("Woke " + players.size() + " player(s)"), true);
        return players.size();
    }

    /**
     * Sends a header, then one line per unlocked haki in declaration order, then energy, training,
     * potential, any running timers and the power reading. Lines use broadcast false, so only the
     * source sees them.
     */
    private static int info(CommandContext<CommandSourceStack> c, ServerPlayer p) {
        HakiData data = HakiServer.get(p);
        CommandSourceStack src = c.getSource();
        src.sendSuccess(() -> Component.literal("Haki of " + p.getName().getString() + ":"), false);
        boolean any = false;
        for (HakiType type : HakiType.values()) {
            // Locked haki are skipped, and "none" is printed below when the loop skipped them all.
            if (!data.has(type)) continue;
            any = true;
            int lvl = data.rawLevel(type);
            // Mastery is truncated toward zero. At MAX_LEVEL the text shows "max" instead.
            String progress = lvl >= HakiType.MAX_LEVEL ? "max" : (int) data.mastery(type) + "/" + HakiType.xpToNext(lvl);
            String on = data.isActive(type) ? ", on" : "";
            src.sendSuccess(() -> Component.literal("  ").append(type.displayName())
                    .append(" level " + lvl + " (mastery " + progress + on + ")"), false);
        }
        if (!any) src.sendSuccess(() -> Component.literal("  none"), false);
        // Both the current and the maximum energy are truncated to whole numbers for display.
        src.sendSuccess(() -> Component.literal("  Energy " + (int) data.energy() + "/" + (int) data.maxEnergy()), false);
        // Training counters are shown while either Observation or Armament is still locked, since
        // they count toward unlocking those two.
        if (!data.has(HakiType.OBSERVATION) || !data.has(HakiType.ARMAMENT)) {
            src.sendSuccess(() -> Component.literal("  Training: observation " + data.observationTraining()
                    + ", armament " + data.armamentTraining()), false);
        }
        src.sendSuccess(() -> Component.literal("  Conqueror potential: " + (data.conquerorPotential() ? "yes" : "no")), false);
        if (data.conquerorCooldown() > 0) {
            // Ticks are turned into whole seconds, rounded up: 21 ticks gives (21+19)/20 = 2s, 20
            // ticks gives 1s. The line appears only while the timer is above 0.
            src.sendSuccess(() -> Component.literal("  Conqueror ready in " + (data.conquerorCooldown() + 19) / 20 + "s"), false);
        }
        if (data.unconscious() > 0) {
            src.sendSuccess(() -> Component.literal("  Knocked out for " + (data.unconscious() + 19) / 20 + "s"), false);
        }
        // Any value of 0 or more is a set override, so a fixed reading of zero is still marked
        // fixed. The number itself comes from PowerLevel.of, not from the stored override.
        String fixed = data.powerOverride() >= 0 ? " (fixed)" : "";
        src.sendSuccess(() -> Component.literal("  Power level " + PowerLevel.shown(PowerLevel.of(p)) + fixed), false);
        return 1;
    }
}
