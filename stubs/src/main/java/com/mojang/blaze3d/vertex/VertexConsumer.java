// Stand-in for com.mojang.blaze3d.vertex.VertexConsumer of Mojang's library: only what the mod uses.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
