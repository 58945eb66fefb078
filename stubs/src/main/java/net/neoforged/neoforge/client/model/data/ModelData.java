// Stand-in for net.neoforged.neoforge.client.model.data.ModelData of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.client.model.data;

/** Extra data a block entity hands its block model; the mod only passes the empty one. */
public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() {
    }
}
