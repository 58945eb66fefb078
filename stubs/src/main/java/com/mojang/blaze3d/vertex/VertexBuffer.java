// Stand-in for com.mojang.blaze3d.vertex.VertexBuffer of Mojang's library: only what the mod uses.
package com.mojang.blaze3d.vertex;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;

/**
 * Vertices kept on the GPU for drawing again and again. There is no GPU here: upload keeps the
 * mesh's draw state (format, counts) and drawing does nothing.
 */
public class VertexBuffer implements AutoCloseable {
    @Nullable
    private static VertexBuffer bound;

    private final Usage usage;
    @Nullable
    private MeshData.DrawState drawState;
    private boolean closed;

    public VertexBuffer(Usage usage) {
        this.usage = usage;
    }

    /** Takes the mesh's vertices and closes it. */
    public void upload(MeshData meshData) {
        if (closed) throw new IllegalStateException("Buffer is closed");
        try (meshData) {
            this.drawState = meshData.drawState();
        }
    }

    public void bind() {
        bound = this;
    }

    public static void unbind() {
        bound = null;
    }

    public void drawWithShader(Matrix4f modelViewMatrix, Matrix4f projectionMatrix, ShaderInstance shader) {
    }

    @Nullable
    public VertexFormat getFormat() {
        return drawState == null ? null : drawState.format();
    }

    public boolean isInvalid() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
        drawState = null;
        if (bound == this) bound = null;
    }

    public enum Usage {
        STATIC,
        DYNAMIC
    }
}
