// Stand-in for net.minecraft.network.chat.ClickEvent of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.network.chat;

import java.util.Objects;

/** What clicking a piece of text does: an action and its value (e.g. a command to run). */
public class ClickEvent {
    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    public Action getAction() {
        return action;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof ClickEvent e && action == e.action && Objects.equals(value, e.value));
    }

    @Override
    public int hashCode() {
        return Objects.hash(action, value);
    }

    @Override
    public String toString() {
        return "ClickEvent{action=" + action + ", value='" + value + "'}";
    }

    public enum Action {
        OPEN_URL,
        OPEN_FILE,
        RUN_COMMAND,
        SUGGEST_COMMAND,
        CHANGE_PAGE,
        COPY_TO_CLIPBOARD
    }
}
