// Stand-in for com.mojang.math.Axis of Mojang's library: only what the mod uses.
package com.mojang.math;

public interface Axis {
}
