// Stand-in for com.mojang.blaze3d.vertex.VertexFormat of Mojang's library: only what the mod uses.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode {
    }
}
