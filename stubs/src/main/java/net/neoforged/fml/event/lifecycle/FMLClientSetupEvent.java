// Stand-in for net.neoforged.fml.event.lifecycle.FMLClientSetupEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent {
}
