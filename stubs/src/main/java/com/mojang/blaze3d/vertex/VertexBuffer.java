// Stand-in for com.mojang.blaze3d.vertex.VertexBuffer of Mojang's library: only what the mod uses.
package com.mojang.blaze3d.vertex;

public class VertexBuffer {
    public static class Usage {
    }
}
