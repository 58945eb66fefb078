/*
 * Turns each synced crew flag into a 32x32 texture that renderers look up by key through get.
 * handle creates and registers a texture on the first valid sync for a key, rewrites and uploads
 * its pixels on every valid sync, and releases it when a sync fails validation; the two maps are
 * kept in step.
 */
package net.cynelix.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.cynelix.profile.CrewServer;
import net.cynelix.profile.JollyRoger;

/**
 * Client cache of decoded crew flags: one DynamicTexture per key, registered
 * under onepiece:flag/<key>, re-uploaded on each sync and released when a
 * sync carries no valid flag.
 */
public final class FlagTextures {

    private static final Map<String, DynamicTexture> TEXTURES = new HashMap<>();
    private static final Map<String, ResourceLocation> LOCATIONS = new HashMap<>();

    private FlagTextures() {
    }

    public static void handle(CrewServer.FlagSync sync) {
        byte[] px = JollyRoger.valid(sync.pixels());
        if (px == null) {
            DynamicTexture old = TEXTURES.remove(sync.key());
            ResourceLocation loc = LOCATIONS.remove(sync.key());
            if (old != null && loc != null) {
                Minecraft.getInstance().getTextureManager().release(loc);
            }
            return;
        }
        DynamicTexture tex = TEXTURES.get(sync.key());
        if (tex == null) {
            tex = new DynamicTexture(32, 32, false);
            TEXTURES.put(sync.key(), tex);
            ResourceLocation loc = ResourceLocation.fromNamespaceAndPath(
                    "onepiece", "flag/" + sync.key().replaceAll("[^a-z0-9_.-]", "_"));
            Minecraft.getInstance().getTextureManager().register(loc, tex);
            LOCATIONS.put(sync.key(), loc);
        }
        NativeImage img = tex.getPixels();
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) {
                int argb = JollyRoger.PALETTE[px[y * 32 + x]];
                // Swaps red and blue while keeping alpha and green, as setPixelRGBA takes ABGR;
                // 0xFF112233 becomes 0xFF332211.
                int abgr = (argb & 0xFF00FF00) | ((argb >> 16) & 0xFF) | ((argb & 0xFF) << 16);
                img.setPixelRGBA(x, y, abgr);
            }
        }
        // Pushes the rewritten pixels to the GPU; without it the texture keeps showing the
        // previous flag.
        tex.upload();
    }

    @Nullable
    public static ResourceLocation get(@Nullable String key) {
        // Null for a missing or empty key, and for keys with no registered texture.
        return key == null || key.isEmpty() ? null : LOCATIONS.get(key);
    }
}
