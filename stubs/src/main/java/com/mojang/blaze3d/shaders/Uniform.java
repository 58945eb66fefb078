// Stand-in for com.mojang.blaze3d.shaders.Uniform of Mojang's library: only what the mod uses.
package com.mojang.blaze3d.shaders;

/** A named shader input that keeps the floats last set on it. */
public class Uniform extends AbstractUniform {
    private final String name;
    private final float[] values;

    public Uniform(String name, int count) {
        this.name = name;
        this.values = new float[Math.max(1, count)];
    }

    public String getName() {
        return name;
    }

    @Override
    public void set(float x) {
        values[0] = x;
    }

    @Override
    public void set(float x, float y, float z) {
        values[0] = x;
        if (values.length > 2) {
            values[1] = y;
            values[2] = z;
        }
    }

    /** The value at an index, as last set. */
    public float get(int index) {
        return values[index];
    }
}
