/*
 * Draws the hand-held log pose and the placed eternal log pose from coloured boxes, octagon prisms
 * and translucent glass shells, with every vertex sampling one fixed UV of a single texture so the
 * look comes from vertex colours. renderByItem and Placed.render each work out a needle angle from
 * a wall-clock time and a stored target, then call draw, which builds the solid model and adds the
 * glass last. The item path aims relative to the living entity whose render is in progress, which
 * register() records in a static field between the Pre and Post events. The placed path aims
 * relative to the block's FACING, and converts the target into ship-local space while
 * ShipRenderer.drawing is set. Geometry is written in pixels (0..16) and scaled to blocks only in
 * vertex.
 */
package net.cynelix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.cynelix.block.EternalLogPoseBlock;
import net.cynelix.block.EternalLogPoseBlockEntity;
import net.cynelix.item.LogPoseItem;
import net.cynelix.ship.ShipEntity;

/** Hand-held log pose: case + glass dome. Two variants, chosen by the item's eternal flag. */
public final class LogPoseRenderer extends BlockEntityWithoutLevelRenderer {

    /**
     * Every vertex samples this texture at UV (0.5, 0.5), so each face's colour comes from its
     * vertex colour.
     */
    private static final ResourceLocation WHITE =
            ResourceLocation.fromNamespaceAndPath("onepiece", "textures/entity/race_white.png");
    /**
     * Set for the span of a living entity's render and null otherwise; read by needleAngle on the
     * render thread.
     */
    private static Entity holder;

