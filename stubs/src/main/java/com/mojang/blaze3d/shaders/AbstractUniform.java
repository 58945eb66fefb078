// Stand-in for com.mojang.blaze3d.shaders.AbstractUniform of Mojang's library: only what the mod uses.
package com.mojang.blaze3d.shaders;

/** A shader input that takes values; this base (a shader's answer for an unknown name) ignores them. */
public class AbstractUniform {
    public void set(float x) {
    }

    public void set(float x, float y, float z) {
    }
}
