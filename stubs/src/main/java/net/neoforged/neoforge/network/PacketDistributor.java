// Stand-in for net.neoforged.neoforge.network.PacketDistributor of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.network;

public class PacketDistributor {
}
