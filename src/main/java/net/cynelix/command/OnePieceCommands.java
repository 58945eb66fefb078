/*
 * Registers a permission-level-2 "/onepiece" command tree and a standalone "/deck" shortcut with
 * Brigadier, and routes each literal to a private static handler here. Most handlers get a
 * landmark from a per-level layout object (DawnIsland, ShellsTown, RedLineLayout) or from the
 * Grand Line dimension, load the target chunk, work out a standing height, dismount the sending
 * player and teleport them. The rest lay a plank deck, sample terrain, respawn Laboon or force the
 * form of nearby Choppers. Failure paths return 0, usually after a failure message; success
 * returns 1, a count or a percentage.
 */
package net.cynelix.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.cynelix.OnePiece;
import net.cynelix.RedLineEvents;
import net.cynelix.entity.ChopperEntity;
import net.cynelix.entity.ChopperForm;
import net.cynelix.entity.LaboonEntity;
import net.cynelix.entity.ModEntities;
import net.cynelix.worldgen.DawnIsland;
import net.cynelix.worldgen.MissLoveDuck;
import net.cynelix.worldgen.RedLineLayout;
import net.cynelix.worldgen.ShellsTown;
import net.cynelix.worldgen.ShellsTownBuilds;

/** Admin utilities for poking at the world. */
public final class OnePieceCommands {
    /** How far into the canal the teleport lands, in blocks. */
    private static final int CANAL_MOUTH_DISTANCE = 25;

    /** How many 6000-block cells to search around the player for the nearest wall. */
    private static final int REDLINE_SEARCH_CELLS = 4;

    /**
     * Holds only static handlers, so it is never instantiated.
     */
    private OnePieceCommands() {
    }

    /**
     * Must be given the server's dispatcher; both roots require permission level 2. "survey"
     * without a radius uses 1024, and the argument is bounded to 128..8192. Bare "dawn" passes
     * "foosha", which lands in the default branch of dawn's switch.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("onepiece")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("survey")
                        .executes(ctx -> survey(ctx, 1024))
                        .then(Commands.argument("radius", IntegerArgumentType.integer(128, 8192))
                                .executes(ctx -> survey(ctx, IntegerArgumentType.getInteger(ctx, "radius")))))
                .then(Commands.literal("redline")
                        .executes(OnePieceCommands::redline))
                .then(Commands.literal("laboon")
                        .executes(OnePieceCommands::laboon))
                .then(Commands.literal("dawn")
                        .executes(ctx -> dawn(ctx, "foosha"))
                        .then(Commands.literal("dadan").executes(ctx -> dawn(ctx, "dadan")))
                        .then(Commands.literal("treehouse").executes(ctx -> dawn(ctx, "treehouse")))
                        .then(Commands.literal("terminal").executes(ctx -> dawn(ctx, "terminal")))
                        .then(Commands.literal("gate").executes(ctx -> dawn(ctx, "gate")))
                        .then(Commands.literal("kingdom").executes(ctx -> dawn(ctx, "kingdom")))
                        .then(Commands.literal("palace").executes(ctx -> dawn(ctx, "palace"))))
                .then(Commands.literal("alvidaship")
                        .executes(ctx -> alvidaShip(ctx, false))
                        .then(Commands.literal("build").executes(ctx -> alvidaShip(ctx, true)))
                        .then(Commands.literal("clearold").executes(ctx -> {
                            // Outside a level that has a Dawn Island, this returns 0 without
                            // sending any message.
                            DawnIsland island = DawnIsland.forLevel(ctx.getSource().getLevel());
                            if (island == null) return 0;
                            int n = MissLoveDuck.clearOldCopy(ctx.getSource().getLevel(), island);
                            // The true flag also broadcasts the result to other operators, as the
                            // build and Laboon messages do.
                            ctx.getSource().sendSuccess(() -> Component.literal(
                                    "Cleared the old test copy of the Miss Love Duck off Foosha ("
                                            + n + " blocks)"), true);
                            return 1;
                        })))
                .then(Commands.literal("shellstown")
                        .executes(ctx -> shellsTown(ctx, false))
                        .then(Commands.literal("build").executes(ctx -> shellsTown(ctx, true))))
                .then(Commands.literal("twincapes").executes(OnePieceCommands::twinCapes))
                .then(Commands.literal("deck").executes(OnePieceCommands::deck))
                .then(Commands.literal("chopper")
                        .then(Commands.literal("form")
                                .then(Commands.argument("form", StringArgumentType.word())
                                        .suggests((c, b) -> SharedSuggestionProvider.suggest(chopperForms(), b))
                                        .executes(OnePieceCommands::chopperForm)))));
        // A second root runs the same deck handler, so "/deck" and "/onepiece deck" behave
        // identically.
        dispatcher.register(Commands.literal("deck")
                .requires(source -> source.hasPermission(2))
                .executes(OnePieceCommands::deck));
    }

    /**
     * Lays a 5×9 oak-planks deck under the player, over air, replaceable blocks
     * or water, lengthwise along where they look.
     */
    private static int deck(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Throws when the sender is not a player, for example the console; Brigadier reports that
        // as a command error.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ServerLevel level = player.serverLevel();
        // The deck runs 9 blocks along the facing and 5 blocks across it, with across taken
        // clockwise from along.
        Direction along = player.getDirection();
        Direction across = along.getClockWise();
        // Takes the block layer under the feet; the small epsilon absorbs float noise. At y=64.0,
        // ceil(63.9999)-1 gives 63. At y=64.00005 it still gives 63, where 64 would result without
        // the epsilon. At y=64.3 (swimming) it gives 64, and the player is lifted below.
        BlockPos centre = BlockPos.containing(
                player.getX(), Math.ceil(player.getY() - 0.0001) - 1, player.getZ());
        BlockState plank = Blocks.OAK_PLANKS.defaultBlockState();
        int placed = 0;
        // l from -4 to 4 and w from -2 to 2 centre the 9 x 5 grid on the column under the player.
        for (int l = -4; l <= 4; l++) {
            for (int w = -2; w <= 2; w++) {
                BlockPos p = centre.relative(along, l).relative(across, w);
                BlockState there = level.getBlockState(p);
                // Solid blocks are left as they are, so fewer than 45 planks may be placed.
                // Waterlogged blocks count as water and are overwritten too.
                if (there.isAir() || there.canBeReplaced()
                        || there.getFluidState().is(FluidTags.WATER)) {
                    level.setBlockAndUpdate(p, plank);
                    placed++;
                }
            }
        }
        // When the feet are below the deck's top face, for example while swimming, the player is
        // raised onto it; X and Z are unchanged.
        if (player.getY() < centre.getY() + 1) {
            player.teleportTo(player.getX(), centre.getY() + 1, player.getZ());
        }
        // Effectively-final copy, so the message lambda can capture the count.
        int count = placed;
        ctx.getSource().sendSuccess(() -> Component.literal(
                "Laid a 5 x 9 deck (" + count + " planks)."), false);
        // The command result is the number of planks placed, which is 0 when nothing under the
        // player could be replaced.
        return placed;
    }

