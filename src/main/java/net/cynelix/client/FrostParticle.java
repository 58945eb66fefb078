/*
 * Draws two ice particle kinds that differ only by the gust flag. The constructor picks a random
 * lifetime, size, tint, start angle and spin, all within ranges set by the flag. Each tick updates
 * the sprite frame, roll, size and alpha. register binds the wisp and gust particle types to
 * providers that build this class with the flag false or true.
 */
package net.cynelix.client;

/** Ice particles for the frost fruit. The wisp drifts slowly upward; the gust is shorter-lived and
 *  spins faster the quicker it moves. Both grow over their life and fade in and out. */
public class FrostParticle extends net.minecraft.client.particle.TextureSheetParticle {
    private final net.minecraft.client.particle.SpriteSet sprites;
    private final boolean gust;
    private final float spin, peak, grow;

    FrostParticle(net.minecraft.client.multiplayer.ClientLevel level, double x, double y, double z,
                  double dx, double dy, double dz, net.minecraft.client.particle.SpriteSet sprites, boolean gust) {
        super(level, x, y, z);
        this.sprites = sprites;
        this.gust = gust;
        this.xd = dx;
        this.yd = dy;
        this.zd = dz;
        this.hasPhysics = false;
        // A gust lives 30 to 45 ticks and a wisp 50 to 79.
        this.lifetime = gust ? 30 + this.random.nextInt(16) : 50 + this.random.nextInt(30);
        this.quadSize = gust ? 0.5f + this.random.nextFloat() * 0.35f : 0.4f + this.random.nextFloat() * 0.3f;
        this.friction = gust ? 0.92f : 0.95f;
        // Negative gravity makes the wisp float upward; the gust keeps only its starting velocity
        // as friction slows it.
        this.gravity = gust ? 0.0f : -0.006f;
        float shade = 0.88f + this.random.nextFloat() * 0.12f;
        this.rCol = 0.72f * shade + this.random.nextFloat() * 0.06f;
        this.gCol = 0.86f * shade;
        this.bCol = 1.0f * shade;
        // Alpha starts at 0 and is set by the fade envelope in tick.
        this.alpha = 0.0f;
        this.peak = gust ? 0.95f : 0.8f;
        this.grow = gust ? 1.012f : 1.015f;
        // Starting oRoll equal to roll keeps the first frame from jumping between angles.
        this.roll = this.oRoll = this.random.nextFloat() * ((float) Math.PI * 2);
        // Spin is up to ±0.25 per tick for a gust and ±0.06 for a wisp.
        this.spin = (this.random.nextFloat() - 0.5f) * (gust ? 0.5f : 0.12f);
        this.setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        // super.tick can remove the particle at the end of its life, so nothing more is updated.
        if (this.removed) return;
        this.setSpriteFromAge(this.sprites);
        this.oRoll = this.roll;
        // A gust's spin scales with its speed: at speed 0.1 the factor is 0.1 × 6 + 0.3 = 0.9.
        this.roll += this.spin * (this.gust ? (float) Math.sqrt(this.xd * this.xd + this.yd * this.yd + this.zd * this.zd) * 6.0f + 0.3f : 1.0f);
        // Growth compounds every tick, so a wisp living 50 ticks ends about 1.015^50 ≈ 2.1 times
        // its starting size.
        this.quadSize *= this.grow;
        float t = (float) this.age / this.lifetime;
        // Alpha rises to the peak over the first 10% of life, holds until 60%, then falls to 0 at
        // the end; at t = 0.8 it is half the peak.
        this.alpha = this.peak * (t < 0.1f ? t / 0.1f : (t < 0.6f ? 1.0f : 1.0f - (t - 0.6f) / 0.4f));
    }

    @Override
    public net.minecraft.client.particle.ParticleRenderType getRenderType() {
        return net.minecraft.client.particle.ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    protected int getLightColor(float partialTick) {
        // Full block and sky light, so the particle looks equally bright in dark places.
        return 0xF000F0;
    }

    public static void register(net.neoforged.bus.api.IEventBus modEventBus) {
        modEventBus.addListener((net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent event) -> {
            event.registerSpriteSet(net.cynelix.fx.ModParticles.FROST_WISP.get(),
                    sprites -> (type, level, x, y, z, dx, dy, dz) ->
                            new FrostParticle(level, x, y, z, dx, dy, dz, sprites, false));
            event.registerSpriteSet(net.cynelix.fx.ModParticles.FROST_GUST.get(),
                    sprites -> (type, level, x, y, z, dx, dy, dz) ->
                            new FrostParticle(level, x, y, z, dx, dy, dz, sprites, true));
        });
    }
}
