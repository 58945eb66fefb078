// Stand-in for net.minecraft.server.commands.KillCommand of the game (Minecraft 1.21.1): only what the game's players type.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

/** /kill kills whoever runs it; /kill TARGETS kills those. */
public class KillCommand {
    /**
     * Needs permission level 2; with no target the source's entity, which must exist, is killed,
     * and the reply names the one target or counts several.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("kill").requires(s -> s.hasPermission(2))
                .executes(context -> kill(context.getSource(), List.of(context.getSource().getEntityOrException())))
                .then(Commands.argument("targets", EntityArgument.entities())
                        .executes(context -> kill(context.getSource(), EntityArgument.getEntities(context, "targets")))));
    }

    private static int kill(CommandSourceStack source, Collection<? extends Entity> targets) {
        for (Entity target : targets) target.kill();
        if (targets.size() == 1) {
            source.sendSuccess(() -> Component.translatable("commands.kill.success.single",
                    targets.iterator().next().getDisplayName()), true);
        } else {
            source.sendSuccess(() -> Component.translatable("commands.kill.success.multiple", targets.size()), true);
        }
        return targets.size();
    }
}
