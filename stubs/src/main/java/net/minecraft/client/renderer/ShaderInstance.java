// Stand-in for net.minecraft.client.renderer.ShaderInstance of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.renderer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

/**
 * A core shader, read from {@code shaders/core/NAME.json} of its namespace with the programs it
 * names: the stand-in keeps its name, format and uniforms (nothing is compiled). A missing or
 * broken file throws, as in the game.
 */
public class ShaderInstance implements AutoCloseable {
    private final String name;
    private final VertexFormat vertexFormat;
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();
    private final AbstractUniform dummyUniform = new AbstractUniform();
    @Nullable
    public final Uniform CHUNK_OFFSET;

    public ShaderInstance(ResourceProvider resourceProvider, ResourceLocation shaderLocation, VertexFormat vertexFormat)
            throws IOException {
        this.name = shaderLocation.toString();
        this.vertexFormat = vertexFormat;
        ResourceLocation file = ResourceLocation.fromNamespaceAndPath(shaderLocation.getNamespace(),
                "shaders/core/" + shaderLocation.getPath() + ".json");
        try (InputStream in = resourceProvider.open(file)) {
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            // The vertex and fragment programs it names are read too; a missing one throws.
            for (String[] program : new String[][] {{"vertex", ".vsh"}, {"fragment", ".fsh"}}) {
                ResourceLocation source = ResourceLocation.parse(json.get(program[0]).getAsString());
                try (InputStream text = resourceProvider.open(source.withPath("shaders/core/" + source.getPath() + program[1]))) {
                    text.readAllBytes();
                }
            }
            JsonArray list = json.has("uniforms") ? json.getAsJsonArray("uniforms") : new JsonArray();
            for (JsonElement e : list) {
                JsonObject u = e.getAsJsonObject();
                String uniform = u.get("name").getAsString();
                uniforms.put(uniform, new Uniform(uniform, u.has("count") ? u.get("count").getAsInt() : 1));
            }
        } catch (RuntimeException e) {
            throw new IOException("Invalid shader " + file, e);
        }
        this.CHUNK_OFFSET = getUniform("ChunkOffset");
    }

    public String getName() {
        return name;
    }

    public VertexFormat getVertexFormat() {
        return vertexFormat;
    }

    @Nullable
    public Uniform getUniform(String name) {
        return uniforms.get(name);
    }

    /** The uniform, or one that ignores what is set on it when the shader has none of that name. */
    public AbstractUniform safeGetUniform(String name) {
        Uniform uniform = getUniform(name);
        return uniform != null ? uniform : dummyUniform;
    }

    @Override
    public void close() {
    }
}
