// Stand-in for net.minecraft.commands.arguments.EntityArgument of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * A player target typed as a name or as @s, @a, @p or @r; player() takes exactly one, players() one or more;
 * entities() also takes @e (every entity) and a non-player @s. Using @-selectors needs permission level 2.
 */
public class EntityArgument implements ArgumentType<EntitySelector> {
    /**
     * All these messages are English literals in this stub, where the game uses translatable
     * components.
     */
    public static final SimpleCommandExceptionType ERROR_NOT_SINGLE_PLAYER = new SimpleCommandExceptionType(
            Component.literal("Only one player is allowed, but the provided selector allows more than one"));
    public static final SimpleCommandExceptionType ERROR_ONLY_PLAYERS_ALLOWED = new SimpleCommandExceptionType(
            Component.literal("Only players may be affected by this command, but the provided selector includes entities"));
    public static final SimpleCommandExceptionType NO_PLAYERS_FOUND =
            new SimpleCommandExceptionType(Component.literal("No player was found"));
    public static final SimpleCommandExceptionType NO_ENTITIES_FOUND =
            new SimpleCommandExceptionType(Component.literal("No entity was found"));
    public static final SimpleCommandExceptionType ERROR_SELECTORS_NOT_ALLOWED =
            new SimpleCommandExceptionType(Component.literal("Selector not allowed"));
    public static final SimpleCommandExceptionType ERROR_MISSING_SELECTOR_TYPE =
            new SimpleCommandExceptionType(Component.literal("Missing selector type"));
    public static final DynamicCommandExceptionType ERROR_UNKNOWN_SELECTOR_TYPE =
            new DynamicCommandExceptionType(type -> Component.literal("Unknown selector type '" + type + "'"));
    public static final SimpleCommandExceptionType ERROR_SELECTOR_ARGUMENTS =
            new SimpleCommandExceptionType(Component.literal("Selector arguments are not supported"));
    public static final SimpleCommandExceptionType ERROR_INVALID_NAME =
            new SimpleCommandExceptionType(Component.literal("Invalid name or UUID"));

    private static final List<String> SELECTORS = List.of("@a", "@p", "@r", "@s");

    private final boolean single;
    private final boolean playersOnly;

    protected EntityArgument(boolean single, boolean playersOnly) {
        this.single = single;
        this.playersOnly = playersOnly;
    }

    public static EntityArgument player() {
        return new EntityArgument(true, true);
    }

    public static EntityArgument players() {
        return new EntityArgument(false, true);
    }

    public static EntityArgument entities() {
        return new EntityArgument(false, false);
    }

    /** The entities named; fails when there are none. */
    public static Collection<? extends Entity> getEntities(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        List<? extends Entity> entities = context.getArgument(name, EntitySelector.class).findEntities(context.getSource());
        if (entities.isEmpty()) throw NO_ENTITIES_FOUND.create();
        return entities;
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    /** The players named; fails when there are none. */
    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        List<ServerPlayer> players = context.getArgument(name, EntitySelector.class).findPlayers(context.getSource());
        if (players.isEmpty()) throw NO_PLAYERS_FOUND.create();
        return players;
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        EntitySelector selector;
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (!reader.canRead()) throw ERROR_MISSING_SELECTOR_TYPE.createWithContext(reader);
            char type = reader.read();
            EntitySelector.Kind kind = switch (type) {
                case 's' -> EntitySelector.Kind.SELF;
                case 'a' -> EntitySelector.Kind.ALL_PLAYERS;
                case 'p' -> EntitySelector.Kind.NEAREST_PLAYER;
                case 'r' -> EntitySelector.Kind.RANDOM_PLAYER;
                case 'e' -> {
                    if (!playersOnly) yield EntitySelector.Kind.ALL_ENTITIES;
                    reader.setCursor(start);
                    throw ERROR_ONLY_PLAYERS_ALLOWED.createWithContext(reader);
                }
                default -> {
                    reader.setCursor(reader.getCursor() - 1);
                    throw ERROR_UNKNOWN_SELECTOR_TYPE.createWithContext(reader, "@" + type);
                }
            };
            // The game parses bracketed selector arguments such as filters and limits; this stub
            // rejects any '[' right after the selector type.
            if (reader.canRead() && reader.peek() == '[') throw ERROR_SELECTOR_ARGUMENTS.createWithContext(reader);
            selector = new EntitySelector(kind, null);
        } else {
            while (reader.canRead() && reader.peek() != ' ') reader.skip();
            // Unlike the game, which also accepts a UUID here, this stub treats the token only as
            // a name, so a full UUID fails the 16-character limit.
            String name = reader.getString().substring(start, reader.getCursor());
            if (name.isEmpty() || name.length() > 16) {
                reader.setCursor(start);
                throw ERROR_INVALID_NAME.createWithContext(reader);
            }
            selector = new EntitySelector(EntitySelector.Kind.NAME, name);
        }
        if (single && selector.getMaxResults() > 1) {
            reader.setCursor(start);
            throw ERROR_NOT_SINGLE_PLAYER.createWithContext(reader);
        }
        return selector;
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        // The game offers selectors only to sources allowed to use them; this stub always offers
        // them, and never suggests @e, even for entities().
        List<String> candidates = new ArrayList<>(single ? List.of("@p", "@r", "@s") : SELECTORS);
        if (context.getSource() instanceof SharedSuggestionProvider source) candidates.addAll(source.getOnlinePlayerNames());
        return SharedSuggestionProvider.suggest(candidates, builder);
    }

    @Override
    public Collection<String> getExamples() {
        return List.of("Player", "@p", "@a");
    }
}
