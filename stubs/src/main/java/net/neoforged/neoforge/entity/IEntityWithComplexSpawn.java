// Stand-in for net.neoforged.neoforge.entity.IEntityWithComplexSpawn of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.entity;

public interface IEntityWithComplexSpawn {
}