    public LogPoseRenderer() {
        // Takes the block entity dispatcher and entity models from the running client, so it must
        // be built after the client instance exists.
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    /** Tracks whoever is currently rendering a world-space item, so its facing can turn the needle. */
    static void register() {
        // Each call adds another pair of listeners. Pre records the entity and Post clears it, so
        // items drawn outside any living render, such as in the GUI, see null.
        NeoForge.EVENT_BUS.addListener((RenderLivingEvent.Pre e) -> holder = e.getEntity());
        NeoForge.EVENT_BUS.addListener((RenderLivingEvent.Post e) -> holder = null);
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext ctx, PoseStack ps, MultiBufferSource buf, int light, int overlay) {
        // Stacks that are not a LogPoseItem draw nothing.
        if (!(stack.getItem() instanceof LogPoseItem pose)) return;
        // The millisecond clock wraps every hour, so time stays within 0..3600 seconds and keeps
        // fractional precision; for example, 3,600,500 ms gives 0.5.
        float time = (System.currentTimeMillis() % 3_600_000L) / 1000f;
        float needle = needleAngle(stack, ctx, time);
        draw(ps, buf, pose.eternal(), needle, time, light, overlay);
    }

    /** Shared by the hand-held item and the placed block. */
    private static void draw(PoseStack ps, MultiBufferSource buf, boolean eternal, float needle, float time, int light, int overlay) {
        // The cutout, no-cull type keeps the inner faces of the boxes visible through the glass.
        VertexConsumer solid = buf.getBuffer(RenderType.entityCutoutNoCull(WHITE));
        // Balanced by the popPose at the end of draw.
        ps.pushPose();
        if (eternal) eternal(ps, solid, needle, time, light, overlay);
        else logPose(ps, solid, needle, time, light, overlay);

        // Glass, drawn last so solids inside it read through
        VertexConsumer glass = buf.getBuffer(RenderType.entityTranslucent(WHITE));
        // The eternal glass is a tube of radius 3.2 spanning y 4.5 to 11.5, the same span as the
        // pillars, and it is capped by a lid at the cornice. An alpha of 0.30 becomes 76 in quad.
        if (eternal) {
            cylinder(ps, glass, 8, 8, 3.2f, 4.5f, 11.5f, 0xBFE6F2, 0.30f, light, overlay);
            disc(ps, glass, 8, 8, 3.2f, 11.5f, 0xBFE6F2, 0.30f, light, overlay);
        } else {
            // The dome sits on the wooden face, whose top is at 7.6, and rises 4.8 pixels above
            // the needle.
            dome(ps, glass, 8, 7.6f, 8, 4.6f, 4.8f, 0xBFE6F2, 0.32f, light, overlay);
        }
        ps.popPose();
    }

    /** The Eternal Log Pose standing on a block — shared model with the item, turned by the blockstate FACING. */
    public static final class Placed implements BlockEntityRenderer<EternalLogPoseBlockEntity> {
        public Placed(BlockEntityRendererProvider.Context ctx) {}

        @Override
        public void render(EternalLogPoseBlockEntity be, float pt, PoseStack ps, MultiBufferSource buf, int light, int overlay) {
            // Uses the same hourly wrapped clock as the item, so both forms animate alike.
            float time = (System.currentTimeMillis() % 3_600_000L) / 1000f;
            Direction facing = be.getBlockState().getValue(EternalLogPoseBlock.FACING);
            // South, with step (0, 1), gives atan2(0, -1), which is π.
            float turn = (float) Math.atan2(-facing.getStepX(), -facing.getStepZ()); // north→0, east→−π/2

            // Idle motion is a steady spin of 4.5 rad/s plus a sway of up to ±2 rad. It stays in
            // effect unless a target in the same dimension yields a usable bearing.
            float needle = time * 4.5f + Mth.sin(time * 1.7f) * 2f;
            Optional<GlobalPos> target = be.target();
            if (target.isPresent() && be.getLevel() != null
                    && target.get().dimension().equals(be.getLevel().dimension())) {
                BlockPos p = be.getBlockPos();
                // Aims at the horizontal centre of the target block.
                Vec3 to = Vec3.atBottomCenterOf(target.get().pos());
                double dx, dz;
                ShipEntity ship = ShipRenderer.drawing; // set while a ship is being drawn: aim in ship-local space
                // While a ship is drawn, the target is moved into the ship's frame and compared
                // with the block's raw position. Otherwise the comparison is against the block
                // centre (+0.5).
                if (ship != null) {
                    Vec3 local = ShipEntity.toLocal(ship.position(), ship.getYRot(), to);
                    dx = local.x - p.getX();
                    dz = local.z - p.getZ();
                } else {
                    dx = to.x - (p.getX() + 0.5);
                    dz = to.z - (p.getZ() + 0.5);
                }
                // A bearing shorter than about 0.001 blocks keeps the idle spin.
                if (dx * dx + dz * dz > 1e-6) {
                    // A target due north (dx = 0, dz < 0) gives atan2(0, +) = 0, the direction of
                    // the needle tip, which lies toward −Z. Subtracting turn cancels the block
                    // rotation applied below, and a jitter of 0.04 rad keeps the needle alive.
                    needle = (float) Math.atan2(-dx, -dz) - turn + Mth.sin(time * 3.1f) * 0.04f;
                }
            }

            ps.pushPose();
            // Together with the translate back, this turns the model about the block's vertical
            // centre line instead of its corner.
            ps.translate(0.5, 0, 0.5);
            ps.mulPose(Axis.YP.rotation(turn));
            ps.translate(-0.5, 0, -0.5);
            // A placed block always uses the eternal model.
            draw(ps, buf, true, needle, time, light, overlay);
            ps.popPose();
        }
    }

    /**
     * Needle heading in the model's rotating frame, from the bearing to the target relative to the
     * holder's facing. Without a tracked holder, first-person, GUI and NONE contexts use the local
     * player. The local player's own view uses its yaw; any other living holder uses its body
     * rotation. Without a usable target the needle spins idly.
     */
    private static float needleAngle(ItemStack stack, ItemDisplayContext ctx, float time) {
        Minecraft mc = Minecraft.getInstance();
        Entity who = holder;
        // Falls back to the local player only for first-person, GUI and NONE contexts. Other
        // contexts with no holder stay on idle.
        if (who == null && (ctx.firstPerson() || ctx == ItemDisplayContext.GUI || ctx == ItemDisplayContext.NONE)) who = mc.player;
        Optional<GlobalPos> target = LogPoseItem.target(stack);
        if (who == null || target.isEmpty() || !target.get().dimension().equals(who.level().dimension())) {
            return time * 4.5f + Mth.sin(time * 1.7f) * 2f; // no signal — idle sway
        }
        // The horizontal offset runs from the holder to the target block centre.
        double dx = target.get().pos().getX() + 0.5 - who.getX(), dz = target.get().pos().getZ() + 0.5 - who.getZ();
        double len = Math.sqrt(dx * dx + dz * dz);
        // Standing on the target's column points the needle straight ahead.
        if (len < 1e-3) return 0;
        dx /= len; dz /= len;
        // This is true only when the fallback chose the local player. While the player's own model
        // is rendering, holder equals the player, so body rotation is used.
        boolean ownPov = (who == mc.player && who != holder);
        float yawDeg = ownPov || !(who instanceof LivingEntity le) ? who.getYRot() : le.yBodyRot;
        float rad = yawDeg * Mth.DEG_TO_RAD;
        // In Minecraft yaw, forward is (−sin, cos) and right is (−cos, −sin). At yaw 0 the holder
        // faces +Z, so a target due east (dx = 1) gives fwd 0 and right −1.
        double fwd = dx * -Mth.sin(rad) + dz * Mth.cos(rad);
        double right = dx * -Mth.cos(rad) + dz * -Mth.sin(rad);
        // Continuing that example, atan2(1, 0) is π/2. A target straight ahead gives atan2(0, 1),
        // which is 0.
        return (float) Math.atan2(-right, fwd) + Mth.sin(time * 3.1f) * 0.04f;
    }

    private static void logPose(PoseStack ps, VertexConsumer vc, float needle, float time, int light, int overlay) {
        // Colours are packed as 0xRRGGBB.
        final int leather = 0x6B3E22, dark = 0x4E2A16, brass = 0xC9A23A, wood = 0x8A5A32;
        box(ps, vc, 1.5f, 5.0f, 6.2f, 14.5f, 6.0f, 9.8f, leather, light, overlay);
        box(ps, vc, 1.5f, 1.2f, 6.2f, 2.5f, 6.0f, 9.8f, leather, light, overlay);
        box(ps, vc, 13.5f, 1.2f, 6.2f, 14.5f, 6.0f, 9.8f, leather, light, overlay);
        box(ps, vc, 1.5f, 0.6f, 6.2f, 14.5f, 1.6f, 9.8f, dark, light, overlay);
        box(ps, vc, 6.2f, 0.3f, 5.8f, 9.8f, 1.9f, 10.2f, brass, light, overlay);
        box(ps, vc, 6.9f, 0.2f, 6.6f, 9.1f, 2.0f, 9.4f, dark, light, overlay);
        // Two thin dark straps cross the top of the case at x 3.5 and 12.5.
        for (float x : new float[]{3.5f, 12.5f}) box(ps, vc, x - 0.3f, 5.9f, 6.0f, x + 0.3f, 6.1f, 10.0f, dark, light, overlay);
        // The stack is a brass ring (5.8–7.0), the wooden face (7.0–7.6) and a small brass boss
        // (7.6–7.9). The needle floats above them at 9.6 ±0.12, inside the dome.
        octagon(ps, vc, 8, 8, 5.4f, 5.8f, 7.0f, brass, light, overlay);
        octagon(ps, vc, 8, 8, 4.9f, 7.0f, 7.6f, wood, light, overlay);
        octagon(ps, vc, 8, 8, 1.2f, 7.6f, 7.9f, brass, light, overlay);
        needle(ps, vc, 8, 9.6f + Mth.sin(time * 1.3f) * 0.12f, 8, needle, 3.6f, light, overlay);
    }

    /** Eternal Log Pose: wooden base, four pillars around the glass, capped roof + needle. */
    private static void eternal(PoseStack ps, VertexConsumer vc, float needle, float time, int light, int overlay) {
        final int wood = 0x6E4424, darkWood = 0x50301A, brass = 0xC9A23A, paper = 0xE8D9A8, ink = 0x5A4630;

        // — base —
        octagon(ps, vc, 8, 8, 4.8f, 1.0f, 3.2f, wood, light, overlay);
        octagon(ps, vc, 8, 8, 4.95f, 2.2f, 2.7f, brass, light, overlay); // brass rim at base

        // — plinth under the glass —
        octagon(ps, vc, 8, 8, 4.2f, 3.2f, 4.5f, darkWood, light, overlay);

        // — label on the front of the base —
        box(ps, vc, 5.4f, 1.3f, 3.0f, 10.6f, 2.1f, 3.25f, paper, light, overlay);
        // The ink strip ends at z 3.0, the label's front face, so it shows on the −Z side.
        box(ps, vc, 6.0f, 1.6f, 2.98f, 10.0f, 1.75f, 3.0f, ink, light, overlay);

        // — four pillars —
        for (int i = 0; i < 4; i++) {
            // The angles are 45°, 135°, 225° and 315°, so the pillars stand on the diagonals. For
            // example, 8 + cos45° × 3.7 ≈ 10.6, just outside the glass radius of 3.2.
            float a = i * Mth.HALF_PI + 0.7853982f;
            float px = 8 + Mth.cos(a) * 3.7f, pz = 8 + Mth.sin(a) * 3.7f;
            box(ps, vc, px - 0.35f, 4.5f, pz - 0.35f, px + 0.35f, 11.5f, pz + 0.35f, darkWood, light, overlay);
        }

        // — roof —
        octagon(ps, vc, 8, 8, 4.2f, 11.5f, 12.8f, darkWood, light, overlay); // cornice
        octagon(ps, vc, 8, 8, 4.8f, 12.8f, 14.4f, wood, light, overlay);     // roof body
        octagon(ps, vc, 8, 8, 4.95f, 13.3f, 13.8f, brass, light, overlay);   // roof band
        octagon(ps, vc, 8, 8, 1.3f, 14.4f, 15.6f, brass, light, overlay);    // brass spire
        octagon(ps, vc, 8, 8, 0.9f, 4.5f, 5.0f, brass, light, overlay);      // needle post collar

        // — needle —
        needle(ps, vc, 8, 8 + Mth.sin(time * 1.3f) * 0.12f, 8, needle, 2.9f, light, overlay);
    }

    /** Needle: red half with a tip toward −Z, dark tail toward +Z, brass hub; turned by angle about Y. */
    private static void needle(PoseStack ps, VertexConsumer vc, float x, float y, float z, float angle, float half, int light, int overlay) {
        ps.pushPose();
        // The pose is moved to the hub before rotating, so the needle turns about its own centre.
        ps.translate(x / 16f, y / 16f, z / 16f);
        ps.mulPose(Axis.YP.rotation(angle));
        box(ps, vc, -0.35f, -0.2f, -half, 0.35f, 0.2f, 0, 0xC42A2A, light, overlay);
        // The tip is a thinner bar that reaches 0.5 pixels past the red half.
        box(ps, vc, -0.15f, -0.15f, -half - 0.5f, 0.15f, 0.15f, -half, 0xE04040, light, overlay);
        // The tail is 0.85 times as long as the red half, so the red end reads as the pointer.
        box(ps, vc, -0.35f, -0.2f, 0, 0.35f, 0.2f, half * 0.85f, 0x22222A, light, overlay);
        // The brass hub is a 1.1-pixel cube that covers the joint at the origin.
        box(ps, vc, -0.55f, -0.35f, -0.55f, 0.55f, 0.35f, 0.55f, 0xC9A23A, light, overlay);
        ps.popPose();
    }

    /** Axis-aligned octagon prism (three overlapping boxes) — no cylinder primitive needed. */
    private static void octagon(PoseStack ps, VertexConsumer vc, float cx, float cz, float r, float y0, float y1, int c, int light, int overlay) {
        // Three boxes are unioned: a wide one, a deep one and a square one. For r = 5 they are 10
        // × 4.2, 4.2 × 10 and 7.2 × 7.2, and their outline approximates an octagon.
        float s = r * 0.42f, m = r * 0.72f;
        box(ps, vc, cx - r, y0, cz - s, cx + r, y1, cz + s, c, light, overlay);
        box(ps, vc, cx - s, y0, cz - r, cx + s, y1, cz + r, c, light, overlay);
        box(ps, vc, cx - m, y0, cz - m, cx + m, y1, cz + m, c, light, overlay);
    }

    /** Half-dome (spherical cap), outward-facing quads. */
    private static void dome(PoseStack ps, VertexConsumer vc, float x, float y, float z, float r, float h, int c, float alpha, int light, int overlay) {
        // There are 12 × 5 = 60 quads.
        final int sides = 12, rings = 5;
        for (int j = 0; j < rings; j++) {
            // Elevation steps in 18° bands from the rim (0) to the top (π/2).
            float a0 = j * Mth.HALF_PI / rings, a1 = (j + 1) * Mth.HALF_PI / rings;
            // The ring radius shrinks by cos and the height rises by sin × h, so the cap is
            // stretched when h ≠ r. In the top band r1 = 0, so those quads close to a point.
            float r0 = Mth.cos(a0) * r, r1 = Mth.cos(a1) * r, y0 = y + Mth.sin(a0) * h, y1 = y + Mth.sin(a1) * h;
            for (int i = 0; i < sides; i++) {
                // The normal is taken at the middle of each band, so every quad is shaded flat.
                float b0 = i * Mth.TWO_PI / sides, b1 = (i + 1) * Mth.TWO_PI / sides, nb = (b0 + b1) / 2, na = (a0 + a1) / 2;
                quad(ps, vc,
                        x + Mth.cos(b0) * r0, y0, z + Mth.sin(b0) * r0,
                        x + Mth.cos(b0) * r1, y1, z + Mth.sin(b0) * r1,
                        x + Mth.cos(b1) * r1, y1, z + Mth.sin(b1) * r1,
                        x + Mth.cos(b1) * r0, y0, z + Mth.sin(b1) * r0,
                        Mth.cos(nb) * Mth.cos(na), Mth.sin(na), Mth.sin(nb) * Mth.cos(na), c, alpha, light, overlay);
            }
        }
    }

    /** Open cylinder side wall, outward normals (glass tube). */
    private static void cylinder(PoseStack ps, VertexConsumer vc, float x, float z, float r, float y0, float y1, int c, float alpha, int light, int overlay) {
        final int sides = 12;
        for (int i = 0; i < sides; i++) {
            float b0 = i * Mth.TWO_PI / sides, b1 = (i + 1) * Mth.TWO_PI / sides, nb = (b0 + b1) / 2;
            quad(ps, vc, x + Mth.cos(b0) * r, y0, z + Mth.sin(b0) * r, x + Mth.cos(b0) * r, y1, z + Mth.sin(b0) * r,
                    x + Mth.cos(b1) * r, y1, z + Mth.sin(b1) * r, x + Mth.cos(b1) * r, y0, z + Mth.sin(b1) * r,
                    Mth.cos(nb), 0, Mth.sin(nb), c, alpha, light, overlay);
        }
    }

    /** Flat disc cap, facing up (glass lid); each segment is a quad with a doubled centre vertex. */
    private static void disc(PoseStack ps, VertexConsumer vc, float x, float z, float r, float y, int c, float alpha, int light, int overlay) {
        final int sides = 12;
        for (int i = 0; i < sides; i++) {
            float b0 = i * Mth.TWO_PI / sides, b1 = (i + 1) * Mth.TWO_PI / sides;
            // Repeating the centre vertex turns each quad into a triangular wedge.
            quad(ps, vc, x, y, z, x, y, z, x + Mth.cos(b1) * r, y, z + Mth.sin(b1) * r, x + Mth.cos(b0) * r, y, z + Mth.sin(b0) * r,
                    0, 1, 0, c, alpha, light, overlay);
        }
    }

    private static void quad(PoseStack ps, VertexConsumer vc, float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz, float nx, float ny, float nz,
                             int c, float alpha, int light, int overlay) {
        PoseStack.Pose pose = ps.last();
        // An alpha of 0.30 gives (int) 76.5, which is 76.
        int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff, a = (int) (alpha * 255);
        // Vertices are emitted in the order a, d, c, b.
        vertex(pose, vc, ax, ay, az, nx, ny, nz, r, g, b, a, light, overlay);
        vertex(pose, vc, dx, dy, dz, nx, ny, nz, r, g, b, a, light, overlay);
        vertex(pose, vc, cx, cy, cz, nx, ny, nz, r, g, b, a, light, overlay);
        vertex(pose, vc, bx, by, bz, nx, ny, nz, r, g, b, a, light, overlay);
    }

    /** 6-face box (pixel coords 0..16), flat color per face. */
    private static void box(PoseStack ps, VertexConsumer vc, float x0, float y0, float z0, float x1, float y1, float z1,
                            int c, int light, int overlay) {
        PoseStack.Pose pose = ps.last();
        // Each row holds 16 floats: four corners (12 values), the normal (3) and a shade factor.
        float[][] faces = {
                // four corners, normal, shade
                {x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0, 0, 1, 0, 1.0f},  // top
                {x0, y0, z1, x0, y0, z0, x1, y0, z0, x1, y0, z1, 0, -1, 0, 0.6f}, // bottom
                {x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0, 0, 0, -1, 0.85f},// -z
                {x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, 0, 0, 1, 0.85f}, // +z
                {x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, -1, 0, 0, 0.75f},// -x
                {x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1, 1, 0, 0, 0.75f}, // +x
        };
        for (float[] f : faces) {
            // Shade darkens each face. For example, brass red 0xC9 (201) × 0.6 on the bottom face
            // gives 120.
            int r = (int) (((c >> 16) & 0xff) * f[15]), g = (int) (((c >> 8) & 0xff) * f[15]), b = (int) ((c & 0xff) * f[15]);
            for (int k = 0; k < 4; k++) {
                // Alpha is fixed at 255, so boxes are opaque.
                vertex(pose, vc, f[k * 3], f[k * 3 + 1], f[k * 3 + 2], f[12], f[13], f[14], r, g, b, 255, light, overlay);
            }
        }
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer vc, float x, float y, float z, float nx, float ny, float nz,
                               int r, int g, int b, int a, int light, int overlay) {
        // Dividing by 16 turns pixels into blocks. The fixed UV means the colour set here is all
        // that shows.
        vc.addVertex(pose, x / 16f, y / 16f, z / 16f).setColor(r, g, b, a).setUv(0.5f, 0.5f).setOverlay(overlay).setLight(light).setNormal(pose, nx, ny, nz);
    }
}