    /** Drops Laboon into the Grand Line at Twin Capes, facing the Red Line. */
    private static int laboon(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        // Null when the Grand Line dimension is not registered on this server.
        ServerLevel grandLine = source.getServer().getLevel(RedLineEvents.GRAND_LINE);
        if (grandLine == null) {
            source.sendFailure(Component.literal("The Grand Line dimension is missing."));
            return 0;
        }
        // Load Laboon's home chunk before replacing him.
        int cx = (int) Math.floor(-25.0) >> 4;
        int cz = (int) Math.floor(130.0) >> 4;
        grandLine.getChunk(cx, cz);
        // Every Laboon currently loaded in the Grand Line is discarded, so the fresh one below is
        // the only loaded copy.
        for (LaboonEntity old : grandLine.getEntities(
                ModEntities.LABOON.get(), e -> true)) {
            old.discard();
        }
        // create can return null, in which case the command ends with 0 and no message.
        LaboonEntity laboon = ModEntities.LABOON.get().create(grandLine);
        if (laboon == null) {
            return 0;
        }
        // Positioned before it is added to the level, so it first appears already at home.
        laboon.moveToHome();
        grandLine.addFreshEntity(laboon);
        source.sendSuccess(() -> Component.literal(String.format(
                "Laboon is at Twin Capes (%.0f, %.0f, %.0f), facing the Red Line.",
                -25.0, LaboonEntity.HOME_Y, 130.0)), true);
        return 1;
    }

