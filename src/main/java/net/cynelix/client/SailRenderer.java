package net.cynelix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.cynelix.ship.SailBlock;
import net.cynelix.ship.SailBlockEntity;
import net.cynelix.ship.SailCloth;

/**
 * Draws sail blocks as one shared sheet of cloth: tinted with the block's
 * dye, bellying and rippling in the wind while rigged, and carrying the
 * flag on rigged sheets.
 */
public class SailRenderer implements BlockEntityRenderer<SailBlockEntity> {

    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("onepiece", "textures/block/sail.png");

    /**
     * At 0.15 the wind term in Cloth comes out exactly zero ((0.15 - 0.15) / 0.85 = 0), so sails
     * drawn with this value skip the belly and gust path and show only idle motion.
     */
    public static final float BREEZE = 0.15f;

    /** Flag size as a fraction of the sheet's smaller dimension. */
    private static final float FLAG_SIZE = 0.8f;

    /**
     * Each flag face is pushed this far along its own normal, so it sits just off the sail surface
     * on both sides instead of in the same plane.
     */
    private static final float PAINT = 0.004f;

    public SailRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(SailBlockEntity be, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        Level level = be.getLevel();
        // Reading FACING from a state without that property would throw, so a block entity whose
        // block is no longer a sail draws nothing.
        if (level == null || !(be.getBlockState().getBlock() instanceof SailBlock)) return;

        long now = level.getGameTime();
        Direction facing = be.getBlockState().getValue(SailBlock.FACING);

        // Rescan the sheet at most every 10 ticks, or at once when the facing
        // changed. Every sail on the sheet caches the same result.
        if (be.sheet == null || be.sheet.facing() != facing || now - be.scanned > 10) {
            // Taken before the sheet is replaced, so the sound only plays on a change from
            // unrigged to rigged.
            boolean wasRigged = be.sheet != null && be.sheet.rigged();
            boolean firstScan = be.sheet == null;
            final List<SailBlockEntity> blockEntities = new ArrayList<SailBlockEntity>();
            // Each position on the sheet reports back here, and its sail block entity is collected
            // so that all of them share this scan.
            SailCloth.Sheet sheet = SailCloth.scan(level::getBlockState, be.getBlockPos(),
                    p -> {
                        var found = level.getBlockEntity(p);
                        if (found instanceof SailBlockEntity sailBe) {
                            blockEntities.add(sailBe);
                        }
                    });
            // Every collected sail gets the same sheet and timestamp, so the other sails on the
            // sheet skip their own rescan for the next 10 ticks.
            for (SailBlockEntity s : blockEntities) {
                s.sheet = sheet;
                s.scanned = now;
                s.lashings = SailCloth.lashings(level::getBlockState, s.getBlockPos(), facing);
            }
            // No sound on the first scan (be.sheet was null before it), so a sheet that is already
            // rigged when loaded stays silent.
            if (sheet.rigged() && !wasRigged && !firstScan) {
                level.playLocalSound(be.getBlockPos(), SoundEvents.ARMOR_EQUIP_ELYTRA.value(), SoundSource.BLOCKS, 0.8f, 0.7f, false);
            }
            // Set directly as well, so this block is covered even if the scan did not report it.
            be.sheet = sheet;
            be.scanned = now;
            be.lashings = SailCloth.lashings(level::getBlockState, be.getBlockPos(), facing);
        }

        // Seconds of game time (20 ticks per second); partialTick keeps the motion smooth between
        // ticks.
        float t = (now + partialTick) / 20.0F;
        draw(pose, buffers.getBuffer(RenderType.entityCutout(TEXTURE)), be.getBlockPos(), be.sheet, be.lashings, t, BREEZE, light, colour(be.getBlockState()));

        // The flag is only shown on a rigged sheet.
        ResourceLocation flag = FlagTextures.get(be.flag);
        // be.sheet is never null here because the block above fills it.
        if (flag != null && be.sheet.rigged()) {
            drawFlag(pose, buffers.getBuffer(RenderType.entityCutout(flag)), be.getBlockPos(), be.sheet, t, BREEZE, light);
        }
    }

