// Stand-in for com.mojang.blaze3d.systems.RenderSystem of the game (Minecraft 1.21.1): only what the mod uses.
package com.mojang.blaze3d.systems;

/** Render state switches; there is no window here, so they change nothing. */
public class RenderSystem {
    private RenderSystem() {
    }

    @javax.annotation.Nullable
    private static Thread renderThread;
    private static final org.joml.Matrix4f MODEL_VIEW = new org.joml.Matrix4f();
    private static final org.joml.Matrix4f PROJECTION = new org.joml.Matrix4f();
    @javax.annotation.Nullable
    private static net.minecraft.client.renderer.ShaderInstance shader;
    private static final int[] SHADER_TEXTURES = new int[12];

    /** Makes the calling thread the render thread (the client does this as it starts). */
    public static void initRenderThread() {
        if (renderThread == null) renderThread = Thread.currentThread();
    }

    public static boolean isOnRenderThread() {
        return Thread.currentThread() == renderThread;
    }

    public static void bindTexture(int texture) {
        com.mojang.blaze3d.platform.GlStateManager._bindTexture(texture);
    }

    public static org.joml.Matrix4f getModelViewMatrix() {
        return MODEL_VIEW;
    }

    public static org.joml.Matrix4f getProjectionMatrix() {
        return PROJECTION;
    }

    /** The shader set by the last render state, or null when none is. */
    @javax.annotation.Nullable
    public static net.minecraft.client.renderer.ShaderInstance getShader() {
        return shader;
    }

    public static void setShader(java.util.function.Supplier<net.minecraft.client.renderer.ShaderInstance> supplier) {
        shader = supplier.get();
    }

    /** Binds a texture, through the texture manager, to a sampler slot of the next draws. */
    public static void setShaderTexture(int slot, net.minecraft.resources.ResourceLocation texture) {
        SHADER_TEXTURES[slot] = net.minecraft.client.Minecraft.getInstance().getTextureManager().getTexture(texture).getId();
    }

    /** The id of the texture bound to a sampler slot (0 when none is). */
    public static int getShaderTexture(int slot) {
        return SHADER_TEXTURES[slot];
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }
}