    /**
     * Samples heightmaps on a grid sweep to estimate the land fraction, and
     * prints the biome the sender is standing in.
     */
    private static int survey(CommandContext<CommandSourceStack> ctx, int radius) {
        CommandSourceStack source = ctx.getSource();
        ServerLevel level = source.getLevel();
        // Heights come from the generator's noise prediction, not from loaded chunks, so the sweep
        // works over ungenerated terrain.
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        RandomState randomState = level.getChunkSource().randomState();
        BlockPos center = BlockPos.containing(source.getPosition());
        int seaLevel = generator.getSeaLevel();

        // Roughly 48 samples per side, never closer than 16 blocks. Radius 1024 gives step 21 and
        // 98 x 98 = 9604 samples; radius 128 gives step 16 and 17 x 17 = 289 samples.
        int step = Math.max(16, radius / 48);
        int total = 0;
        int land = 0;
        for (int x = -radius; x <= radius; x += step) {
            for (int z = -radius; z <= radius; z += step) {
                int h = generator.getBaseHeight(center.getX() + x, center.getZ() + z,
                        Heightmap.Types.OCEAN_FLOOR_WG, level, randomState);
                total++;
                // The ocean-floor heightmap ignores water, so a column counts as land only when
                // its solid surface stands above sea level.
                if (h > seaLevel) {
                    land++;
                }
            }
        }

        // A biome without a registry key is shown as "?".
        String biome = level.getBiome(center).unwrapKey()
                .map(k -> k.location().toString())
                .orElse("?");
        // total is at least 1, because each loop starts at -radius and runs at least once, so this
        // never divides by zero.
        double pct = 100.0 * land / total;
        String message = String.format(
                "Survey %d blocks around you (%d samples): %.1f%% land, %.1f%% ocean."
                        + " Biome here: %s", radius, total, pct, 100.0 - pct, biome);
        source.sendSuccess(() -> Component.literal(message), false);
        OnePiece.LOGGER.info("{}", message);
        // The land percentage, rounded to 0..100, is the command result, so it can be read with
        // execute store.
        return (int) Math.round(pct);
    }

    /**
     * Suggestion list for the form argument: each form id, plus "random", which chopperForm treats
     * as a release.
     */
    private static List<String> chopperForms() {
        List<String> out = new ArrayList<>();
        for (ChopperForm f : ChopperForm.values()) {
            out.add(f.id);
        }
        out.add("random");
        return out;
    }

    /** Forces (or releases) the form of every Chopper within 32 blocks. */
    private static int chopperForm(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        String name = StringArgumentType.getString(ctx, "form");
        ChopperForm form = null;
        for (ChopperForm f : ChopperForm.values()) {
            if (f.id.equals(name)) form = f;
        }
        // A null form is allowed only for "random", where it means releasing each Chopper back to
        // changing forms on its own.
        if (form == null && !name.equals("random")) {
            source.sendFailure(Component.literal("Unknown form: " + name));
            return 0;
        }
        // The sender's one-block box grown by 32 on every side, a 65-block cube around them.
        net.minecraft.world.phys.AABB area = new net.minecraft.world.phys.AABB(
                net.minecraft.core.BlockPos.containing(source.getPosition())).inflate(32);
        java.util.List<ChopperEntity> found = source.getLevel()
                .getEntitiesOfClass(ChopperEntity.class, area);
        // Forms are applied before the empty check, so the failure message appears only when no
        // Chopper was found.
        for (ChopperEntity c : found) {
            if (form == null) c.releaseForm();
            else c.forceForm(form);
        }
        if (found.isEmpty()) {
            source.sendFailure(Component.literal("No Chopper within 32 blocks."));
            return 0;
        }
        ChopperForm shown = form;
        source.sendSuccess(() -> shown == null
                ? Component.literal("Chopper changes forms on his own again.")
                : Component.literal("Chopper holds ").append(shown.displayName())
                        .append(" (/onepiece chopper form random to release)."),
                false);
        // Returns how many Choppers were changed.
        return found.size();
    }

    /** Drops the player in Twin Capes, in front of the lighthouse. */
    private static int twinCapes(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        CommandSourceStack source = ctx.getSource();
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel grandLine = source.getServer().getLevel(RedLineEvents.GRAND_LINE);
        if (grandLine == null) {
            source.sendFailure(Component.literal("The Grand Line dimension is missing."));
            return 0;
        }
        // Fixed spot facing the lighthouse, placed on the topmost solid block.
        int x = -97;
        int z = 3;
        // Loads the chunk holding (-97, 3), chunk (-7, 0), so the heightmap read next reflects
        // generated terrain.
        grandLine.getChunk(x >> 4, z >> 4);
        // The heightmap gives the first free Y above the topmost non-leaf block that blocks
        // motion; +0.1 keeps the feet just clear of it.
        int y = grandLine.getHeight(
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                x, z);
        // The player is dismounted first so they arrive without a vehicle.
        player.stopRiding();
        // The empty set makes every coordinate absolute; yaw -90 faces +X.
        player.teleportTo(grandLine, x + 0.5, y + 0.1, z + 0.5, java.util.Set.of(), -90f, 0f);
        source.sendSuccess(() -> Component.literal(
                "Welcome to Twin Capes. Crocus's lighthouse is in front of you."), false);
        return 1;
    }

