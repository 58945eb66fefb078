// Stand-in for net.minecraft.commands.arguments.coordinates.Vec3Argument of the game (Minecraft 1.21.1): only what the game's commands use.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

/**
 * Three coordinates, each a number or "~" (the source's own, plus an optional offset). A whole x or z
 * stands for the middle of its block.
 */
public class Vec3Argument implements ArgumentType<Coordinates> {
    public static final SimpleCommandExceptionType ERROR_NOT_COMPLETE =
            new SimpleCommandExceptionType(Component.translatable("argument.pos3d.incomplete"));

    public static Vec3Argument vec3() {
        return new Vec3Argument();
    }

    public static Vec3 getVec3(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).getPosition(context.getSource());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        double[] value = new double[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') throw ERROR_NOT_COMPLETE.createWithContext(reader);
                reader.skip();
            }
            if (!reader.canRead()) throw ERROR_NOT_COMPLETE.createWithContext(reader);
            // Only numbers and ~ are read: the game also takes local ^ coordinates, measured from
            // where the source faces, but here a leading ^ makes readDouble throw for a missing
            // number.
            relative[i] = reader.peek() == '~';
            if (relative[i]) reader.skip();
            if (relative[i] && (!reader.canRead() || reader.peek() == ' ')) continue;
            int start = reader.getCursor();
            value[i] = reader.readDouble();
            if (!relative[i] && i != 1 && !reader.getString().substring(start, reader.getCursor()).contains(".")) value[i] += 0.5;
        }
        return source -> {
            Vec3 at = source.getPosition();
            return new Vec3(relative[0] ? at.x + value[0] : value[0], relative[1] ? at.y + value[1] : value[1],
                    relative[2] ? at.z + value[2] : value[2]);
        };
    }

    @Override
    public Collection<String> getExamples() {
        return List.of("0 0 0", "~ ~ ~", "0.1 -0.5 .9", "~0.5 ~1 ~-5");
    }
}