    /**
     * The part of the flag that falls in this block's cell. The flag is
     * centred on the sheet, sized by {@link #FLAG_SIZE}, and follows the
     * same cloth shape as {@link #draw}.
     */
    public static void drawFlag(PoseStack pose, VertexConsumer out, BlockPos p, SailCloth.Sheet sheet, float t, float wind, int light) {
        Direction f = sheet.facing();
        Direction r = f.getClockWise();
        float nx = f.getStepX(), nz = f.getStepZ();
        float rx = r.getStepX(), rz = r.getStepZ();
        // Column and row of this block within the sheet, counted from the sheet's lower-left
        // corner.
        int u = SailCloth.across(p, f) - sheet.u0();
        int v = p.getY() - sheet.v0();

        // For a 5 by 3 sheet: size = 0.8 * 3 = 2.4, fu0 = 1.3, fv0 = 0.3.
        float size = FLAG_SIZE * Math.min(sheet.width(), sheet.height());
        float fu0 = (sheet.width() - size) / 2.0F;
        float fv0 = (sheet.height() - size) / 2.0F;
        // Clips the flag rectangle to this cell; for u = 1 in the 5 by 3 example, a0 = 1.3 and a1
        // = 2.
        float a0 = Math.max(u, fu0), a1 = Math.min(u + 1, fu0 + size);
        float b0 = Math.max(v, fv0), b1 = Math.min(v + 1, fv0 + size);
        if (a0 >= a1 || b0 >= b1) return; // no part of the flag in this cell

        Cloth cloth = new Cloth(sheet, t, wind, true);
        // About four segments per block, and at least one for a thin sliver of flag.
        int ni = Math.max(1, (int) Math.ceil((a1 - a0) * 4));
        int nj = Math.max(1, (int) Math.ceil((b1 - b0) * 4));
        float[][][] pos = new float[ni + 1][nj + 1][];
        for (int i = 0; i <= ni; i++) {
            for (int j = 0; j <= nj; j++) {
                float cu = a0 + (a1 - a0) * i / ni;
                float cv = b0 + (b1 - b0) * j / nj;
                float d = cloth.offset(cu, cv);
                float e = 0.02F;
                float du = (cloth.offset(cu + e, cv) - cloth.offset(cu - e, cv)) / (2 * e);
                float dv = (cloth.offset(cu, cv + e) - cloth.offset(cu, cv - e)) / (2 * e);
                // The slopes of the offset tilt the flat facing normal, the same way as in draw.
                float ox = nx - rx * du, oy = -dv, oz = nz - rz * du;
                float len = Mth.sqrt(ox * ox + oy * oy + oz * oz);
                float s = cu - u;
                // position, normal, and uv as the fraction of the flag field
                pos[i][j] = new float[] {
                        0.5f + rx * (s - 0.5f) + nx * d, cv - v, 0.5f + rz * (s - 0.5f) + nz * d,
                        ox / len, oy / len, oz / len, (cu - fu0) / size, 1f - (cv - fv0) / size,
                };
            }
        }
        PoseStack.Pose last = pose.last();
        // Front and back faces; the front mirrors u.
        for (int i = 0; i < ni; i++) {
            for (int j = 0; j < nj; j++) {
                // The two faces use opposite vertex order, so each one faces out on its own side.
                int[][] front = {{i, j}, {i, j + 1}, {i + 1, j + 1}, {i + 1, j}};
                int[][] back = {{i, j}, {i + 1, j}, {i + 1, j + 1}, {i, j + 1}};
                for (int[] c : front) paint(out, last, pos[c[0]][c[1]], 1, true, light);
                for (int[] c : back) paint(out, last, pos[c[0]][c[1]], -1, false, light);
            }
        }
    }

