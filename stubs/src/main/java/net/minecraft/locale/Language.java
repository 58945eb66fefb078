// Stand-in for net.minecraft.locale.Language of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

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
        try {
            Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URI uri = roots.nextElement().toURI();
                Path assets;
                if ("jar".equals(uri.getScheme())) {
                    FileSystem fs;
                    try {
                        fs = FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException e) {
                        fs = FileSystems.getFileSystem(uri);
                    }
                    assets = fs.getPath("/assets");
                } else {
                    assets = Path.of(uri);
                }
                List<Path> namespaces;
                try (Stream<Path> list = Files.list(assets)) {
                    namespaces = list.sorted().toList();
                }
                for (Path ns : namespaces) {
                    Path file = ns.resolve("lang/" + DEFAULT + ".json");
                    if (!Files.isRegularFile(file)) continue;
                    try (Reader in = Files.newBufferedReader(file)) {
                        for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(in).getAsJsonObject().entrySet()) {
                            texts.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not read the language files", e);
        }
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
