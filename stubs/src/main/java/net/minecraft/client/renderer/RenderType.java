// Stand-in for net.minecraft.client.renderer.RenderType of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * A named way of drawing: vertex format, primitive mode and state. The factories hand out one
 * instance per name and texture, as the game memoises them, so a type can key a map of buffers.
 * {@link #create} is not public in the game; the stand-in opens it (see the access transformer).
 */
public class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> CACHE = new HashMap<>();

    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final boolean affectsCrumbling;
    private final boolean sortOnUpload;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.affectsCrumbling = affectsCrumbling;
        this.sortOnUpload = sortOnUpload;
    }

    /**
     * In this stub the composite state is ignored and each call gives a new type with do-nothing
     * setup and clear, unlike the game, where the type's setup and clear run every shard of the
     * state.
     */
    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                    boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> { }, () -> { });
    }

    /**
     * Every cached type here is quads with a 1536-byte buffer and affects crumbling, unlike the
     * game, where mode, buffer size and the crumbling flag differ by type.
     */
    private static RenderType cached(String name, VertexFormat format, boolean sortOnUpload) {
        return CACHE.computeIfAbsent(name, n -> new RenderType(n, format, VertexFormat.Mode.QUADS, 1536, true,
                sortOnUpload, () -> { }, () -> { }));
    }

    public static RenderType entitySolid(ResourceLocation texture) {
        return cached("entity_solid[" + texture + "]", DefaultVertexFormat.NEW_ENTITY, false);
    }

    public static RenderType entityCutout(ResourceLocation texture) {
        return cached("entity_cutout[" + texture + "]", DefaultVertexFormat.NEW_ENTITY, false);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return cached("entity_cutout_no_cull[" + texture + "]", DefaultVertexFormat.NEW_ENTITY, false);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return cached("entity_translucent[" + texture + "]", DefaultVertexFormat.NEW_ENTITY, true);
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture) {
        return cached("entity_translucent_emissive[" + texture + "]", DefaultVertexFormat.NEW_ENTITY, true);
    }

    public static RenderType energySwirl(ResourceLocation texture, float u, float v) {
        return cached("energy_swirl[" + texture + "," + u + "," + v + "]", DefaultVertexFormat.NEW_ENTITY, false);
    }

    public static RenderType lightning() {
        return cached("lightning", DefaultVertexFormat.POSITION_COLOR, false);
    }

    /**
     * In this stub lines are quads of position and colour, unlike the game, which draws them in
     * line mode with a normal in each vertex.
     */
    public static RenderType lines() {
        return cached("lines", DefaultVertexFormat.POSITION_COLOR, false);
    }

    public static RenderType solid() {
        return cached("solid", DefaultVertexFormat.BLOCK, false);
    }

    public static RenderType cutoutMipped() {
        return cached("cutout_mipped", DefaultVertexFormat.BLOCK, false);
    }

    public static RenderType cutout() {
        return cached("cutout", DefaultVertexFormat.BLOCK, false);
    }

    public static RenderType translucent() {
        return cached("translucent", DefaultVertexFormat.BLOCK, true);
    }

    /** The block layers a chunk is drawn in, in drawing order. */
    public static List<RenderType> chunkBufferLayers() {
        // The game's list also ends with the tripwire layer, which this stub leaves out.
        return List.of(solid(), cutoutMipped(), cutout(), translucent());
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    public int bufferSize() {
        return bufferSize;
    }

    public boolean affectsCrumbling() {
        return affectsCrumbling;
    }

    public boolean sortOnUpload() {
        return sortOnUpload;
    }

    public static final class CompositeState {
        final RenderStateShard shader, transparency, cull, writeMask;
        RenderStateShard texture, overlay;
        final boolean outline;

        CompositeState(RenderStateShard shader, RenderStateShard transparency, RenderStateShard cull,
                       RenderStateShard writeMask, boolean outline) {
            this.shader = shader;
            this.transparency = transparency;
            this.cull = cull;
            this.writeMask = writeMask;
            this.outline = outline;
        }

        public static CompositeStateBuilder builder() {
            return new CompositeStateBuilder();
        }

        public static class CompositeStateBuilder {
            private RenderStateShard shader, transparency, cull, writeMask;
            private RenderStateShard texture, overlay;

            CompositeStateBuilder() {
            }

            public CompositeStateBuilder setShaderState(RenderStateShard.ShaderStateShard state) {
                shader = state;
                return this;
            }

            public CompositeStateBuilder setTransparencyState(RenderStateShard.TransparencyStateShard state) {
                transparency = state;
                return this;
            }

            public CompositeStateBuilder setCullState(RenderStateShard.CullStateShard state) {
                cull = state;
                return this;
            }

            public CompositeStateBuilder setTextureState(RenderStateShard.TextureStateShard state) {
                texture = state;
                return this;
            }

            public CompositeStateBuilder setOverlayState(RenderStateShard.OverlayStateShard state) {
                overlay = state;
                return this;
            }

            public CompositeStateBuilder setWriteMaskState(RenderStateShard.WriteMaskStateShard state) {
                writeMask = state;
                return this;
            }

            /**
             * Shards never set stay null here, unlike the game's builder, which fills each unset
             * shard with its default.
             */
            public CompositeState createCompositeState(boolean outline) {
                CompositeState state = new CompositeState(shader, transparency, cull, writeMask, outline);
                state.texture = texture;
                state.overlay = overlay;
                return state;
            }
        }
    }
}