    /** Sets the player aboard the Miss Love Duck, optionally building it first. */
    private static int alvidaShip(CommandContext<CommandSourceStack> ctx, boolean build)
            throws CommandSyntaxException {
        CommandSourceStack source = ctx.getSource();
        ServerPlayer player = source.getPlayerOrException();
        DawnIsland dawn = DawnIsland.forLevel(source.getLevel());
        if (dawn == null) {
            source.sendFailure(Component.literal(
                    "The Miss Love Duck only exists in the overworld of a One Piece world."));
            return 0;
        }
        // Building happens before the teleport, so the player lands on the newly placed deck.
        if (build) {
            int n = MissLoveDuck.buildNow(source.getLevel(), dawn);
            source.sendSuccess(() -> Component.literal("Built the Miss Love Duck ("
                    + n + " blocks) with Koby in her hold"), true);
        }
        net.minecraft.core.BlockPos o = MissLoveDuck.origin(dawn);
        // On the deck, offset from the ship's origin.
        player.stopRiding();
        // The deck's planks sit 6 blocks up, so the player stands at 7, 4 blocks along +Z from the
        // origin. Yaw 180 faces -Z.
        player.teleportTo(source.getLevel(), o.getX() + 0.5, o.getY() + 7,
                o.getZ() + 4.5, java.util.Set.of(), 180f, 0f);
        // Reports the ship's origin X and Z so the player can find it again.
        source.sendSuccess(() -> Component.literal(
                "Aboard the Miss Love Duck, Alvida's ship (" + o.getX() + ", "
                + o.getZ() + "). Koby is down in the hold: take the ladder"
                + " down the main mast."), false);
        return 1;
    }

    /**
     * Teleports the player onto Shells Town's main street, after building the island and town
     * first when build is true.
     */
    private static int shellsTown(CommandContext<CommandSourceStack> ctx, boolean build)
            throws CommandSyntaxException {
        CommandSourceStack source = ctx.getSource();
        ServerPlayer player = source.getPlayerOrException();
        ShellsTown shells = ShellsTown.forLevel(source.getLevel());
        if (shells == null) {
            source.sendFailure(Component.literal(
                    "Shells Town only exists in the overworld of a One Piece world."));
            return 0;
        }
        if (build) {
            int n = ShellsTownBuilds.buildNow(source.getLevel(), shells);
            source.sendSuccess(() -> Component.literal("Built Shells Town's island ("
                    + n + " blocks of land) and the town"), true);
        }
        // On the main street, never below sea level.
        BlockPos at = shells.at(40, 65, 176);
        // Loads the target chunk so the heightmap read that follows is valid.
        source.getLevel().getChunk(at.getX() >> 4, at.getZ() >> 4);
        // Clamped to one above sea level. With a surface height of 58 and a sea level of 63, the
        // player is placed at 64 rather than underwater.
        int y = Math.max(source.getLevel().getHeight(
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                at.getX(), at.getZ()), source.getLevel().getSeaLevel() + 1);
        player.stopRiding();
        player.teleportTo(source.getLevel(), at.getX() + 0.5, y + 0.1,
                at.getZ() + 0.5, java.util.Set.of(), 180f, 0f);
        source.sendSuccess(() -> Component.literal("Shells Town (" + at.getX() + ", "
                + at.getZ() + "): the Marine 153rd Branch is up the main street."), false);
        return 1;
    }

