package net.cynelix.fx;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's particle types: the frost of the Revive-Revive fruit. Drawn by client/FrostParticle. */
public final class ModParticles {
    private ModParticles() {}

    private static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "onepiece");

    /** A drifting wisp of frost. */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FROST_WISP = PARTICLES.register(
            "frost_wisp", () -> new SimpleParticleType(false));
    /** A gust of frost that flies along its motion. */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FROST_GUST = PARTICLES.register(
            "frost_gust", () -> new SimpleParticleType(false));

    public static void register(IEventBus bus) { PARTICLES.register(bus); }
}
