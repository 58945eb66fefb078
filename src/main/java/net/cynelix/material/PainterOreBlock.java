/*
 * Spawns client-side dust particles around any block using this class, picking a random colour
 * from a fixed palette each time one is emitted. Materials uses it for both painter ores and the
 * painter block.
 */
package net.cynelix.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;

/** Painter blocks give off dust particles in the colors of the rainbow. */
public class PainterOreBlock extends Block {
    /**
     * Colours are packed 0xRRGGBB integers, unpacked per channel when a particle spawns.
     */
    private static final int[] RAINBOW = {
        0xFF4040, 0xFF9A30, 0xFFE040, 0x50D050, 0x40A0FF, 0x8050E0
    };

    public PainterOreBlock(BlockBehaviour.Properties props) { super(props); }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Only about one display tick in three emits a particle.
        if (random.nextInt(3) != 0) return;
        int c = RAINBOW[random.nextInt(RAINBOW.length)];
        // Each channel is shifted out and divided by 255; 0xFF4040 gives about 1.0, 0.25, 0.25 at
        // scale 0.7. The offsets span -0.05 to 1.05, so particles can appear just outside the
        // faces, and they have zero velocity.
        level.addParticle(new DustParticleOptions(
                new Vector3f((c >> 16 & 0xFF) / 255.0F, (c >> 8 & 0xFF) / 255.0F, (c & 0xFF) / 255.0F), 0.7F),
            pos.getX() - 0.05 + random.nextDouble() * 1.1,
            pos.getY() - 0.05 + random.nextDouble() * 1.1,
            pos.getZ() - 0.05 + random.nextDouble() * 1.1,
            0, 0, 0);
    }
}
