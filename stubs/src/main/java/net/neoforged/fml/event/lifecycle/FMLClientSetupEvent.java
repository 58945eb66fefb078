// Stand-in for net.neoforged.fml.event.lifecycle.FMLClientSetupEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.fml.event.lifecycle;

/** The client's set-up step, after registries are filled and before the game's first frame. */
public class FMLClientSetupEvent extends ParallelDispatchEvent {
    public FMLClientSetupEvent() {
    }
}
