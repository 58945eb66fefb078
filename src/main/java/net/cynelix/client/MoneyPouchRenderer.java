/*
 * Draws a leather money pouch, built from coloured geometry on one white texture, both as a placed
 * block and as an item. The block renderer moves the origin to the centre of the block floor,
 * turns it by the block's facing and calls draw. draw works in pixel units: it lofts the body from
 * a radius profile, caps the bottom and mouth, adds a cord ring, knot and hanging ends, then
 * places coins through coin. The item renderer reuses draw with a small lift.
 */
package net.cynelix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.cynelix.block.MoneyPouchBlock;
import net.cynelix.block.MoneyPouchBlockEntity;

public class MoneyPouchRenderer implements BlockEntityRenderer<MoneyPouchBlockEntity> {
    private static final ResourceLocation WHITE =
            ResourceLocation.fromNamespaceAndPath("onepiece", "textures/entity/race_white.png");

    private static final int LEATHER = 0x7E4F2C;       // 革 ベース
    private static final int LEATHER_DARK = 0x5E3920;  // 影
    private static final int LEATHER_LIGHT = 0x93603A; // ハイライト
    private static final int SEAM = 0xD8C49A;          // 縫い糸
    private static final int INSIDE = 0x2A190C;        // 口の中の暗がり
    private static final int GOLD = 0xE4B83E;
    private static final int GOLD_RIM = 0xB98A22;
    private static final int GOLD_SIGN = 0xA87A18;
    private static final int CORD = 0xD9AE48;          // 口ひも
    private static final int CORD_DARK = 0xA67E2A;

    public MoneyPouchRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public void render(MoneyPouchBlockEntity be, float partialTick, PoseStack ps,
                       MultiBufferSource buffers, int light, int overlay) {
        ps.pushPose();
        // Puts draw's origin, the floor centre, at the middle of the block's floor.
        ps.translate(0.5, 0.0, 0.5);
        BlockState st = be.getBlockState();
        if (st.hasProperty(MoneyPouchBlock.FACING)) {
            // Direction.toYRot gives 0 for SOUTH and 180 for NORTH, so a NORTH-facing pouch is not
            // turned and a SOUTH one turns 180°. A state without FACING is drawn unturned.
            ps.mulPose(Axis.YP.rotationDegrees(180f - st.getValue(MoneyPouchBlock.FACING).toYRot()));
        }
        draw(ps, buffers.getBuffer(RenderType.entityCutoutNoCull(WHITE)), light, overlay);
        ps.popPose();
    }

    /**
     * 袋の形状。原点＝床の中心、単位は px。
     * 革の胴・口ひも・口に盛った銭と足元に散った銭。
     */
    static void draw(PoseStack ps, VertexConsumer vc, int light, int overlay) {
        MeitoModels.Builder b = new MeitoModels.Builder(ps, vc, light, overlay, 1);

        // 胴: 高さごとの半径 {y, r}。丸底から膨らみ、首で絞れて口で少し開く。
        float[][] prof = {
                {0.0f, 2.6f}, {0.6f, 3.9f}, {1.6f, 4.6f}, {3.0f, 4.85f}, {4.4f, 4.6f},
                {5.6f, 3.9f}, {6.6f, 2.7f}, {7.3f, 2.05f}, {7.9f, 2.15f}, {8.5f, 2.75f},
                {8.9f, 2.95f}};
        // Each ring has 24 points, 15° apart.
        int sides = 24;
        float[][] prev = null;
        for (int k = 0; k < prof.length; k++) {
            float y = prof[k][0], r = prof[k][1];
            float[][] ring = new float[sides][];
            for (int j = 0; j < sides; j++) {
                float a = j / (float) sides * Mth.TWO_PI;
                // ひだを 2 種。高さで位相をずらし、縦のすじにならないように。
                float lump = 1f + 0.05f * Mth.sin(a * 3f + y) + 0.035f * Mth.sin(a * 7f - y * 2f);
                ring[j] = new float[]{Mth.cos(a) * r * lump, Mth.sin(a) * r * lump};
            }
            // The first profile row has no ring below it and becomes the bottom cap; each later
            // row lofts from the previous height, so 11 rows give 10 bands.
            if (prev != null) {
                int[] colors = new int[sides];
                for (int j = 0; j < sides; j++) {
                    // 暗・主・明の革を散らし、5 段目の帯だけ一つおきに縫い糸。
                    boolean nuitoo = (k == 4) && (j % 2 == 0);
                    // The %5 test runs before %4, so j + k = 20 gives the dark shade, not the
                    // light one. For k = 1, j = 3 the sum is 4, giving the light shade. k = 4 is
                    // the band from y 3.0 to 4.4, the widest part.
                    colors[j] = nuitoo ? SEAM
                            : ((j + k) % 5 == 0) ? LEATHER_DARK
                            : ((j + k) % 4 == 0) ? LEATHER_LIGHT : LEATHER;
                }
                b.loft(prof[k - 1][0], prev, y, ring, colors);
            } else {
                b.cap(y, ring, LEATHER_DARK, false); // 底
            }
            prev = ring;
        }
        // oval gives a plain circle with the same 24 points as the body rings, set 0.3 px below
        // the rim at 8.9.
        b.cap(8.6f, oval(2.7f, sides), INSIDE, true); // 口の中の暗がり

        // 首に巻いた口ひものリング
        for (int j = 0; j < 16; j++) {
            // 16 alternating cord segments at radius 2.25, just outside the neck, whose profile
            // radius is 2.05 at y 7.3.
            float a0 = j / 16f * Mth.TWO_PI, a1 = (j + 1) / 16f * Mth.TWO_PI;
            float r = 2.25f;
            WeaponModels.tube(b, new float[]{Mth.cos(a0) * r, 7.45f, Mth.sin(a0) * r},
                    new float[]{Mth.cos(a1) * r, 7.45f, Mth.sin(a1) * r}, 0.32f, j % 2 == 0 ? CORD : CORD_DARK);
        }
        // 口ひも: 結び目と垂れる両端。
        ps.pushPose();
        // In pixels this is (2.35, 7.4, 0): the knot sits on the cord ring's +x side, where both
        // hanging ends start.
        ps.translate(0.146875, 0.4625, 0.0);
        WeaponModels.sphere(b, 0.5f, CORD, CORD_DARK);
        ps.popPose();
        WeaponModels.rod(b, new float[][]{{2.5f, 7.2f, 0}, {3.4f, 6.2f, 0.3f}, {4.2f, 5.0f, 0.2f}},
                0.22f, CORD);
        WeaponModels.rod(b, new float[][]{{2.5f, 7.2f, -0.2f}, {3.3f, 6.4f, -0.7f}, {3.9f, 5.6f, -1.1f}},
                0.22f, CORD_DARK);

        // 銭: 口に盛り上がる山。{x, y, z, 傾き, 向き}
        float[][] piles = {
                {0, 8.7f, 0, 0, 0},
                {-1.1f, 8.9f, 0.5f, 25, 40},
                {1.0f, 9.0f, -0.6f, -20, 110},
                {0.3f, 9.3f, 1.1f, 35, 200},
                {-0.6f, 9.5f, -1.0f, -30, 290},
                {0.2f, 9.8f, 0.1f, 12, 75},
        };
        // Each row is {x, y, z, tilt, yaw}; heights 8.7 to 9.8 heap the coins above the mouth cap
        // at 8.6.
        for (float[] c : piles) coin(b, ps, c[0], c[1], c[2], c[3], c[4]);
        // 横に積んだ銭と、足元に散った銭。
        for (int i = 0; i < 4; i++) coin(b, ps, 5.4f + 0.1f * i, 0.36f * i, 3.6f - 0.08f * i, 0, i * 37);
        coin(b, ps, -5.6f, 0, 3.4f, 0, 15);
        coin(b, ps, -4.4f, 0, 5.5f, 0, 60);
        coin(b, ps, 3.2f, 0, -5.6f, 0, 120);
        // This coin is raised 1.25 px and tilted 70°, so it leans on edge.
        coin(b, ps, -2.0f, 1.25f, -5.15f, 70, 0);
    }

