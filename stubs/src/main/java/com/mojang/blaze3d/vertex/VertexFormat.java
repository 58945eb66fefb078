// Stand-in for com.mojang.blaze3d.vertex.VertexFormat of the game (Minecraft 1.21.1): only what the mod uses.
package com.mojang.blaze3d.vertex;

import java.util.List;

/** The layout of one vertex, as a list of named elements. */
public class VertexFormat {
    private final String name;
    private final List<String> elements;

    public VertexFormat(String name, List<String> elements) {
        this.name = name;
        this.elements = List.copyOf(elements);
    }

    public List<String> getElementAttributeNames() {
        return elements;
    }

    @Override
    public String toString() {
        return "VertexFormat" + elements + " (" + name + ")";
    }

    public enum Mode {
        LINES(2), LINE_STRIP(2), DEBUG_LINES(2), DEBUG_LINE_STRIP(2), TRIANGLES(3), TRIANGLE_STRIP(3),
        TRIANGLE_FAN(3), QUADS(4);

        public final int primitiveLength;

        Mode(int primitiveLength) {
            this.primitiveLength = primitiveLength;
        }
    }
}
