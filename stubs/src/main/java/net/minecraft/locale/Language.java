// Stand-in for net.minecraft.locale.Language of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.MinecraftServer;

/**
 * The texts of the translation keys. The default one is English: every assets/NS/lang/en_us.json on the
 * classpath, read once on first use.
 */
public abstract class Language {
    public static final String DEFAULT = "en_us";

    private static Language instance;

    public static synchronized Language getInstance() {
        if (instance == null) instance = loadDefault();
        return instance;
    }

    public abstract String getOrDefault(String key, String fallback);

    public abstract boolean has(String key);

    private static Language loadDefault() {
        Map<String, String> texts = new HashMap<>();
        MinecraftServer.forEachJson("assets", "lang", (id, json) -> {
            if (!id.getPath().equals(DEFAULT)) return;
            for (Map.Entry<String, JsonElement> e : json.entrySet()) texts.put(e.getKey(), e.getValue().getAsString());
        });
        return new Language() {
            @Override
            public String getOrDefault(String key, String fallback) {
                return texts.getOrDefault(key, fallback);
            }

            @Override
            public boolean has(String key) {
                return texts.containsKey(key);
            }
        };
    }
}
