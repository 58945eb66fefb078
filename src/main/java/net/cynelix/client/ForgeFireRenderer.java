package net.cynelix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.cynelix.block.ForgeBlock;
import net.cynelix.block.ForgeBlockEntity;

/**
 * The fire of a formed, lit forge: camera-facing flame sprites spread over the
 * bed that rise, drift toward the middle and fade out as they climb.
 *
 * <p>Uses the depth-aware flame render type while shaders are active, and a
 * translucent emissive type otherwise.
 */
public class ForgeFireRenderer implements BlockEntityRenderer<ForgeBlockEntity> {
    /** Height of the fire bed within the block. */
    private static final float BED = 0.65625f;
    /** Radius over which sprites are spread across the bed. */
    private static final float PIT = 0.95f;
    /** Number of flame sprites. */
    private static final int WISPS = 420;

    public ForgeFireRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(ForgeBlockEntity forge, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        BlockState state = forge.getBlockState();
        // LIT is checked with hasProperty before any getValue.
        if (!state.hasProperty(ForgeBlock.LIT) || !state.getValue(ForgeBlock.FORMED)
                || !state.getValue(ForgeBlock.LIT)) {
            return;
        }
        if (forge.getLevel() == null) {
            return;
        }

        // Game time wrapped to one day, plus the partial tick.
        float t = forge.getLevel().getGameTime() % 24000L + partialTick;

        Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();
        Vec3 look = new Vec3(camera.getLookVector());

        // Camera-facing basis, kept as close to world up as possible; falls back
        // to the camera's up vector when looking almost straight up or down.
        Vec3 upWorld = new Vec3(0, 1, 0);
        // This projects world up onto the plane facing the camera. Its length is the sine of the
        // angle between the view and vertical: 1 looking level, 0 straight up or down.
        Vec3 up = upWorld.subtract(look.scale(upWorld.dot(look)));
        float upright = (float) up.length();
        up = upright < 0.05
                ? new Vec3(camera.getUpVector())
                : up.scale(1f / upright);
        // right = up × look, so corner() can span the sprite in the screen plane.
        Vec3 right = up.cross(look).normalize();
        // Sprites are taller the more upright the view is.
        float tongue = Mth.lerp(net.minecraft.util.Mth.clamp(upright, 0f, 1f), 0.75f, 1.3f);

        VertexConsumer vc = buffers.getBuffer(Shaders.active()
                ? RaceLayer.LUNAR_FLAME_DEPTH
                : RenderType.entityTranslucentEmissive(RaceLayer.LUNAR_PUFFS));
        PoseStack.Pose p = pose.last();

        for (int i = 0; i < WISPS; i++) {
            // Golden-angle spiral with a little jitter.
            float ang = i * 2.39996f + RaceLayer.hash(i, 5) * 0.6f;
            // sqrt spreads the sprites evenly over the disc; centre is 1 in the
            // middle and 0 at the edge.
            float dist = PIT * Mth.sqrt((i + 0.5f) / (float) WISPS)
                    * (0.9f + 0.1f * RaceLayer.hash(i, 6));
            float centre = 1f - dist / PIT;
            float bx = 0.5f + Mth.cos(ang) * dist;
            float bz = 0.5f + Mth.sin(ang) * dist;
            // Each sprite loops through its life at its own speed and phase.
            float speed = 0.024f + RaceLayer.hash(i, 1) * 0.02f;
            // life loops from 0 to 1. At speed 0.024 one loop lasts about 42 ticks, and the hash
            // offsets each sprite's phase.
            float life = (t * speed + RaceLayer.hash(i, 0)) % 1f;
            boolean heart = i % 5 == 0;

            // Central sprites rise higher; every fifth sprite is a shorter "heart".
            float rise = (0.45f + 1.15f * centre) * (heart ? 0.55f : 1f);
            // Sprites drift toward the middle as they age, swirling and swaying.
            float in = life * life * 0.75f;
            float swirl = RaceLayer.hash(i, 2) * (float) (Math.PI * 2) + life * 2.4f;
            float r = 0.05f + 0.06f * RaceLayer.hash(i, 3);

            float x = Mth.lerp(in, bx, 0.5f) + Mth.cos(swirl) * r * (1f - life * 0.5f)
                    + 0.05f * Mth.sin(t * 0.11f + i) * life;
            float z = Mth.lerp(in, bz, 0.5f) + Mth.sin(swirl) * r * (1f - life * 0.5f);
            float y = BED + life * rise;

            // Size swells and shrinks over the life; hearts are larger, and all
            // sprites are larger toward the centre.
            float size = ((heart ? 0.42f : 0.3f) * Mth.sin((float) Math.PI * Math.min(1f, 0.15f + life * 0.95f)) + 0.06f)
                    * (0.75f + 0.45f * centre);

            // Fade in quickly at the start, fade out near the end.
            float alpha = Math.min(1f, life / 0.12f) * Math.min(1f, (1f - life) / 0.35f)
                    * (heart ? 0.9f : 0.75f);
            // alpha is 0 at life 0 and stays at full strength until life 0.65. For example, life
            // 0.06 gives 0.5 × 0.75 = 0.375 for a normal sprite.
            if (alpha <= 0.02f) {
                continue;
            }

            // Hearts read the colour ramp at half their life, so they hold its early colours.
            int c = RaceLayer.flameColour(heart ? life * 0.5f : life);
            int variant = i % 4;
            // Each sprite uses one of four quarter-width columns of the texture.
            float u0 = variant * 0.25f;
            float u1 = u0 + 0.25f;
            // Sprite quad, anchored a little below its centre.
            float w = size * 0.7f;
            float h = size * tongue;
            // The sprite extends 35% of its height below its point and 65% above.
            float bot = -h * 0.35f;
            float top = h * 0.65f;

            float[][] q = {
                    corner(x, y, z, right, up, -w, bot),
                    corner(x, y, z, right, up, w, bot),
                    corner(x, y, z, right, up, w, top),
                    corner(x, y, z, right, up, -w, top),
            };
            // v is 1 at the bottom corners and 0 at the top.
            RaceLayer.puffVertex(vc, p, q[0][0], q[0][1], q[0][2], u0, 1f, c, alpha);
            RaceLayer.puffVertex(vc, p, q[1][0], q[1][1], q[1][2], u1, 1f, c, alpha);
            RaceLayer.puffVertex(vc, p, q[2][0], q[2][1], q[2][2], u1, 0f, c, alpha);
            RaceLayer.puffVertex(vc, p, q[3][0], q[3][1], q[3][2], u0, 0f, c, alpha);

            // Same quad with opposite winding, so it shows from both sides.
            RaceLayer.puffVertex(vc, p, q[3][0], q[3][1], q[3][2], u0, 0f, c, alpha);
            RaceLayer.puffVertex(vc, p, q[2][0], q[2][1], q[2][2], u1, 0f, c, alpha);
            RaceLayer.puffVertex(vc, p, q[1][0], q[1][1], q[1][2], u1, 1f, c, alpha);
            RaceLayer.puffVertex(vc, p, q[0][0], q[0][1], q[0][2], u0, 1f, c, alpha);
        }
    }

    private static float[] corner(float x, float y, float z, Vec3 right, Vec3 up, float a, float b) {
        return new float[] {
                (float) (x + right.x * a + up.x * b),
                (float) (y + right.y * a + up.y * b),
                (float) (z + right.z * a + up.z * b),
        };
    }

    /**
     * Sprites reach about 0.95 + 0.11 from the centre and up to y ≈ 0.66 + 1.6 before their own
     * height. The box is widened and raised to cover that.
     */
    @Override
    public AABB getRenderBoundingBox(ForgeBlockEntity forge) {
        // Room for sprites that spread past the block's sides and rise above it.
        return new AABB(forge.getBlockPos()).inflate(1.2, 0.0, 1.2).expandTowards(0, 2.5, 0);
    }
}
