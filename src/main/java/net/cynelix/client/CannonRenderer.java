/*
 * Draws the cannon as hand-built quads, both as a block and as an item. For the block, render
 * finds the seated gunner by searching nearby seats linked to this position. It turns that
 * gunner's view into a barrel yaw, relative to the hull, and a pitch, then hands off to draw. draw
 * lays out the carriage in model units and then rotates the barrel assembly about its pivot. When
 * the cannon is loaded, toWorld replays the same transforms to place flame or smoke particles at
 * the fuse tip. The item renderer reuses draw with the resting aim.
 */
package net.cynelix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.cynelix.cannon.CannonBlock;
import net.cynelix.cannon.CannonBlockEntity;
import net.cynelix.cannon.Cannons;
import net.cynelix.cannon.GunnerSeatEntity;

/*
 * Renders the cannon: the carriage, the barrel aimed by the seated gunner, and the fuse.
 * Geometry is quads, not cubes, so the barrel can point at any angle.
 */
public class CannonRenderer implements BlockEntityRenderer<CannonBlockEntity> {
    private static final net.minecraft.resources.ResourceLocation WHITE =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("onepiece", "textures/entity/race_white.png");
    /**
     * Vertex colours as 0xRRGGBB, applied over the white texture.
     */
    static final int IRON = 0x3C3E44;
    static final int IRON_RING = 0x2C2E33;
    static final int WOOD = 0x6A4426;
    static final int WOOD_DARK = 0x4E3018;
    static final int ROPE = 0xC4A77A;
    static final int EMBER = 0xFF8A2A;

    // Height of the barrel pivot in model units.
    static final float PIVOT_Y = 8.0f;

    // Points along the fuse rope in model units.
    private static final float[][] FUSE = {
            {0.00f, 2.0f, 3.6f}, {0.50f, 3.4f, 4.3f}, {1.00f, 4.4f, 5.3f}, {1.10f, 5.1f, 6.6f}
    };

    public CannonRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(CannonBlockEntity be, float partialTick, PoseStack pose,
            MultiBufferSource buffer, int light, int overlay) {
        BlockState state = be.getBlockState();
        // Skips rendering if the block at this position is no longer a cannon or the block entity
        // has no level.
        if (!(state.getBlock() instanceof CannonBlock) || be.getLevel() == null) return;

        float hull = state.getValue(CannonBlock.FACING).toYRot();
        // The resting aim with no gunner seated; the item renderer uses the same yaw 0 and pitch
        // -4.
        float yaw = 0f;
        float pitch = -4f;
        Entity gunner = gunner(be);
        if (gunner != null) {
            float[] aim = Cannons.aim(state, gunner.getViewYRot(partialTick), gunner.getViewXRot(partialTick));
            // Barrel yaw is relative to the hull and wrapped to -180..180; an aim yaw of 100 on a
            // hull facing 90 gives 10.
            yaw = Mth.wrapDegrees(aim[0] - hull);
            pitch = aim[1];
        }
        float time = be.getLevel().getGameTime() + partialTick;
        // A loaded value of 1 or more counts as loaded, which lights the fuse and allows
        // particles.
        float loaded = be.loaded(time);

        var out = buffer.getBuffer(net.minecraft.client.renderer.RenderType.entityCutoutNoCull(WHITE));
        pose.pushPose();
        // Order matters: centre on the block, turn to the facing, shift half a block along the
        // turned axis, then scale by 1.75; toWorld repeats this chain in reverse order of
        // application.
        pose.translate(0.5, 0, 0.5);
        pose.mulPose(com.mojang.math.Axis.YP.rotationDegrees(180.0f - hull));
        pose.translate(0, 0, -0.5);
        pose.scale(1.75f, 1.75f, 1.75f);
        draw(pose, out, light, yaw, pitch, loaded);
        pose.popPose();

        // On average one rendered frame in four spawns a particle, choosing flame or smoke with
        // equal odds.
        if (loaded >= 1f && be.getLevel().random.nextInt(4) == 0) {
            float[] tip = FUSE[FUSE.length - 1];
            Vec3 at = toWorld(be, hull, yaw, pitch, tip);
            be.getLevel().addParticle(be.getLevel().random.nextBoolean()
                    ? net.minecraft.core.particles.ParticleTypes.SMALL_FLAME
                    : net.minecraft.core.particles.ParticleTypes.SMOKE,
                    at.x, at.y, at.z, 0, 0.01, 0);
        }
    }

