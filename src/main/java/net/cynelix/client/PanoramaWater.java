package net.cynelix.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import net.minecraft.Util;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.cynelix.OnePiece;

import org.jetbrains.annotations.Nullable;

/**
 * Animated water on the title screen panorama: a shader for the vanilla panorama faces, with a
 * water mask texture per face.
 */
public final class PanoramaWater {

    /**
     * The vanilla panorama faces share this path prefix and differ only in the rest of the file
     * name.
     */
    private static final String PANORAMA = "textures/gui/title/background/panorama_";

    @Nullable
    private static ShaderInstance shader;

    private PanoramaWater() {
    }

    /** Loads the water shader; a failure leaves the panorama still instead of crashing. */
    public static void register(IEventBus modEventBus) {
        modEventBus.addListener((RegisterShadersEvent event) -> {
            try {
                // The shader is stored only through the callback. A failure on reload nulls it
                // rather than keeping the old instance.
                event.registerShader(new ShaderInstance(event.getResourceProvider(),
                        ResourceLocation.fromNamespaceAndPath("onepiece", "panorama_water"),
                        DefaultVertexFormat.POSITION_TEX_COLOR), s -> shader = s);
            } catch (Exception e) {
                OnePiece.LOGGER.warn("Title screen water shader failed to load; the sea will stay still", e);
                shader = null;
            }
        });
    }

    /**
     * The shader, with its time uniform updated, for a panorama face; {@code null} if the shader
     * did not load or the texture is not a panorama face.
     */
    @Nullable
    public static ShaderInstance shaderFor(ResourceLocation face) {
        if (shader == null || !isPanorama(face)) {
            return null;
        }
        // Seconds, wrapped every hour so the float keeps its precision.
        shader.safeGetUniform("WaterTime").set((Util.getMillis() % 3_600_000L) / 1000f);
        return shader;
    }

    /** Whether the texture is one of the vanilla title panorama faces. */
    public static boolean isPanorama(ResourceLocation face) {
        // The namespace check keeps textures from other namespaces under the same path from
        // getting the water shader.
        return face.getNamespace().equals("minecraft") && face.getPath().startsWith(PANORAMA);
    }

    /** The water mask texture matching a panorama face. */
    public static ResourceLocation maskFor(ResourceLocation face) {
        // Only valid for paths accepted by isPanorama. The face suffix is kept, so panorama_3.png
        // maps to panorama_water_3.png.
        String n = face.getPath().substring(PANORAMA.length());
        return ResourceLocation.fromNamespaceAndPath("onepiece", "textures/gui/title/panorama_water_" + n);
    }
}
