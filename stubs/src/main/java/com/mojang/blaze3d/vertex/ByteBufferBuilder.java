// Stand-in for com.mojang.blaze3d.vertex.ByteBufferBuilder of the game (Minecraft 1.21.1): only what the mod uses.
package com.mojang.blaze3d.vertex;

/** Native memory for vertex data. The stand-in keeps no memory; it only knows whether it is closed. */
public class ByteBufferBuilder implements AutoCloseable {
    private final int initialCapacity;
    private boolean closed;

    public ByteBufferBuilder(int initialCapacity) {
        this.initialCapacity = initialCapacity;
    }

    public int capacity() {
        return initialCapacity;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
