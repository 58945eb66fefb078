// Stand-in for net.minecraft.network.chat.ComponentSerialization of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.network.chat;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

/**
 * How components are saved: a plain string is a literal; a map holds "text" or "translate" (with "with" for the
 * arguments and an optional "fallback"), the style ("color", "bold", "italic", "underlined", "strikethrough",
 * "obfuscated", "insertion") and the siblings under "extra".
 */
public class ComponentSerialization {
    public static final Codec<Component> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(Component input, DynamicOps<T> ops, T prefix) {
            return ops.mergeToPrimitive(prefix, ops.empty()).flatMap(ignored -> encodeComponent(input, ops));
        }

        @Override
        public <T> DataResult<Pair<Component, T>> decode(DynamicOps<T> ops, T input) {
            return decodeComponent(ops, input).map(c -> Pair.of(c, ops.empty()));
        }

        @Override
        public String toString() {
            return "Component";
        }
    };

    /** Sent as the tag CODEC makes of it. */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = StreamCodec.of(
            (buf, component) -> buf.writeNbt(CODEC.encodeStart(NbtOps.INSTANCE, component).getOrThrow()),
            buf -> CODEC.parse(NbtOps.INSTANCE, buf.readNbt()).getOrThrow());

    private ComponentSerialization() {
    }

    private static <T> DataResult<T> encodeComponent(Component component, DynamicOps<T> ops) {
        RecordBuilder<T> map = ops.mapBuilder();
        ComponentContents contents = component.getContents();
        if (contents instanceof TranslatableContents t) {
            map.add("translate", ops.createString(t.getKey()));
            if (t.getFallback() != null) map.add("fallback", ops.createString(t.getFallback()));
            if (t.getArgs().length > 0) {
                List<T> args = new ArrayList<>();
                for (Object arg : t.getArgs()) {
                    DataResult<T> encoded = encodeArgument(arg, ops);
                    if (encoded.isError()) return encoded;
                    args.add(encoded.result().orElseThrow());
                }
                map.add("with", ops.createList(args.stream()));
            }
        } else {
            StringBuilder text = new StringBuilder();
            contents.visitPlain(text::append);
            map.add("text", ops.createString(text.toString()));
        }
        Style style = component.getStyle();
        // Click events, hover events and font are never written in this stub, and each flag is
        // written only when true, so an explicit false is lost; the game writes those fields and
        // keeps false as false.
        if (style.getColor() != null) map.add("color", ops.createString(style.getColor().serialize()));
        if (style.isBold()) map.add("bold", ops.createBoolean(true));
        if (style.isItalic()) map.add("italic", ops.createBoolean(true));
        if (style.isUnderlined()) map.add("underlined", ops.createBoolean(true));
        if (style.isStrikethrough()) map.add("strikethrough", ops.createBoolean(true));
        if (style.isObfuscated()) map.add("obfuscated", ops.createBoolean(true));
        if (style.getInsertion() != null) map.add("insertion", ops.createString(style.getInsertion()));
        if (!component.getSiblings().isEmpty()) {
            List<T> extra = new ArrayList<>();
            for (Component sibling : component.getSiblings()) {
                DataResult<T> encoded = encodeComponent(sibling, ops);
                if (encoded.isError()) return encoded;
                extra.add(encoded.result().orElseThrow());
            }
            map.add("extra", ops.createList(extra.stream()));
        }
        return map.build(ops.empty());
    }

    private static <T> DataResult<T> encodeArgument(Object arg, DynamicOps<T> ops) {
        if (arg instanceof Component c) return encodeComponent(c, ops);
        if (arg instanceof Boolean b) return DataResult.success(ops.createBoolean(b));
        if (arg instanceof Integer || arg instanceof Long || arg instanceof Short || arg instanceof Byte) {
            return DataResult.success(ops.createLong(((Number) arg).longValue()));
        }
        if (arg instanceof Number n) return DataResult.success(ops.createDouble(n.doubleValue()));
        return DataResult.success(ops.createString(String.valueOf(arg)));
    }

    private static <T> DataResult<Component> decodeComponent(DynamicOps<T> ops, T input) {
        Optional<String> plain = ops.getStringValue(input).result();
        if (plain.isPresent()) return DataResult.success(Component.literal(plain.get()));
        // A value that is neither a string nor a map fails here; the game also accepts a non-empty
        // list, decoding its first entry as the component and appending the rest as siblings.
        return ops.getMap(input).flatMap(map -> decodeMap(ops, map));
    }

    private static <T> DataResult<Component> decodeMap(DynamicOps<T> ops, MapLike<T> map) {
        MutableComponent component;
        T translate = map.get("translate");
        if (translate != null) {
            Optional<String> key = ops.getStringValue(translate).result();
            if (key.isEmpty()) return DataResult.error(() -> "Translation key is not a string: " + translate);
            T fallbackTag = map.get("fallback");
            String fallback = fallbackTag == null ? null : ops.getStringValue(fallbackTag).result().orElse(null);
            List<Object> args = new ArrayList<>();
            T with = map.get("with");
            if (with != null) {
                Optional<Stream<T>> list = ops.getStream(with).result();
                if (list.isEmpty()) return DataResult.error(() -> "Translation arguments are not a list: " + with);
                for (T arg : (Iterable<T>) list.get()::iterator) {
                    Optional<String> s = ops.getStringValue(arg).result();
                    Optional<Number> n = ops.getNumberValue(arg).result();
                    if (s.isPresent()) {
                        args.add(s.get());
                    } else if (n.isPresent()) {
                        args.add(n.get());
                    } else {
                        DataResult<Component> c = decodeComponent(ops, arg);
                        if (c.isError()) return c;
                        args.add(c.result().orElseThrow());
                    }
                }
            }
            component = MutableComponent.create(new TranslatableContents(key.get(), fallback, args.toArray()));
        } else {
            T text = map.get("text");
            // Only literal and translated contents can be read back in this stub; the game also
            // accepts other content kinds, such as keybind, score, selector and nbt contents.
            if (text == null) return DataResult.error(() -> "A component needs \"text\" or \"translate\": " + map);
            Optional<String> s = ops.getStringValue(text).result();
            if (s.isEmpty()) return DataResult.error(() -> "Text is not a string: " + text);
            component = MutableComponent.create(PlainTextContents.create(s.get()));
        }
        Style style = Style.EMPTY;
        T color = map.get("color");
        if (color != null) {
            Optional<TextColor> c = ops.getStringValue(color).result().flatMap(n -> TextColor.parseColor(n).result());
            if (c.isPresent()) style = style.withColor(c.get());
        }
        // A flag stored as false leaves the field unset (inherit) in this stub, whereas the game
        // keeps the explicit false, which then overrides a parent's true.
        if (flag(ops, map, "bold")) style = style.withBold(true);
        if (flag(ops, map, "italic")) style = style.withItalic(true);
        if (flag(ops, map, "underlined")) style = style.withUnderlined(true);
        if (flag(ops, map, "strikethrough")) style = style.withStrikethrough(true);
        if (flag(ops, map, "obfuscated")) style = style.withObfuscated(true);
        T insertion = map.get("insertion");
        if (insertion != null) style = style.withInsertion(ops.getStringValue(insertion).result().orElse(null));
        component.setStyle(style);
        T extra = map.get("extra");
        if (extra != null) {
            Optional<Stream<T>> list = ops.getStream(extra).result();
            if (list.isEmpty()) return DataResult.error(() -> "Extra is not a list: " + extra);
            for (T sibling : (Iterable<T>) list.get()::iterator) {
                DataResult<Component> c = decodeComponent(ops, sibling);
                if (c.isError()) return c;
                component.append(c.result().orElseThrow());
            }
        }
        return DataResult.success(component);
    }

    private static <T> boolean flag(DynamicOps<T> ops, MapLike<T> map, String key) {
        T value = map.get(key);
        return value != null && ops.getBooleanValue(value).result().orElse(false);
    }
}