    /**
     * Looks for gunner seats within two blocks whose cannon() is this position and returns the
     * first rider of the first occupied one found, or null if none is occupied.
     */
    private static Entity gunner(CannonBlockEntity be) {
        for (GunnerSeatEntity seat : be.getLevel().getEntitiesOfClass(GunnerSeatEntity.class,
                new net.minecraft.world.phys.AABB(be.getBlockPos()).inflate(2),
                s -> s.cannon().equals(be.getBlockPos()))) {
            if (!seat.getPassengers().isEmpty()) return seat.getPassengers().get(0);
        }
        return null;
    }

    /**
     * Coordinates passed to the builder are model units; the pose stack's own translations stay in
     * pose units, which are 16 model units each.
     */
    static void draw(PoseStack pose, VertexConsumer out, int light,
            float yaw, float pitch, float loaded) {
        var b = new MeitoModels.Builder(pose, out, light,
                net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, 1);
        // Model units are 1/16 of a block.
        b.box(-4.6f, 2.4f, -5.5f, -3.2f, 7.6f, 5.0f, WOOD);
        b.box(3.2f, 2.4f, -5.5f, 4.6f, 7.6f, 5.0f, WOOD);
        b.box(-3.2f, 2.4f, -5.0f, 3.2f, 3.8f, 5.0f, WOOD_DARK);

        // Two axles with a wheel at each end.
        for (float z : new float[]{-3.6f, 3.4f}) {
            net.cynelix.client.WeaponModels.tube(b, new float[]{-6.4f, 2.2f, z}, new float[]{6.4f, 2.2f, z}, 0.45f, IRON_RING);
            for (int side = -1; side <= 1; side += 2) {
                // Each axle gets a wheel at x = -5.5 and x = +5.5, just outside the carriage
                // cheeks at 4.6.
                wheel(b, side * 5.5f, 2.2f, z, 2.2f, 1.1f);
            }
        }

        // Everything past here is the barrel assembly and it turns as one unit.
        pose.pushPose();
        pose.translate(0, 0.5f, 0);
        // Yaw is applied before pitch, so the barrel tilts within its already-turned frame.
        pose.mulPose(com.mojang.math.Axis.YP.rotationDegrees(-yaw));
        pose.mulPose(com.mojang.math.Axis.XP.rotationDegrees(-pitch));

        // Trunnions pinning the barrel to the cheeks.
        net.cynelix.client.WeaponModels.tube(b, new float[]{-4.4f, 0f, 0f}, new float[]{4.4f, 0f, 0f}, 0.75f, IRON_RING);

        // Tapered barrel, fat breech to smaller muzzle.
        float[][] taper = {{5.2f, 2.3f}, {2.0f, 2.15f}, {-2.0f, 1.9f}, {-6.0f, 1.7f}, {-9.6f, 1.6f}};
        for (int i = 0; i + 1 < taper.length; i++) {
            net.cynelix.client.WeaponModels.tube(b,
                    new float[]{0, 0, taper[i][0]}, new float[]{0, 0, taper[i + 1][0]},
                    (taper[i][1] + taper[i + 1][1]) / 2f, IRON);
        }
        // Reinforce rings and astragal.
        for (float z : new float[]{4.6f, 1.6f, -2.4f}) {
            // Each ring is 0.6 units long, with radius 2.35, so it stands proud of the barrel
            // beneath it.
            net.cynelix.client.WeaponModels.tube(b, new float[]{0, 0, z}, new float[]{0, 0, z - 0.6f}, 2.35f, IRON_RING);
        }
        net.cynelix.client.WeaponModels.tube(b, new float[]{0, 0, -9.6f}, new float[]{0, 0, -11.4f}, 2.05f, IRON_RING);

        // Muzzle faces and the bore.
        disc(b, new float[]{0, 0, -11.4f}, 2.05f, IRON_RING);
        // Set 0.05 in front of the muzzle face, so the dark bore isn't coplanar with the ring disc
        // and doesn't flicker against it.
        disc(b, new float[]{0, 0, -11.45f}, 1.30f, 0x0C0C0E);
        disc(b, new float[]{0, 0, 5.2f}, 2.3f, IRON);
        pose.pushPose();
        // 0.4 pose units is 6.4 model units, which puts the sphere just behind the breech face at
        // 5.2.
        pose.translate(0, 0, 0.4f);
        net.cynelix.client.WeaponModels.sphere(b, 1.05f, IRON, IRON_RING);
        pose.popPose();

        // The fuse is always drawn at full length; only the flame depends on the loaded state.
        drawFuse(b, 1.0f, loaded >= 1f);
        pose.popPose();
    }

