// Stand-in for net.minecraft.commands.CommandSource of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/** Who is told the outcome of a command (a player, the server console, nobody). */
public interface CommandSource {
    CommandSource NULL = new CommandSource() {
        @Override
        public void sendSystemMessage(Component message) {
        }

        @Override
        public boolean acceptsSuccess() {
            return false;
        }

        @Override
        public boolean acceptsFailure() {
            return false;
        }

        @Override
        public boolean shouldInformAdmins() {
            return false;
        }
    };

    void sendSystemMessage(Component message);

    default boolean acceptsSuccess() {
        return true;
    }

    default boolean acceptsFailure() {
        return true;
    }

    default boolean shouldInformAdmins() {
        return true;
    }

    default boolean alwaysAccepts() {
        return false;
    }
}
