// Stand-in for com.mojang.blaze3d.platform.InputConstants of the game (Minecraft 1.21.1): only what the mod uses.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

/** Key codes (the GLFW values) and the keys they name. */
public class InputConstants {
    public static final int KEY_B = 66;
    public static final int KEY_H = 72;
    public static final int KEY_V = 86;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_ENTER = 257;
    public static final int KEY_SPACE = 32;
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    private InputConstants() {
    }

    public enum Type {
        KEYSYM("key.keyboard"), SCANCODE("scancode"), MOUSE("key.mouse");

        private final String defaultPrefix;
        private final Map<Integer, Key> map = new HashMap<>();

        Type(String defaultPrefix) {
            this.defaultPrefix = defaultPrefix;
        }

        /** One Key instance per code, so keys compare with ==. */
        public Key getOrCreate(int keyCode) {
            // Names here are always the prefix and the raw code, so UNKNOWN is "key.keyboard.-1".
            // The game instead names known keys from its own table (UNKNOWN is
            // "key.keyboard.unknown") and numbers mouse buttons from one.
            return map.computeIfAbsent(keyCode, code -> new Key(defaultPrefix + "." + code, this, code));
        }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