    /** Draws the remaining length of fuse and, when burning, a flame at its end. */
    private static void drawFuse(MeitoModels.Builder b, float left, boolean burning) {
        // Sums the segment lengths, then draws whole segments until the wanted length runs out,
        // drawing the last one partly. The lengths are about 1.643, 1.5 and 1.480, for a total of
        // 4.623. With left 0.5 the wanted length is 2.311, so segment 0 is drawn whole and segment
        // 1 to t = 0.668 / 1.5 = 0.445.
        float total = 0;
        float[] seg = new float[FUSE.length - 1];
        for (int i = 0; i + 1 < FUSE.length; i++) total += seg[i] = dist(FUSE[i], FUSE[i + 1]);
        // The 0.05 floor keeps a short stub of rope even when left is zero or negative.
        float want = total * Math.max(0.05f, left);
        for (int i = 0; i + 1 < FUSE.length && want > 0; i++) {
            float t = Math.min(1, want / seg[i]);
            float[] to = lerp(FUSE[i], FUSE[i + 1], t);
            net.cynelix.client.WeaponModels.tube(b, FUSE[i], to, 0.22f, ROPE);
            want -= seg[i];
        }
        if (burning) {
            // The flame is three boxes stacked upward from the rope end, each narrower and lighter
            // than the one below.
            float[] tip = fuseEnd(left);
            b.box(tip[0] - 0.3f, tip[1] - 0.3f, tip[2] - 0.3f, tip[0] + 0.3f, tip[1] + 0.3f, tip[2] + 0.3f, EMBER);
            b.box(tip[0] - 0.22f, tip[1] + 0.3f, tip[2] - 0.22f, tip[0] + 0.22f, tip[1] + 0.85f, tip[2] + 0.22f, 0xFFC040);
            b.box(tip[0] - 0.1f, tip[1] + 0.85f, tip[2] - 0.1f, tip[0] + 0.1f, tip[1] + 1.15f, tip[2] + 0.1f, 0xFFF0A0);
        }
    }

    /**
     * Performs the same length walk as drawFuse but returns the point where the rope ends. If
     * rounding leaves the wanted length slightly above the final segment, it falls back to the
     * last FUSE point.
     */
    static float[] fuseEnd(float left) {
        float total = 0;
        float[] seg = new float[FUSE.length - 1];
        for (int i = 0; i + 1 < FUSE.length; i++) total += seg[i] = dist(FUSE[i], FUSE[i + 1]);
        float want = total * Math.max(0.05f, left);
        for (int i = 0; i + 1 < FUSE.length; i++) {
            if (want <= seg[i]) return lerp(FUSE[i], FUSE[i + 1], want / seg[i]);
            want -= seg[i];
        }
        return FUSE[FUSE.length - 1];
    }

    /** Same transform chain the pose stack used, so particles leave the burning tip. */
    private static Vec3 toWorld(CannonBlockEntity be, float hull, float yaw, float pitch, float[] fusePt) {
        // 1.75 / 16: converts model units to blocks under the 1.75 scale, so PIVOT_Y becomes 8 *
        // 0.109375 = 0.875 blocks.
        float k = 0.109375f;
        Vec3 v = new Vec3(fusePt[0] * k, fusePt[1] * k, fusePt[2] * k);
        v = v.xRot((float) Math.toRadians(pitch));
        v = v.yRot((float) Math.toRadians(-yaw));
        // The pivot height and the -0.5 shift are added before the hull turn, matching render,
        // where the shift happens after the rotation and the pivot lies inside the scaled frame.
        v = v.add(0, PIVOT_Y * k, -0.5).yRot((float) Math.toRadians(180f - hull));
        // The bottom-centre offset of (0.5, 0, 0.5) matches the first translate in render.
        return Vec3.atBottomCenterOf(be.getBlockPos()).add(v);
    }

