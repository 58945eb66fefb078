// Stand-in for net.minecraft.network.chat.contents.TranslatableContents of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.Objects;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

/**
 * A translation key with its arguments. With no language loaded, its plain text is the key (or the fallback when
 * there is one) followed by the arguments in brackets: "key(arg1, arg2)"; a component argument gives its own text.
 */
public class TranslatableContents implements ComponentContents {
    public static final Object[] NO_ARGS = new Object[0];

    private final String key;
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    public String getFallback() {
        return fallback;
    }

    public Object[] getArgs() {
        return args;
    }

    @Override
    public void visitPlain(Consumer<String> output) {
        output.accept(fallback != null ? fallback : key);
        if (args.length == 0) return;
        output.accept("(");
        for (int i = 0; i < args.length; i++) {
            if (i > 0) output.accept(", ");
            output.accept(args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]));
        }
        output.accept(")");
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof TranslatableContents t && key.equals(t.key)
                && Objects.equals(fallback, t.fallback) && Arrays.equals(args, t.args));
    }

    @Override
    public int hashCode() {
        return 31 * Objects.hash(key, fallback) + Arrays.hashCode(args);
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "'" + (fallback != null ? ", fallback='" + fallback + "'" : "")
                + ", args=" + Arrays.toString(args) + "}";
    }
}
