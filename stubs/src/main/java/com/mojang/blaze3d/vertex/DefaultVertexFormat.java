// Stand-in for com.mojang.blaze3d.vertex.DefaultVertexFormat of the game (Minecraft 1.21.1): only what the mod uses.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class DefaultVertexFormat {
    /**
     * Formats here list element names only; the game's also define element types and byte sizes.
     */
    public static final VertexFormat BLOCK = new VertexFormat("block",
            List.of("Position", "Color", "UV0", "UV2", "Normal"));
    public static final VertexFormat NEW_ENTITY = new VertexFormat("new_entity",
            List.of("Position", "Color", "UV0", "UV1", "UV2", "Normal"));
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color",
            List.of("Position", "Color"));
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat("position_tex_color",
            List.of("Position", "UV0", "Color"));
    public static final VertexFormat POSITION_COLOR_TEX_LIGHTMAP = new VertexFormat("position_color_tex_lightmap",
            List.of("Position", "Color", "UV0", "UV2"));

    private DefaultVertexFormat() {
    }
}
