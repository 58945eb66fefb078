// Stand-in for com.mojang.blaze3d.vertex.MeshData of the game (Minecraft 1.21.1): only what the mod uses.
package com.mojang.blaze3d.vertex;

/** A finished batch of vertices, described by its format, mode and count. */
public class MeshData implements AutoCloseable {
    private final DrawState drawState;

    public MeshData(DrawState drawState) {
        this.drawState = drawState;
    }

    public DrawState drawState() {
        return drawState;
    }

    @Override
    public void close() {
    }

    public record DrawState(VertexFormat format, int vertexCount, int indexCount, VertexFormat.Mode mode) {
    }
}
