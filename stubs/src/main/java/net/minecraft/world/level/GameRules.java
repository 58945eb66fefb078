// Stand-in for net.minecraft.world.level.GameRules of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;

/** A world's game rules: one value per registered rule, each starting at the rule's default. */
public class GameRules {
    /** Every registered rule, in registration order. */
    private static final Map<Key<?>, Type<?>> GAME_RULE_TYPES = new LinkedHashMap<>();

    /**
     * This stub registers only these seventeen rules, where the game registers many more.
     */
    public static final Key<BooleanValue> RULE_DOFIRETICK = register("doFireTick", Category.UPDATES, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_MOBGRIEFING = register("mobGriefing", Category.MOBS, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_KEEPINVENTORY = register("keepInventory", Category.PLAYER, BooleanValue.create(false));
    public static final Key<BooleanValue> RULE_DOMOBSPAWNING = register("doMobSpawning", Category.SPAWNING, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_DOMOBLOOT = register("doMobLoot", Category.DROPS, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_DOBLOCKDROPS = register("doTileDrops", Category.DROPS, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_NATURAL_REGENERATION = register("naturalRegeneration", Category.PLAYER, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_DAYLIGHT = register("doDaylightCycle", Category.UPDATES, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_SHOWDEATHMESSAGES = register("showDeathMessages", Category.CHAT, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_DO_IMMEDIATE_RESPAWN = register("doImmediateRespawn", Category.PLAYER, BooleanValue.create(false));
    public static final Key<BooleanValue> RULE_DROWNING_DAMAGE = register("drowningDamage", Category.PLAYER, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_FALL_DAMAGE = register("fallDamage", Category.PLAYER, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_FIRE_DAMAGE = register("fireDamage", Category.PLAYER, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_WEATHER_CYCLE = register("doWeatherCycle", Category.UPDATES, BooleanValue.create(true));
    public static final Key<IntegerValue> RULE_RANDOMTICKING = register("randomTickSpeed", Category.UPDATES, IntegerValue.create(3));
    public static final Key<IntegerValue> RULE_SPAWN_RADIUS = register("spawnRadius", Category.PLAYER, IntegerValue.create(10));
    public static final Key<BooleanValue> RULE_SENDCOMMANDFEEDBACK = register("sendCommandFeedback", Category.CHAT, BooleanValue.create(true));

    private final Map<Key<?>, Value<?>> rules = new HashMap<>();

    public GameRules() {
        GAME_RULE_TYPES.forEach((key, type) -> rules.put(key, type.createRule()));
    }

    public static <T extends Value<T>> Key<T> register(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name, category);
        if (GAME_RULE_TYPES.put(key, type) != null) {
            throw new IllegalStateException("Duplicate game rule registration for " + name);
        }
        return key;
    }

    /** Hands every registered rule to the visitor (the gamerule command builds its tree this way). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void visitGameRuleTypes(GameRuleTypeVisitor visitor) {
        // Rules are visited in registration order here, because the map above is a LinkedHashMap;
        // the game keeps its rule map sorted by id, so its visitors see rules alphabetically.
        GAME_RULE_TYPES.forEach((key, type) -> visitor.visit((Key) key, (Type) type));
    }

    /** The rule's value in this world; a rule registered after the world was made starts at its default. */
    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) {
        // Unlike the game, which fills its rule map once in the constructor and returns null here
        // for a key it lacks, this stub creates a missing value on first use and throws
        // IllegalArgumentException for a key that was never registered.
        return (T) rules.computeIfAbsent(key, k -> {
            Type<?> type = GAME_RULE_TYPES.get(k);
            if (type == null) throw new IllegalArgumentException("Tried to access invalid game rule " + k);
            return type.createRule();
        });
    }

    public boolean getBoolean(Key<BooleanValue> key) {
        return getRule(key).get();
    }

    public int getInt(Key<IntegerValue> key) {
        return getRule(key).get();
    }

    public enum Category {
        PLAYER,
        MOBS,
        SPAWNING,
        DROPS,
        UPDATES,
        CHAT,
        MISC
    }

    /** A rule's name and category. Keys are equal when their names are. */
    public static final class Key<T extends Value<T>> {
        private final String id;
        private final Category category;

        public Key(String id, Category category) {
            this.id = id;
            this.category = category;
        }

        public String getId() {
            return id;
        }

        public Category getCategory() {
            return category;
        }

        public String getDescriptionId() {
            return "gamerule." + id;
        }

        @Override
        public boolean equals(Object o) {
            return this == o || o instanceof Key<?> k && k.id.equals(id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public interface GameRuleTypeVisitor {
        <T extends Value<T>> void visit(Key<T> key, Type<T> type);
    }

    /** How to make a rule's value, how a command types it, and what to call when it changes. */
    public static class Type<T extends Value<T>> {
        private final Supplier<ArgumentType<?>> argument;
        private final Function<Type<T>, T> constructor;
        final BiConsumer<MinecraftServer, T> callback;

        Type(Supplier<ArgumentType<?>> argument, Function<Type<T>, T> constructor, BiConsumer<MinecraftServer, T> callback) {
            this.argument = argument;
            this.constructor = constructor;
            this.callback = callback;
        }

        public RequiredArgumentBuilder<CommandSourceStack, ?> createArgument(String name) {
            return Commands.argument(name, argument.get());
        }

        public T createRule() {
            return constructor.apply(this);
        }
    }

    public abstract static class Value<T extends Value<T>> {
        protected final Type<T> type;

        public Value(Type<T> type) {
            this.type = type;
        }

        protected abstract T getSelf();

        /** Sets the value the command typed, then tells the server it changed. */
        public void setFromArgument(CommandContext<CommandSourceStack> context, String name) {
            updateFromArgument(context, name);
            onChanged(context.getSource().getServer());
        }

        protected abstract void updateFromArgument(CommandContext<CommandSourceStack> context, String name);

        /** What the gamerule command returns for this value. */
        public abstract int getCommandResult();

        public abstract String serialize();

        /** Sets the value from its text form, as the gamerule command does. */
        protected abstract void deserialize(String value);

        protected void onChanged(MinecraftServer server) {
            if (server != null) type.callback.accept(server, getSelf());
        }

        @Override
        public String toString() {
            return serialize();
        }
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        public BooleanValue(Type<BooleanValue> type, boolean value) {
            super(type);
            this.value = value;
        }

        public static Type<BooleanValue> create(boolean value, BiConsumer<MinecraftServer, BooleanValue> callback) {
            return new Type<>(BoolArgumentType::bool, type -> new BooleanValue(type, value), callback);
        }

        public static Type<BooleanValue> create(boolean value) {
            return create(value, (server, v) -> {
            });
        }

        public boolean get() {
            return value;
        }

        public void set(boolean value, MinecraftServer server) {
            this.value = value;
            onChanged(server);
        }

        @Override
        protected BooleanValue getSelf() {
            return this;
        }

        @Override
        protected void updateFromArgument(CommandContext<CommandSourceStack> context, String name) {
            value = BoolArgumentType.getBool(context, name);
        }

        @Override
        public int getCommandResult() {
            return value ? 1 : 0;
        }

        @Override
        public String serialize() {
            return Boolean.toString(value);
        }

        @Override
        protected void deserialize(String value) {
            this.value = Boolean.parseBoolean(value);
        }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        public IntegerValue(Type<IntegerValue> type, int value) {
            super(type);
            this.value = value;
        }

        public static Type<IntegerValue> create(int value, BiConsumer<MinecraftServer, IntegerValue> callback) {
            return new Type<>(IntegerArgumentType::integer, type -> new IntegerValue(type, value), callback);
        }

        public static Type<IntegerValue> create(int value) {
            return create(value, (server, v) -> {
            });
        }

        public int get() {
            return value;
        }

        public void set(int value, MinecraftServer server) {
            this.value = value;
            onChanged(server);
        }

        @Override
        protected IntegerValue getSelf() {
            return this;
        }

        @Override
        protected void updateFromArgument(CommandContext<CommandSourceStack> context, String name) {
            value = IntegerArgumentType.getInteger(context, name);
        }

        @Override
        public int getCommandResult() {
            return value;
        }

        @Override
        public String serialize() {
            return Integer.toString(value);
        }

        @Override
        protected void deserialize(String value) {
            try {
                // Text that is not an integer leaves the old value in place here, whereas the game
                // logs a warning and sets the value to 0; empty text also gives 0 in the game.
                this.value = Integer.parseInt(value);
            } catch (NumberFormatException ignored) {
            }
        }
    }
}
