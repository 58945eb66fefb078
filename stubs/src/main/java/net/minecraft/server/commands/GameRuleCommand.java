// Stand-in for net.minecraft.server.commands.GameRuleCommand of the game (Minecraft 1.21.1): only what the game's players type.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameRules;

/** /gamerule RULE tells a rule's value in this world; /gamerule RULE VALUE sets it. One literal per registered rule. */
public class GameRuleCommand {
    /**
     * Registers /gamerule for permission level 2, adding for each visited rule a literal that
     * reports its value and a value argument that sets it, as the game does.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("gamerule").requires(s -> s.hasPermission(2));
        GameRules.visitGameRuleTypes(new GameRules.GameRuleTypeVisitor() {
            @Override
            public <T extends GameRules.Value<T>> void visit(GameRules.Key<T> key, GameRules.Type<T> type) {
                root.then(Commands.literal(key.getId()).executes(context -> queryRule(context.getSource(), key))
                        .then(type.createArgument("value").executes(context -> setRule(context, key))));
            }
        });
        dispatcher.register(root);
    }

    static <T extends GameRules.Value<T>> int setRule(CommandContext<CommandSourceStack> context, GameRules.Key<T> key) {
        CommandSourceStack source = context.getSource();
        T rule = source.getServer().getGameRules().getRule(key);
        rule.setFromArgument(context, "value");
        source.sendSuccess(() -> Component.translatable("commands.gamerule.set", key.getId(), rule.toString()), true);
        return rule.getCommandResult();
    }

    static <T extends GameRules.Value<T>> int queryRule(CommandSourceStack source, GameRules.Key<T> key) {
        T rule = source.getServer().getGameRules().getRule(key);
        source.sendSuccess(() -> Component.translatable("commands.gamerule.query", key.getId(), rule.toString()), false);
        return rule.getCommandResult();
    }
}
