// Stand-in for net.neoforged.neoforge.common.damagesource.IReductionFunction of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.common.damagesource;

/** Changes a reduction of a hit (for example how much armour stops). */
@FunctionalInterface
public interface IReductionFunction {
    float modify(DamageContainer container, float reductionIn);
}
