// Stand-in for net.minecraft.client.renderer.RenderStateShard of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/**
 * One named piece of render state. The game keeps the constants below protected; the mod names them
 * from outside a subclass, so the stand-in makes them public (see the access transformer).
 */
public abstract class RenderStateShard {
    protected final String name;

    public static final ShaderStateShard POSITION_COLOR_SHADER = new ShaderStateShard("position_color");
    public static final TransparencyStateShard TRANSLUCENT_TRANSPARENCY = new TransparencyStateShard("translucent_transparency");
    public static final TransparencyStateShard LIGHTNING_TRANSPARENCY = new TransparencyStateShard("lightning_transparency");
    public static final CullStateShard NO_CULL = new CullStateShard(false);
    public static final WriteMaskStateShard COLOR_WRITE = new WriteMaskStateShard(true, false);
    public static final WriteMaskStateShard COLOR_DEPTH_WRITE = new WriteMaskStateShard(true, true);
    public static final ShaderStateShard RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER =
            new ShaderStateShard("rendertype_entity_translucent_emissive");
    public static final OverlayStateShard OVERLAY = new OverlayStateShard(true);

    protected final Runnable setupState;
    private final Runnable clearState;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    public void setupRenderState() {
        setupState.run();
    }

    public void clearRenderState() {
        clearState.run();
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Unlike the game, whose shader shard sets the active shader when it is set up, this stub
     * ignores the shader argument, names every shader shard "shader_state", and its setup and
     * clear do nothing, as for every shard in this stub.
     */
    public static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(String shader) {
            super("shader_state", () -> { }, () -> { });
        }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name) {
            super(name, () -> { }, () -> { });
        }
    }

    public static class CullStateShard extends RenderStateShard {
        private final boolean cull;

        public CullStateShard(boolean cull) {
            super("cull", () -> { }, () -> { });
            this.cull = cull;
        }

        public boolean enabled() {
            return cull;
        }
    }

    /** A texture bound while drawing, with its blur and mipmap settings. */
    public static class TextureStateShard extends RenderStateShard {
        private final ResourceLocation texture;

        /**
         * The blur and mipmap flags are ignored in this stub, and nothing is bound on setup,
         * unlike the game, which binds the texture with those filter settings.
         */
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super("texture_state", () -> { }, () -> { });
            this.texture = texture;
        }

        public ResourceLocation texture() {
            return texture;
        }
    }

    public static class OverlayStateShard extends RenderStateShard {
        public OverlayStateShard(boolean useOverlay) {
            super("overlay", () -> { }, () -> { });
        }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        private final boolean writeColor;
        private final boolean writeDepth;

        public WriteMaskStateShard(boolean writeColor, boolean writeDepth) {
            super("write_mask_state", () -> { }, () -> { });
            this.writeColor = writeColor;
            this.writeDepth = writeDepth;
        }

        public boolean writesColor() {
            return writeColor;
        }

        public boolean writesDepth() {
            return writeDepth;
        }
    }
}
