// Stand-in for net.minecraft.commands.Commands of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.commands.GameRuleCommand;
import net.minecraft.server.commands.KillCommand;
import net.minecraft.server.commands.SummonCommand;
import org.slf4j.Logger;

/**
 * The server's command tree. performPrefixedCommand runs one typed line for a source; a line that cannot be parsed
 * or run is told to the source as a failure (the error, then up to ten characters before the fault, the rest of the
 * line and "<--[HERE]").
 */
public class Commands {
    private static final Logger LOGGER = LogUtils.getLogger();

    public static final int LEVEL_ALL = 0;
    public static final int LEVEL_MODERATORS = 1;
    public static final int LEVEL_GAMEMASTERS = 2;
    public static final int LEVEL_ADMINS = 3;
    public static final int LEVEL_OWNERS = 4;

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** The game's own commands that the mod's players use. */
    public Commands() {
        GameRuleCommand.register(dispatcher);
        KillCommand.register(dispatcher);
        SummonCommand.register(dispatcher);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs a line as typed in chat (the leading '/' is optional). */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        performCommand(dispatcher.parse(line, source), line);
    }

    public void performCommand(ParseResults<CommandSourceStack> parse, String command) {
        CommandSourceStack source = parse.getContext().getSource();
        try {
            dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getRawMessage().getString()));
            String context = e.getContext();
            if (context != null) {
                // The game also shows the rest of the line after the fault, before the marker.
                int cursor = Math.min(e.getInput().length(), e.getCursor());
                String marked = context.substring(0, context.length() - "<--[HERE]".length())
                        + e.getInput().substring(cursor) + "<--[HERE]";
                source.sendFailure(Component.literal(marked).withStyle(ChatFormatting.GRAY));
            }
        } catch (RuntimeException e) {
            LOGGER.error("Command exception: /{}", command, e);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: "
                    + (e.getMessage() == null ? e.getClass().getName() : e.getMessage())));
        }
    }

    /** Which server kinds a command is registered for. */
    public enum CommandSelection {
        ALL(true, true),
        DEDICATED(false, true),
        INTEGRATED(true, false);

        private final boolean includeIntegrated;
        private final boolean includeDedicated;

        CommandSelection(boolean includeIntegrated, boolean includeDedicated) {
            this.includeIntegrated = includeIntegrated;
            this.includeDedicated = includeDedicated;
        }

        public boolean includesIntegrated() {
            return includeIntegrated;
        }

        public boolean includesDedicated() {
            return includeDedicated;
        }
    }
}