    private static void paint(VertexConsumer out, PoseStack.Pose pose, float[] q, int side, boolean flip, int light) {
        // side is +1 for the front and -1 for the back; it moves the vertex out along its face's
        // normal and flips that normal.
        out.addVertex(pose, q[0] + q[3] * PAINT * side, q[1] + q[4] * PAINT * side, q[2] + q[5] * PAINT * side)
                .setColor(255, 255, 255, 255)
                .setUv(flip ? 1f - q[6] : q[6], q[7])
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, q[3] * side, q[4] * side, q[5] * side);
    }

    @Override
    public AABB getRenderBoundingBox(SailBlockEntity be) {
        // The cloth reaches outside its block through corner steps up to 0.5 past the cell and
        // offsets along the facing. The box is grown by 2 so the sail is not culled while any of
        // it is on screen.
        return new AABB(be.getBlockPos()).inflate(2);
    }

    public static int colour(BlockState state) {
        // Only the low 24 bits are used as RGB; anything that is not a sail is drawn untinted
        // white.
        return state.getBlock() instanceof SailBlock sail ? sail.color.getTextureDiffuseColor() & 0xFFFFFF : 0xFFFFFF;
    }

    /**
     * One block's part of the sheet: a grid of points, shaped by
     * {@link Cloth} and drawn from both sides.
     */
    public static void draw(PoseStack pose, VertexConsumer out, BlockPos p, SailCloth.Sheet sheet,
                            int lashings, float t, float wind, int light, int rgb) {
        Direction f = sheet.facing();
        Direction r = f.getClockWise();
        float nx = f.getStepX(), nz = f.getStepZ();
        float rx = r.getStepX(), rz = r.getStepZ();
        int u = SailCloth.across(p, f) - sheet.u0();
        int v = p.getY() - sheet.v0();
        // An unrigged sheet is drawn flat.
        boolean formed = sheet.rigged();
        boolean shaped = formed;
        Cloth cloth = new Cloth(sheet, t, wind, formed);

        // Lashed outer corners get extra steps reaching past the cell.
        boolean leftCol = u == sheet.rowStart()[v], rightCol = u == sheet.rowEnd()[v];
        boolean bottomRow = v == 0, topRow = v == sheet.height() - 1;
        boolean corner = formed && (leftCol || rightCol) && (bottomRow || topRow);
        // Lashing bits: 1 left, 2 right, 4 bottom, 8 top. A flat, unrigged sheet needs only one
        // quad per cell.
        float[] ss = steps(corner && leftCol && (lashings & 1) != 0, corner && rightCol && (lashings & 2) != 0, shaped ? 4 : 1);
        float[] ts = steps(corner && bottomRow && (lashings & 4) != 0, corner && topRow && (lashings & 8) != 0, shaped ? 4 : 1);
        // Point counts; each axis has one quad fewer than points.
        int ni = ss.length, nj = ts.length;

        // Every point carries its normal so the lighting bends with the
        // shape.
        float[][] px = new float[ni][nj], py = new float[ni][nj], pz = new float[ni][nj];
        float[][] qx = new float[ni][nj], qy = new float[ni][nj], qz = new float[ni][nj];
        for (int i = 0; i < ni; i++) {
            for (int j = 0; j < nj; j++) {
                float s = ss[i], tt = ts[j];
                float cu = u + s, cv = v + tt;
                float d = shaped ? cloth.offset(cu, cv) : 0f;
                // Block-local position: centred at 0.5, spread along the clockwise axis, and
                // pushed along the facing by the cloth offset.
                px[i][j] = 0.5f + rx * (s - 0.5f) + nx * d;
                py[i][j] = tt;
                pz[i][j] = 0.5f + rz * (s - 0.5f) + nz * d;

                // The flat normal is the facing itself.
                float ox = nx, oy = 0f, oz = nz;
                if (shaped) {
                    // Central difference of the shape along the sheet u and v.
                    float e = 0.02f;
                    float du = (cloth.offset(cu + e, cv) - cloth.offset(cu - e, cv)) / (2 * e);
                    float dv = (cloth.offset(cu, cv + e) - cloth.offset(cu, cv - e)) / (2 * e);
                    ox = nx - rx * du;
                    oy = -dv;
                    oz = nz - rz * du;
                }
                float len = Mth.sqrt(ox * ox + oy * oy + oz * oz);
                qx[i][j] = ox / len;
                qy[i][j] = oy / len;
                qz[i][j] = oz / len;
            }
        }

        PoseStack.Pose last = pose.last();
        // Each quad's uv is taken relative to the cell its centre lies in.
        for (int i = 0; i < ni - 1; i++) {
            // Quads in the extension steps borrow the neighbouring cell's texture. Between -0.5
            // and -0.25 the centre is -0.375, so baseU = -1 and u runs 0.5 to 0.75, staying inside
            // 0..1.
            float baseU = Mth.floor((ss[i] + ss[i + 1]) / 2);
            for (int j = 0; j < nj - 1; j++) {
                float baseV = Mth.floor((ts[j] + ts[j + 1]) / 2);
                int[][] front = {{i, j}, {i, j + 1}, {i + 1, j + 1}, {i + 1, j}};
                int[][] back = {{i, j}, {i + 1, j}, {i + 1, j + 1}, {i, j + 1}};
                for (int[] c : front) {
                    vertex(out, last, px, py, pz, qx, qy, qz, ss, ts, baseU, baseV, c[0], c[1], 1, light, rgb);
                }
                for (int[] c : back) {
                    vertex(out, last, px, py, pz, qx, qy, qz, ss, ts, baseU, baseV, c[0], c[1], -1, light, rgb);
                }
            }
        }
    }

    /**
     * Grid steps along one axis: 0..1 in n parts, plus -0.5 and -0.25 before
     * and 1.25 and 1.5 after where requested.
     */
    private static float[] steps(boolean before, boolean after, int n) {
        // With before set and n = 4 the result is -0.5, -0.25, 0, 0.25, 0.5, 0.75, 1.
        List<Float> out = new ArrayList<Float>();
        if (before) {
            out.add(-0.5f);
            out.add(-0.25f);
        }
        for (int i = 0; i <= n; i++) {
            out.add((float) i / n);
        }
        if (after) {
            out.add(1.25f);
            out.add(1.5f);
        }
        float[] a = new float[out.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = out.get(i);
        }
        return a;
    }

    private static void vertex(VertexConsumer out, PoseStack.Pose pose, float[][] px, float[][] py, float[][] pz,
                               float[][] qx, float[][] qy, float[][] qz, float[] ss, float[] ts, float baseU, float baseV,
                               int i, int j, int side, int light, int rgb) {
        out.addVertex(pose, px[i][j], py[i][j], pz[i][j])
                .setColor((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, 255)
                .setUv(ss[i] - baseU, 1f - (ts[j] - baseV))
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, qx[i][j] * side, qy[i][j] * side, qz[i][j] * side);
    }

    /**
     * The shape of one sheet at a moment: corner hang blended with idle
     * ripple, wind belly and gusts.
     */
    private static final class Cloth {
        private final float w, h;
        private final float span;
        private final float idleDepth;
        private final float ripple;
        private final float idlePhase;
        private final float wind;
        private final float gust;
        private final float belly;
        private final float waveAmp;
        private final float wavePhase;
        private final boolean formed;
        private final float[] corners;
        private final float bulge;
        private final float room;
        private final float sw;
        private final float sh;
        private final SailCloth.Sheet sheet;
        private final float[] cu;
        private final float[] cv;

        Cloth(SailCloth.Sheet sheet, float t, float windIn, boolean formed) {
            this.formed = formed;
            this.corners = sheet.corners();
            this.bulge = sheet.bulge();
            this.room = sheet.room();
            this.sw = sheet.width();
            this.sh = sheet.height();
            this.sheet = sheet;
            int top = sheet.height() - 1;
            // Corner i of corners() sits at (cu[i], cv[i]): bottom-left, bottom-right, top-left,
            // top-right. The +1 reaches the far edge of the last block in the row.
            this.cu = new float[]{sheet.rowStart()[0], sheet.rowEnd()[0] + 1, sheet.rowStart()[top], sheet.rowEnd()[top] + 1};
            this.cv = new float[]{0, 0, sh, sh};

            this.w = sheet.width() + 1;
            this.h = sheet.height() + 1;
            // For a 3 by 5 sheet: w = 4, h = 6, span = clamp(1.2, 0.3, 1.8) = 1.2.
            this.span = Mth.clamp(Math.min(w, h) * 0.3F, 0.3F, 1.8F);
            // Idle breathing: two sine terms so the depth varies over time.
            this.idleDepth = 0.12F * span * (1F + 0.08F * Mth.sin(t * 1.3F) + 0.04F * Mth.sin(t * 3.1F));
            this.ripple = 0.08F * Math.min(1F, Math.min(w, h) * 0.4F);
            this.idlePhase = t * 2.2F;

            // Wind strength above the breeze level, smoothstepped to 0..1.
            float x = Mth.clamp((windIn - 0.15F) / 0.85F, 0F, 1F);
            // Smoothstep: 0 at or below the breeze level, 1 at full wind, with a smooth rise
            // between.
            this.wind = x * x * (3F - 2F * x);
            // Gusts from two slow sine waves raised to powers.
            float g1 = 0.5F + 0.5F * Mth.sin(t * 0.85F);
            float g2 = 0.5F + 0.5F * Mth.sin(t * 1.37F + 1.3F);
            // gust lies between 0 and 1.6.
            this.gust = g1 * g1 * g1 + 0.6F * g2 * g2 * g2 * g2;
            this.belly = span * wind * (0.45F + 0.35F * gust);
            this.waveAmp = 0.14F * span * wind * (0.5F + 0.5F * gust);
            this.wavePhase = t * 1.1F;
        }

        /** Offset along the facing axis at sheet coordinates (u, v). */
        float offset(float u, float v) {
            if (!formed) return 0F;
            // The moving part is clamped to -0.04..room before it is scaled by bulge, so the cloth
            // never swings far behind its plane.
            return hang(u, v) + bulge * Mth.clamp(moving(u, v), -0.04f, room);
        }

        /** Inverse-distance blend of the set corner offsets. */
        private float hang(float u, float v) {
            // The flat field's weight of 1 pulls the hang toward 0 away from the corners. The 0.05
            // keeps k finite at a corner, where k = 20 and that corner's offset counts about 20 to
            // 1 against the flat field.
            float sum = 0, weights = 1; // 1: weight of the flat field
            for (int i = 0; i < 4; i++) {
                if (!Float.isNaN(corners[i])) {
                    float du = u - cu[i], dv = v - cv[i];
                    float k = 1f / (du * du + dv * dv + 0.05f);
                    sum += corners[i] * k;
                    weights += k;
                }
            }
            return sum / weights;
        }

        /** Idle ripple and wind belly, pinned to zero at the sheet's edges. */
        private float moving(float u, float v) {
            float[] run = sheet.spanAt(v);
            // Normalised across this row with half a block of padding, so u = run[0] - 0.5 gives 0
            // and sin(PI * nu) pins the edge.
            float nu = Mth.clamp((u - run[0] + 0.5f) / (run[1] - run[0] + 1), 0f, 1f);
            // h is height + 1, so v = -0.5 gives 0 and v = height + 0.5 gives 1.
            float nv = (v + 0.5f) / h;
            float su = Mth.sin(Mth.PI * nu), sv = Mth.sin(Mth.PI * nv);
            float pin = su * sv;

            // Breathing plus two travelling ripples, strongest away from the
            // edges.
            float idle = idleDepth * pin
                    + ripple * Mth.sin(Mth.TWO_PI * (u * 0.35F + v * 0.15F) - idlePhase) * (0.2F + 0.8F * pin)
                    + ripple * 0.5F * Mth.sin(Mth.TWO_PI * (u * 0.8F - v * 0.3F) - idlePhase * 1.7F) * pin;

            // Calm air, which includes any wind at or below the breeze level, keeps only the idle
            // motion.
            if (wind <= 0.001F) return idle;

            // Belly deepest at the centre, plus a wave travelling outward
            // from it.
            float du = (nu - 0.5F) * 2F, dv = (nv - 0.5F) * 2F;
            float r = Mth.sqrt(du * du + dv * dv);
            // The power below 1 widens the belly toward the edges while keeping them at zero.
            float full = belly * (float) Math.pow(pin, 0.8);
            float gather = waveAmp * Mth.sin(Mth.TWO_PI * (1.3F * r + wavePhase)) * pin * (1F - 0.4F * r);
            // At full wind the idle motion is cut to a quarter, under the belly.
            return idle * (1F - 0.75F * wind) + full + gather;
        }
    }
}
