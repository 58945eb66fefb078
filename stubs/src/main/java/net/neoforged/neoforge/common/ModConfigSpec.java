// Stand-in for net.neoforged.neoforge.common.ModConfigSpec of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.common;

public class ModConfigSpec {
    public static class BooleanValue {
    }
    public static class Builder<T, U> {
    }
}
