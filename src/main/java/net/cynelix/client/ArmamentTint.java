package net.cynelix.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * The Armament coat on held items: a buffer wrapper whose vertex colours are pulled toward the
 * coat's black. Only colours written while {@link #coat} is set are tinted, so the procedural
 * weapon models can keep their hilts and fittings bare and coat the blade alone.
 */
final class ArmamentTint {

    /** The coat colour: black with a faint violet cast, like the haki itself. */
    private static final int COAT = 0x18141E;

    /**
     * Whether the vertices being written take the coat. The weapon models set it per part and leave
     * it true when they are done, so an item that never touches it is coated whole.
     */
    static boolean coat = true;

    private ArmamentTint() {
    }

    /**
     * Wraps {@code src} so every buffer it hands out tints toward the coat by {@code strength}
     * (0 leaves the item as it is, 1 is full coat). An empty stack or no strength gets the source
     * back unwrapped.
     */
    static MultiBufferSource forItem(MultiBufferSource src, float strength, ItemStack stack, LivingEntity e) {
        if (stack.isEmpty() || strength <= 0f) return src;
        // Every item starts fully coated; a model that sets the flag per part decides from there.
        coat = true;
        float s = Math.min(1f, strength);
        return type -> new Tinted(src.getBuffer(type), s);
    }

    /**
     * Mixes one colour toward the coat. The coat is scaled by the original brightness, so face
     * shading baked into the vertex colours still reads through the black.
     */
    static int tint(int r, int g, int b, float strength) {
        // Brightness 0..1 from the channel average; white keeps the full coat colour, black stays black.
        float lum = (r + g + b) / (3f * 255f);
        float k = 0.5f + 0.5f * lum;
        int cr = Math.round(((COAT >> 16) & 0xFF) * k), cg = Math.round(((COAT >> 8) & 0xFF) * k),
                cb = Math.round((COAT & 0xFF) * k);
        int nr = Math.round(r + (cr - r) * strength);
        int ng = Math.round(g + (cg - g) * strength);
        int nb = Math.round(b + (cb - b) * strength);
        return (nr << 16) | (ng << 8) | nb;
    }

    /** Passes every element on, changing only the colour while the coat flag is set. */
    private static final class Tinted implements VertexConsumer {
        private final VertexConsumer out;
        private final float strength;

        Tinted(VertexConsumer out, float strength) {
            this.out = out;
            this.strength = strength;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            out.addVertex(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            if (!coat) {
                out.setColor(red, green, blue, alpha);
            } else {
                int c = tint(red, green, blue, strength);
                out.setColor((c >> 16) & 0xFF, (c >> 8) & 0xFF, c & 0xFF, alpha);
            }
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            out.setUv(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            out.setUv1(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            out.setUv2(u, v);
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            out.setNormal(x, y, z);
            return this;
        }
    }
}
