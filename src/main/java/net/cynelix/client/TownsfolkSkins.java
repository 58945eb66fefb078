/*
 * Builds a skin texture for each townsfolk look by stacking named layer images, and makes
 * hair-back textures recoloured to a tint. get takes the ordered list from layers, then draw loads
 * each image through layer, tints it and blends it onto a cleared 64x64 canvas before the result
 * is registered as a dynamic texture. Layer images and finished textures sit in static maps that
 * are never cleared, so each look code and each style-tint pair is built once per run.
 */
package net.cynelix.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.cynelix.OnePiece;
import net.cynelix.entity.TownsfolkLook;

/**
 * Builds townsfolk skins by painting tinted layers onto a blank 64x64 canvas, and caches the
 * texture made for each look.
 */
public final class TownsfolkSkins {

    /**
     * Maps a look code to its registered texture. A look that failed maps to the default player
     * skin, so it is not retried.
     */
    private static final Map<String, ResourceLocation> MADE = new HashMap<>();
    /**
     * Source images by layer name, filled lazily by layer.
     */
    private static final Map<String, NativeImage> LAYERS = new HashMap<>();

    private static final ResourceLocation FALLBACK =
            ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");

    private TownsfolkSkins() {}

    public static ResourceLocation get(TownsfolkLook look) {
        String code = look.code();
        ResourceLocation made = MADE.get(code);
        if (made != null) return made;

        NativeImage img = null;
        try {
            // Every pixel is set to 0, fully transparent, so the first layer blends onto nothing.
            img = new NativeImage(64, 64, true);
            for (int y = 0; y < 64; y++)
                for (int x = 0; x < 64; x++) img.setPixelRGBA(x, y, 0);

            for (Layer l : layers(look)) draw(img, l);

            // The suffix is the map size, which grows with each new code, so two codes with the
            // same hash still get distinct names, e.g. hash 1a2b as the third entry gives
            // "townsfolk/1a2b_2".
            made = ResourceLocation.fromNamespaceAndPath("onepiece",
                    "townsfolk/" + Integer.toHexString(code.hashCode()) + "_" + MADE.size());
            Minecraft.getInstance().getTextureManager().register(made, new DynamicTexture(img));
        } catch (RuntimeException e) {
            OnePiece.LOGGER.warn("Couldn't make a townsfolk skin for {}", code, e);
            if (img != null) img.close();
            made = FALLBACK;
        }

        MADE.put(code, made);
        return made;
    }

    // Tinted hair backs, keyed by style and tint; a missing layer is cached as null.
    private static final Map<String, ResourceLocation> HAIR_BACKS = new HashMap<>();

    /** The back of a hairstyle, recoloured to the given tint, or null if that layer is missing. */
    public static ResourceLocation hairBack(String style, int tint) {
        String key = style + "_" + Integer.toHexString(tint);
        // containsKey rather than a null check, because a missing layer is stored as null and must
        // count as cached.
        if (HAIR_BACKS.containsKey(key)) return HAIR_BACKS.get(key);

        ResourceLocation made = null;
        NativeImage src = layer("hairback_" + style);
        if (src != null) {
            NativeImage img = new NativeImage(src.getWidth(), src.getHeight(), true);
            // The tint's top byte is ignored, and the source alpha is kept unchanged.
            int tr = (tint >> 16) & 0xFF, tg = (tint >> 8) & 0xFF, tb = tint & 0xFF;
            for (int y = 0; y < src.getHeight(); y++) for (int x = 0; x < src.getWidth(); x++) {
                int s = src.getPixelRGBA(x, y);
                // Each channel is scaled by the tint, e.g. source 200 with tint 128 gives
                // 200*128/255 = 100.
                int r = (s & 0xFF) * tr / 255;
                int g = ((s >> 8) & 0xFF) * tg / 255;
                int b = ((s >> 16) & 0xFF) * tb / 255;
                img.setPixelRGBA(x, y, (s & 0xFF000000) | (b << 16) | (g << 8) | r);
            }
            made = ResourceLocation.fromNamespaceAndPath("onepiece", "townsfolk/hairback_" + key);
            Minecraft.getInstance().getTextureManager().register(made, new DynamicTexture(img));
        }
        HAIR_BACKS.put(key, made);
        return made;
    }

    /**
     * A layer image name and the tint to multiply it by.
     */
    private record Layer(String name, int tint) {}