    /** Teleports the sender to one of Dawn Island's landmarks. */
    private static int dawn(CommandContext<CommandSourceStack> ctx, String where)
            throws CommandSyntaxException {
        CommandSourceStack source = ctx.getSource();
        ServerPlayer player = source.getPlayerOrException();
        DawnIsland dawn = DawnIsland.forLevel(source.getLevel());
        if (dawn == null) {
            source.sendFailure(Component.literal(
                    "Dawn Island only exists in the overworld of a One Piece world."));
            return 0;
        }
        int lx;
        int lz;
        float yaw;
        String name;
        // Any value not listed, including "foosha", goes to the default Foosha Village spot. Yaw
        // 180 faces -Z, 90 faces -X and -90 faces +X. The gate spot is 18 blocks before GATE_X and
        // the kingdom spot 24 blocks past it.
        switch (where) {
            case "dadan" -> { lx = -113; lz = -122; yaw = 180; name = "Dadan's hideout on Mt. Colubo"; }
            case "treehouse" -> { lx = 72; lz = -136; yaw = 180; name = "the treehouse on Mt. Colubo"; }
            case "terminal" -> { lx = 92; lz = 22; yaw = 90; name = "the Gray Terminal"; }
            case "gate" -> { lx = DawnIsland.GATE_X - 18; lz = 28; yaw = 90; name = "the great gate of the Goa Kingdom"; }
            case "kingdom" -> { lx = DawnIsland.GATE_X + 24; lz = 28; yaw = 90; name = "the Goa Kingdom"; }
            case "palace" -> { lx = 470; lz = -67; yaw = 180; name = "the Royal Palace of the Goa Kingdom"; }
            default -> { lx = -227; lz = 41; yaw = -90; name = "Foosha Village"; }
        }
        player.stopRiding();
        // The X and Z offsets go through dawn.at, and the height is one above whatever groundY
        // returns for that column.
        BlockPos to = dawn.at(lx, dawn.groundY(lx, lz) + 1, lz);
        player.teleportTo(source.getLevel(), to.getX() + 0.5, to.getY() + 0.1,
                to.getZ() + 0.5, java.util.Set.of(), yaw, 0f);
        source.sendSuccess(() -> Component.literal("Welcome to " + name + ", Dawn Island (island centre "
                + dawn.cx + ", " + dawn.cz + ")"), false);
        return 1;
    }

    /** Teleports the sender into the canal entrance of the nearest Red Line. */
    private static int redline(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        CommandSourceStack source = ctx.getSource();
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        RedLineLayout layout = RedLineLayout.forLevel(level);
        if (layout == null) {
            source.sendFailure(Component.literal(
                    "Red Lines only exist in the overworld of a One Piece world."));
            return 0;
        }

        // floorDiv keeps negative coordinates in the right cell: x=-1 maps to cell -1, where plain
        // division would give 0 and merge two cells.
        int cellX = Math.floorDiv(player.getBlockX(), 6000);
        int cellZ = Math.floorDiv(player.getBlockZ(), 6000);
        RedLineLayout.Wall best = null;
        double bestDist = Double.MAX_VALUE;
        // Scans a 9 x 9 block of 6000-block cells centred on the player's cell, reaching at least
        // 24000 blocks each way.
        for (int dx = -REDLINE_SEARCH_CELLS; dx <= REDLINE_SEARCH_CELLS; dx++) {
            for (int dz = -REDLINE_SEARCH_CELLS; dz <= REDLINE_SEARCH_CELLS; dz++) {
                // A null result means the cell holds no wall, and the cell is skipped.
                RedLineLayout.Wall wall = layout.wallInCell(cellX + dx, cellZ + dz);
                if (wall == null) {
                    continue;
                }
                // Horizontal distance to the wall's centre. The strict comparison keeps the first
                // wall found when two are equally close.
                double dist = Math.hypot(wall.cx() - player.getX(), wall.cz() - player.getZ());
                if (dist < bestDist) {
                    bestDist = dist;
                    best = wall;
                }
            }
        }
        if (best == null) {
            source.sendFailure(Component.literal("No Red Line found nearby."));
            return 0;
        }

        RedLineLayout.Segment entry = RedLineLayout.ENTRY;
        // A point 25 blocks along the entry segment from its start, placed on the segment's v0
        // line.
        int u = entry.u0() + CANAL_MOUTH_DISTANCE;
        double x = best.worldX(entry.v0(), u) + 0.5;
        double z = best.worldZ(entry.v0(), u) + 0.5;
        // A fixed height of 63 is used, with no terrain lookup at the canal.
        double y = 63.0;
        // The player faces along the entry segment's flow direction, which leads into the canal.
        float yaw = best.flow(entry).toYRot();

        player.stopRiding();
        player.teleportTo(level, x, y, z, Set.of(), yaw, 0f);
        // Effectively-final copies for the message lambda.
        RedLineLayout.Wall found = best;
        double distance = bestDist;
        source.sendSuccess(() -> Component.literal(String.format(
                "Red Line centred at %d, %d (%.0f blocks away). The canal entrance is straight ahead.",
                found.cx(), found.cz(), distance)), false);
        return 1;
    }
}
