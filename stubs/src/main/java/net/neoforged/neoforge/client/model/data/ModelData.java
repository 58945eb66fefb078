// Stand-in for net.neoforged.neoforge.client.model.data.ModelData of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.client.model.data;

public class ModelData {
}
