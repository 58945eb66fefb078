// Stand-in for net.neoforged.neoforge.network.registration.PayloadRegistrar of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.network.registration;

public class PayloadRegistrar {
}
