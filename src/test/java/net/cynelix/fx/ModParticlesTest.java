/*
 * Starts a host and checks that both frost particle types are registered under their onepiece ids
 * and that the two types are distinct.
 */
package net.cynelix.fx;

import static org.junit.jupiter.api.Assertions.*;

import example.OnePieceHost;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

class ModParticlesTest {

    @Test
    void frostParticlesAreRegistered() {
        // The started host is not kept, and its server is not stopped here.
        OnePieceHost.start();
        assertSame(ModParticles.FROST_WISP.get(), BuiltInRegistries.PARTICLE_TYPE.get(ResourceLocation.fromNamespaceAndPath("onepiece", "frost_wisp")));
        assertSame(ModParticles.FROST_GUST.get(), BuiltInRegistries.PARTICLE_TYPE.get(ResourceLocation.fromNamespaceAndPath("onepiece", "frost_gust")));
        assertNotSame(ModParticles.FROST_WISP.get(), ModParticles.FROST_GUST.get());
    }
}
