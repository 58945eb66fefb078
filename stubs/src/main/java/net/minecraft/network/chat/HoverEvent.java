// Stand-in for net.minecraft.network.chat.HoverEvent of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.network.chat;

import java.util.Objects;

/** What hovering over a piece of text shows: an action and its value (e.g. a text). */
public class HoverEvent {
    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    public Action<?> getAction() {
        return action;
    }

    /** The value if this event is of that action, else null. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Action<T> action) {
        return this.action == action ? (T) value : null;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof HoverEvent e && action == e.action && Objects.equals(value, e.value));
    }

    @Override
    public int hashCode() {
        return Objects.hash(action, value);
    }

    @Override
    public String toString() {
        return "HoverEvent{action=" + action + ", value='" + value + "'}";
    }

    /** The kinds of hover event; T is the kind of value each shows. */
    public static class Action<T> {
        public static final Action<Component> SHOW_TEXT = new Action<>("show_text");

        private final String name;

        private Action(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return "<action " + name + ">";
        }
    }
}
