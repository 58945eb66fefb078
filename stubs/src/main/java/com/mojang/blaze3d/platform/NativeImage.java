// Stand-in for com.mojang.blaze3d.platform.NativeImage of Mojang's library: only what the mod uses.
package com.mojang.blaze3d.platform;

public class NativeImage {
}
