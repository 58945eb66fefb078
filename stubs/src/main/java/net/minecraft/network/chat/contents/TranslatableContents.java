// Stand-in for net.minecraft.network.chat.contents.TranslatableContents of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

/**
 * A translation key with its arguments. Its plain text is the language's text for the key, each %s taking the next
 * argument and each %n$s the n-th (%% is a %); a key the language lacks gives the key (or the fallback when there
 * is one) followed by the arguments in brackets: "key(arg1, arg2)". A component argument gives its own text.
 */
public class TranslatableContents implements ComponentContents {
    public static final Object[] NO_ARGS = new Object[0];
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([s%])");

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
        Language language = Language.getInstance();
        if (language.has(key)) {
            String template = language.getOrDefault(key, key);
            Matcher m = FORMAT.matcher(template);
            int at = 0;
            int next = 0;
            while (m.find()) {
                output.accept(template.substring(at, m.start()));
                at = m.end();
                int i = m.group(2).equals("%") ? -1 : m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                output.accept(i < 0 ? "%" : i < args.length ? text(args[i]) : m.group());
            }
            output.accept(template.substring(at));
            return;
        }
        output.accept(fallback != null ? fallback : key);
        if (args.length == 0) return;
        output.accept("(");
        for (int i = 0; i < args.length; i++) {
            if (i > 0) output.accept(", ");
            output.accept(text(args[i]));
        }
        output.accept(")");
    }

    private static String text(Object arg) {
        return arg instanceof Component c ? c.getString() : String.valueOf(arg);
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
