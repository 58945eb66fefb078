// Stand-in for com.mojang.blaze3d.vertex.MeshData of Mojang's library: only what the mod uses.
package com.mojang.blaze3d.vertex;

public class MeshData {
}