    /** The layers for one look, bottom to top. */
    private static List<Layer> layers(TownsfolkLook k) {
        List<Layer> out = new ArrayList<>();
        // One hair colour is shared by brows, beard and hair.
        int hair = TownsfolkLook.HAIR[k.hairColor()];

        out.add(new Layer("skin", TownsfolkLook.SKIN[k.skin()]));
        // 0xFFFFFFFF is a negative int, so draw leaves these layers in their own colours.
        if (k.freckles()) out.add(new Layer("freckles", 0xFFFFFFFF));
        out.add(new Layer("eyes_" + k.eyes(), 0xFFFFFFFF));
        out.add(new Layer("iris_" + k.eyes(), k.eyeTint()));
        // Skin tones from 5 up use the second mouth.
        out.add(new Layer("mouth_" + (k.skin() >= 5 ? 1 : 0), 0xFFFFFFFF));
        out.add(new Layer("brows_" + k.brows(), hair));
        if (k.beard() > 0) out.add(new Layer("beard_" + TownsfolkLook.BEARDS[k.beard()], hair));

        // Full-length tops cover the legs, so no bottoms are drawn under them.
        if (!TownsfolkLook.fullLength(k.top()))
            out.add(new Layer("bottom_" + TownsfolkLook.BOTTOMS[k.bottom()],
                    TownsfolkLook.CLOTH[k.bottomColor()]));
        if (k.shoes() > 0) out.add(new Layer("shoes_" + TownsfolkLook.SHOES[k.shoes()], 0xFFFFFFFF));

        // Some tops have an untinted detail layer, drawn either under or over the tinted top.
        String top = "top_" + TownsfolkLook.TOPS[k.top()];
        int topTint = TownsfolkLook.CLOTH[k.topColor()];
        boolean detail = TownsfolkLook.TOP_DETAIL[k.top()];
        boolean under = TownsfolkLook.DETAIL_UNDER[k.top()];
        if (detail && under) out.add(new Layer(top + "_d", 0xFFFFFFFF));
        out.add(new Layer(top, topTint));
        if (detail && !under) out.add(new Layer(top + "_d", 0xFFFFFFFF));

        if (k.hair() > 0) out.add(new Layer("hair_" + TownsfolkLook.HAIRS[k.hair()], hair));

        // Accessory 3 is glasses: an untinted lens layer under a frame tinted with its own colour.
        if (k.accessory() == 3) {
            out.add(new Layer("acc_glasses_lens", 0xFFFFFFFF));
            out.add(new Layer("acc_glasses", k.frameTint()));
        } else if (k.accessory() > 0) {
            out.add(new Layer("acc_" + TownsfolkLook.ACCESSORIES[k.accessory()],
                    TownsfolkLook.ACC_TINTED[k.accessory()] ? k.accTint() : 0xFFFFFFFF));
        }
        return out;
    }

    /**
     * Loads the image from the mod's townsfolk texture folder. Any failure logs and returns null,
     * and computeIfAbsent stores no null, so a missing layer is looked up again on the next call.
     */
    private static NativeImage layer(String name) {
        return LAYERS.computeIfAbsent(name, n -> {
            ResourceLocation loc = ResourceLocation.fromNamespaceAndPath("onepiece",
                    "textures/entity/townsfolk/" + n + ".png");
            try (InputStream in = Minecraft.getInstance().getResourceManager()
                    .getResourceOrThrow(loc).open()) {
                return NativeImage.read(in);
            } catch (Exception e) {
                OnePiece.LOGGER.warn("Missing townsfolk layer {}", loc);
                return null;
            }
        });
    }

    /** Tint the layer (a negative tint leaves it as is) and paint it over what's built so far, honouring its transparency. */
    private static void draw(NativeImage img, Layer l) {
        NativeImage src = layer(l.name);
        if (src == null) return;
        // A negative tint means full strength on every channel. Any tint whose top byte is 0x80 or
        // more is negative.
        int tr = l.tint < 0 ? 255 : (l.tint >> 16) & 0xFF;
        int tg = l.tint < 0 ? 255 : (l.tint >> 8) & 0xFF;
        int tb = l.tint < 0 ? 255 : l.tint & 0xFF;

        // The loops are fixed at 64x64, so each source image must be at least that size.
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) {
            int s = src.getPixelRGBA(x, y);
            int sa = (s >>> 24) & 0xFF;
            // Fully transparent source pixels leave the canvas untouched.
            if (sa == 0) continue;

            int sr = (s & 0xFF) * tr / 255;
            int sg = ((s >> 8) & 0xFF) * tg / 255;
            int sb = ((s >> 16) & 0xFF) * tb / 255;

            int d = img.getPixelRGBA(x, y);
            int da = (d >>> 24) & 0xFF;
            int dr = d & 0xFF, dg = (d >> 8) & 0xFF, db = (d >> 16) & 0xFF;

            // Source-over blending, e.g. alpha 128 over 255 gives 128+255*127/255 = 255, and red
            // 200 over 100 gives (200*128+100*127)/255 = 150.
            int oa = sa + da * (255 - sa) / 255;
            int or = (sr * sa + dr * (255 - sa)) / 255;
            int og = (sg * sa + dg * (255 - sa)) / 255;
            int ob = (sb * sa + db * (255 - sa)) / 255;
            // Packed back with red in the low byte and blue in bits 16 to 23, the same layout the
            // channels were read from.
            img.setPixelRGBA(x, y, (oa << 24) | (ob << 16) | (og << 8) | or);
        }
    }
}
