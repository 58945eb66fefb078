// Stand-in for net.neoforged.neoforge.common.Tags of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.common;

public class Tags {
    public static class Blocks {
    }
}