    /**
     * 銭一枚。px 座標 (x,y,z) に置き、向きを回してから傾ける。
     * 縁の厚みと上下の地金、両面に印。
     */
    private static void coin(MeitoModels.Builder b, PoseStack ps, float x, float y, float z,
                             float tiltDeg, float yawDeg) {
        ps.pushPose();
        // Pixel coordinates become block units here; the tilt is applied after the yaw, so it
        // turns about the coin's own yawed X axis.
        ps.translate(x / 16f, y / 16f, z / 16f);
        ps.mulPose(Axis.YP.rotationDegrees(yawDeg));
        ps.mulPose(Axis.XP.rotationDegrees(tiltDeg));
        float r = 1.35f, h = 0.34f;
        // 縁(厚み) + 上下の地金。
        b.disc(0, h, 20, a -> 1f, r, r, GOLD_RIM);
        b.disc(h, h + 0.06f, 20, a -> 1f, r * 0.82f, r * 0.82f, GOLD);
        b.disc(-0.06f, 0, 20, a -> 1f, r * 0.82f, r * 0.82f, GOLD);
        // 印（表と裏の両面）。
        for (float fy : new float[]{h + 0.06f, -0.12f}) {
            b.box(-0.45f, fy, -0.62f, -0.25f, fy + 0.06f, 0.62f, GOLD_SIGN);
            b.box(-0.25f, fy, -0.62f, 0.35f, fy + 0.06f, -0.45f, GOLD_SIGN);
            b.box(-0.25f, fy, -0.08f, 0.3f, fy + 0.06f, 0.08f, GOLD_SIGN);
            b.box(-0.25f, fy, 0.45f, 0.35f, fy + 0.06f, 0.62f, GOLD_SIGN);
            b.box(0.3f, fy, -0.45f, 0.48f, fy + 0.06f, -0.08f, GOLD_SIGN);
            b.box(0.3f, fy, 0.08f, 0.5f, fy + 0.06f, 0.45f, GOLD_SIGN);
            b.box(-0.1f, fy, -0.85f, 0.02f, fy + 0.06f, 0.85f, GOLD_SIGN);
        }
        ps.popPose();
    }

    private static float[][] oval(float r, int n) {
        float[][] p = new float[n][];
        for (int i = 0; i < n; i++) {
            float a = i / (float) n * Mth.TWO_PI;
            p[i] = new float[]{Mth.cos(a) * r, Mth.sin(a) * r};
        }
        return p;
    }

    /** アイテム表示用: 同じ形状を少し持ち上げて描く。 */
    public static final class Item extends BlockEntityWithoutLevelRenderer {
        public Item() {
            super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
        }

        @Override
        public void renderByItem(ItemStack stack, ItemDisplayContext ctx, PoseStack ps,
                                 MultiBufferSource buffers, int light, int overlay) {
            ps.pushPose();
            // A lift of 0.05 block is 0.8 px, used alike in every display context.
            ps.translate(0.5, 0.05, 0.5);
            draw(ps, buffers.getBuffer(RenderType.entityCutoutNoCull(WHITE)), light, overlay);
            ps.popPose();
        }
    }
}
