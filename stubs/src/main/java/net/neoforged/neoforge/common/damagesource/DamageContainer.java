// Stand-in for net.neoforged.neoforge.common.damagesource.DamageContainer of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.common.damagesource;

public class DamageContainer {
    public enum Reduction {
    }
}
