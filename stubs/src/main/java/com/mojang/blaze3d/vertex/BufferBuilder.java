// Stand-in for com.mojang.blaze3d.vertex.BufferBuilder of the game (Minecraft 1.21.1): only what the mod uses.
package com.mojang.blaze3d.vertex;

import javax.annotation.Nullable;

/** Collects vertices for one draw. Nothing is drawn; the stand-in counts the vertices it was given. */
public class BufferBuilder implements VertexConsumer {
    private final ByteBufferBuilder buffer;
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private int vertices;
    private boolean building = true;

    public BufferBuilder(ByteBufferBuilder buffer, VertexFormat.Mode mode, VertexFormat format) {
        this.buffer = buffer;
        this.mode = mode;
        this.format = format;
    }

    private void check() {
        if (!building) throw new IllegalStateException("Not building!");
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        check();
        vertices++;
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }

    /** The vertices so far as one mesh, or null when none were added. Ends the building. */
    @Nullable
    public MeshData build() {
        check();
        building = false;
        if (vertices == 0) return null;
        int indices = mode == VertexFormat.Mode.QUADS ? vertices / 4 * 6 : vertices;
        return new MeshData(new MeshData.DrawState(format, vertices, indices, mode));
    }

    public MeshData buildOrThrow() {
        MeshData data = build();
        if (data == null) throw new IllegalStateException("BufferBuilder was empty");
        return data;
    }
}
