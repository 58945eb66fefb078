// Stand-in for net.neoforged.neoforge.network.handling.IPayloadContext of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext {
}
