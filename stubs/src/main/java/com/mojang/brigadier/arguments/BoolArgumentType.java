// Stand-in for com.mojang.brigadier.arguments.BoolArgumentType of Mojang's brigadier library: only what the game's commands use.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.List;

/** true or false. */
public class BoolArgumentType implements ArgumentType<Boolean> {
    private BoolArgumentType() {
    }

    public static BoolArgumentType bool() {
        return new BoolArgumentType();
    }

    public static boolean getBool(CommandContext<?> context, String name) {
        return context.getArgument(name, Boolean.class);
    }

    /**
     * Gives no suggestions, since listSuggestions is not overridden; brigadier's BoolArgumentType
     * offers whichever of true and false matches the typed prefix.
     */
    @Override
    public Boolean parse(StringReader reader) throws CommandSyntaxException {
        return reader.readBoolean();
    }

    @Override
    public Collection<String> getExamples() {
        return List.of("true", "false");
    }
}