    /** A wheel along X: a tube with disc faces on both sides. */
    private static void wheel(MeitoModels.Builder b, float cx, float cy, float cz, float radius, float width) {
        float[] l = {cx - width / 2, cy, cz}, r = {cx + width / 2, cy, cz};
        net.cynelix.client.WeaponModels.tube(b, l, r, radius, WOOD_DARK);
        discX(b, l, radius, WOOD, -1);
        discX(b, r, radius, WOOD, 1);
        // Iron hub on the outer face.
        discX(b, new float[]{cx + (cx > 0 ? width / 2 + 0.05f : -width / 2 - 0.05f), cy, cz},
                radius * 0.35f, IRON_RING, cx > 0 ? 1 : -1);
    }

    /**
     * A 12-slice fan in the YZ plane; each slice is sent as a quad with its last vertex repeated,
     * and the normal points along X by side.
     */
    private static void discX(MeitoModels.Builder b, float[] at, float radius, int color, int side) {
        int n = 12;
        for (int i = 0; i < n; i++) {
            float a0 = (float) i / n * Mth.TWO_PI, a1 = (float) (i + 1) / n * Mth.TWO_PI;
            float[] p0 = at, p1 = {at[0], at[1] + Mth.cos(a0) * radius, at[2] + Mth.sin(a0) * radius};
            float[] p2 = {at[0], at[1] + Mth.cos(a1) * radius, at[2] + Mth.sin(a1) * radius};
            b.quad(p0, p1, p2, p2, side, 0, 0, color);
        }
    }

    /**
     * A 14-slice fan in the XY plane whose normal faces -Z at negative z, the muzzle end, and +Z
     * otherwise, the breech end.
     */
    private static void disc(MeitoModels.Builder b, float[] at, float radius, int color) {
        int n = 14;
        for (int i = 0; i < n; i++) {
            float a0 = (float) i / n * Mth.TWO_PI, a1 = (float) (i + 1) / n * Mth.TWO_PI;
            float[] p0 = at, p1 = {at[0] + Mth.cos(a0) * radius, at[1] + Mth.sin(a0) * radius, at[2]};
            float[] p2 = {at[0] + Mth.cos(a1) * radius, at[1] + Mth.sin(a1) * radius, at[2]};
            b.quad(p0, p1, p2, p2, 0, 0, at[2] < 0 ? -1 : 1, color);
        }
    }

    private static float dist(float[] a, float[] b) {
        float x = b[0] - a[0], y = b[1] - a[1], z = b[2] - a[2];
        return Mth.sqrt(x * x + y * y + z * z);
    }

    private static float[] lerp(float[] a, float[] b, float t) {
        return new float[]{Mth.lerp(t, a[0], b[0]), Mth.lerp(t, a[1], b[1]), Mth.lerp(t, a[2], b[2])};
    }

    @Override
    public net.minecraft.world.phys.AABB getRenderBoundingBox(CannonBlockEntity be) {
        // Two blocks of slack on every side, because after scaling by 1.75 the wheels and barrel
        // reach outside the cannon's own block.
        return new net.minecraft.world.phys.AABB(be.getBlockPos()).inflate(2);
    }

    /** Item renderer drawing the cannon at rest. */
    static final class Item extends BlockEntityWithoutLevelRenderer {
        /**
         * Reads the dispatcher and models from the running client, so it can only be built once
         * the client exists.
         */
        Item() {
            super(Minecraft.getInstance().getBlockEntityRenderDispatcher(),
                    Minecraft.getInstance().getEntityModels());
        }

        @Override
        public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack pose,
                MultiBufferSource buffer, int light, int overlay) {
            pose.pushPose();
            // Unlike the block renderer, there is no facing turn and no half-block shift, and the
            // scale is 1.15.
            pose.translate(0.5, 0.0, 0.5);
            pose.scale(1.15f, 1.15f, 1.15f);
            // A loaded value of 1 means the item always shows the burning fuse.
            draw(pose, buffer.getBuffer(net.minecraft.client.renderer.RenderType.entityCutoutNoCull(WHITE)),
                    light, 0f, -4.0f, 1f);
            pose.popPose();
        }
    }
}
