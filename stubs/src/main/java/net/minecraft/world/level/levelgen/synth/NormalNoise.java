// Stand-in for net.minecraft.world.level.levelgen.synth.NormalNoise of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.levelgen.synth;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;

/**
 * Seeded smooth 3D noise made of octaves: each octave is value noise on a lattice with random
 * per-octave offsets, the first at a wavelength of 2^-firstOctave blocks, each next one halving it.
 * Values stay within [-maxValue, maxValue].
 */
public class NormalNoise {
    private final NoiseParameters parameters;
    private final long[] salts;
    private final double[] offsets;
    private final double maxValue;

    private NormalNoise(RandomSource random, NoiseParameters parameters) {
        this.parameters = parameters;
        int n = parameters.amplitudes().size();
        this.salts = new long[n];
        this.offsets = new double[n * 3];
        double max = 0;
        for (int i = 0; i < n; i++) {
            salts[i] = random.nextLong();
            for (int k = 0; k < 3; k++) offsets[i * 3 + k] = random.nextDouble() * 256.0;
            max += Math.abs(parameters.amplitudes().get(i));
        }
        // The bound here is the plain sum of absolute amplitudes; the game scales its bound by a
        // factor derived from the octave count.
        this.maxValue = max;
    }

    public static NormalNoise create(RandomSource random, NoiseParameters parameters) {
        return new NormalNoise(random, parameters);
    }

    public NoiseParameters parameters() {
        return parameters;
    }

    /**
     * Sums one value-noise lattice per octave, while the game's NormalNoise adds two Perlin
     * gradient noises sampled at slightly different scales, so equal seeds and parameters give
     * other values here.
     */
    public double getValue(double x, double y, double z) {
        double sum = 0;
        double frequency = Math.pow(2.0, parameters.firstOctave());
        for (int i = 0; i < salts.length; i++, frequency *= 2.0) {
            double amplitude = parameters.amplitudes().get(i);
            if (amplitude == 0) continue;
            sum += amplitude * lattice(salts[i], x * frequency + offsets[i * 3], y * frequency + offsets[i * 3 + 1],
                    z * frequency + offsets[i * 3 + 2]);
        }
        return sum;
    }

    public double maxValue() {
        return maxValue;
    }

    /** Trilinear value noise in [-1, 1] with smoothstep fades between lattice corners. */
    private static double lattice(long salt, double x, double y, double z) {
        int x0 = (int) Math.floor(x), y0 = (int) Math.floor(y), z0 = (int) Math.floor(z);
        double fx = fade(x - x0), fy = fade(y - y0), fz = fade(z - z0);
        double c00 = lerp(fx, corner(salt, x0, y0, z0), corner(salt, x0 + 1, y0, z0));
        double c10 = lerp(fx, corner(salt, x0, y0 + 1, z0), corner(salt, x0 + 1, y0 + 1, z0));
        double c01 = lerp(fx, corner(salt, x0, y0, z0 + 1), corner(salt, x0 + 1, y0, z0 + 1));
        double c11 = lerp(fx, corner(salt, x0, y0 + 1, z0 + 1), corner(salt, x0 + 1, y0 + 1, z0 + 1));
        return lerp(fz, lerp(fy, c00, c10), lerp(fy, c01, c11));
    }

    private static double fade(double t) {
        return t * t * (3 - 2 * t);
    }

    private static double lerp(double t, double a, double b) {
        return a + t * (b - a);
    }

    private static double corner(long salt, int x, int y, int z) {
        long h = salt ^ x * 0x9E3779B97F4A7C15L ^ y * 0xC2B2AE3D27D4EB4FL ^ z * 0x165667B19E3779F9L;
        h = (h ^ (h >>> 33)) * 0xFF51AFD7ED558CCDL;
        h = (h ^ (h >>> 33)) * 0xC4CEB9FE1A85EC53L;
        h ^= h >>> 33;
        return ((h >>> 11) * 0x1.0p-53) * 2.0 - 1.0;
    }

    /** The octaves of a noise: the first one's exponent and each octave's amplitude. */
    public record NoiseParameters(int firstOctave, List<Double> amplitudes) {
        public static final Codec<NoiseParameters> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("firstOctave").forGetter(NoiseParameters::firstOctave),
                Codec.DOUBLE.listOf().fieldOf("amplitudes").forGetter(NoiseParameters::amplitudes)
        ).apply(i, NoiseParameters::new));
        /** Parameters named by their registry id, or written inline. */
        public static final Codec<Holder<NoiseParameters>> CODEC = net.minecraft.resources.RegistryFileCodec.create(
                net.minecraft.core.registries.Registries.NOISE, DIRECT_CODEC);

        public NoiseParameters(int firstOctave, double firstAmplitude, double... amplitudes) {
            this(firstOctave, amplitudesOf(firstAmplitude, amplitudes));
        }

        private static List<Double> amplitudesOf(double first, double[] rest) {
            Double[] all = new Double[rest.length + 1];
            all[0] = first;
            for (int i = 0; i < rest.length; i++) all[i + 1] = rest[i];
            return List.of(all);
        }
    }
}
