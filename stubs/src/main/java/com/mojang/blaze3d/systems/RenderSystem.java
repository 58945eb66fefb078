// Stand-in for com.mojang.blaze3d.systems.RenderSystem of Mojang's library: only what the mod uses.
package com.mojang.blaze3d.systems;

public class RenderSystem {
}
