/*
 * Keeps a map from block position to a start and end game tick and draws a frosted-ice face over
 * the top of each listed block. add() fills the map from a FrostFloor payload and ties the map to
 * the client level it was filled in, clearing it when the level changes. Once register() has
 * hooked render onto the NeoForge event bus, each after-entities pass draws the faces. render also
 * removes entries whose end tick has passed, and it clears everything if the level no longer
 * matches.
 */
package net.cynelix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Matrix4f;

/**
 * Client-side frosted-ice overlay: a translucent frosted-ice face is drawn on top of each frozen
 * block, moving through the frosted-ice crack stages as it melts. Entries expire on their own and
 * are dropped when the client changes level.
 */
public final class FrostFloorClient {
    private FrostFloorClient() {
    }

    /**
     * These are the four frosted-ice textures, index 0 to 3, used in order as an entry melts.
     */
    private static final net.minecraft.resources.ResourceLocation[] STAGES = new net.minecraft.resources.ResourceLocation[4];
    static {
        for (int i = 0; i < 4; i++)
            STAGES[i] = net.minecraft.resources.ResourceLocation.withDefaultNamespace("textures/block/frosted_ice_" + i + ".png");
    }
    /**
     * Values are {start tick, end tick}. When a position arrives again, its old times are
     * replaced.
     */
    private static final java.util.Map<net.minecraft.core.BlockPos, long[]> FROST = new java.util.HashMap<>();
    private static net.minecraft.world.level.Level level;

    static void register() {
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(FrostFloorClient::render);
    }

    public static void add(net.cynelix.fruit.FruitNetwork.FrostFloor payload) {
        var mc = net.minecraft.client.Minecraft.getInstance();
        // Payloads that arrive with no loaded level are dropped.
        if (mc.level == null) return;
        if (level != mc.level) {
            FROST.clear();
            level = mc.level;
        }
        long now = mc.level.getGameTime();
        // The key is stored as an immutable copy so later changes to the payload's position cannot
        // move it inside the map.
        for (var p : payload.blocks()) FROST.put(p.immutable(), new long[]{now, now + payload.ticks()});
    }

    private static void render(net.neoforged.neoforge.client.event.RenderLevelStageEvent event) {
        if (event.getStage() != net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage.AFTER_ENTITIES || FROST.isEmpty())
            return;
        var mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.level == null || mc.level != level) {
            FROST.clear();
            return;
        }
        // Adding the partial tick lets fades and stage changes move smoothly between game ticks.
        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        double now = mc.level.getGameTime() + pt;
        var cam = event.getCamera().getPosition();
        var ps = event.getPoseStack();
        var pose = ps.last().pose();
        var normals = ps.last();
        // There is one pass per texture stage, so each texture's buffer is fetched at most once
        // per frame.
        for (int stage = 0; stage < 4; stage++) {
            com.mojang.blaze3d.vertex.VertexConsumer vc = null;
            var it = FROST.entrySet().iterator();
            while (it.hasNext()) {
                var e = it.next();
                var life = e.getValue();
                if (now >= life[1]) {
                    // Expired entries are removed only in the first pass; the later passes just
                    // skip them.
                    if (stage == 0) it.remove();
                    continue;
                }
                // fades in over 5 ticks; melts through the stages over the last 40% of its life
                double age = now - life[0];
                double left = life[1] - now;
                double span = life[1] - life[0];
                // Melting starts once 40% of the life is left. With a span of 100 and left 20,
                // melt = 1 - 20/40 = 0.5, so the stage is 2; at left 0 it reaches stage 3.
                double melt = Math.max(0, 1 - left / (span * 0.4));
                int current = Math.min(3, (int) (melt * 4));
                if (current != stage) continue;
                var p = e.getKey();
                // Skipped when the block has turned to air or the space above is filled by
                // something that would cover the face.
                if (mc.level.getBlockState(p).isAir() || !mc.level.getBlockState(p.above()).canBeReplaced())
                    continue;
                // The peak alpha is 0.62. It fades in over the first 5 ticks and out over the last
                // 20, so age 2.5 with plenty of time left gives 0.31.
                float alpha = (float) (0.62 * Math.min(1, age / 5) * Math.min(1, left / 20));
                if (alpha <= 0.01f) continue;
                if (vc == null) vc = mc.renderBuffers().bufferSource()
                        .getBuffer(net.minecraft.client.renderer.RenderType.entityTranslucent(STAGES[stage]));
                // Light is sampled in the space above the block, where the face lies.
                int light = net.minecraft.client.renderer.LevelRenderer.getLightColor(mc.level, p.above());
                // Positions are made relative to the camera. The extra 0.004 lifts the face just
                // off the block top so the two surfaces do not flicker.
                float x = (float) (p.getX() - cam.x), z = (float) (p.getZ() - cam.z),
                        y = (float) (p.getY() + 1.004 - cam.y);
                quad(vc, pose, normals, x, y, z, light, alpha);
            }
        }
    }

    /** One upward unit face, lifted slightly above the block top. */
    private static void quad(com.mojang.blaze3d.vertex.VertexConsumer vc, Matrix4f pose,
                      PoseStack.Pose normals, float x, float y, float z, int light, float a) {
        // Each row gives an x offset, a z offset, u and v, so the texture corners match the unit
        // square's corners.
        float[][] c = {{0, 0, 0, 0}, {0, 1, 0, 1}, {1, 1, 1, 1}, {1, 0, 1, 0}};
        for (float[] v : c) {
            vc.addVertex(pose, x + v[0], y, z + v[1]).setColor(0.86f, 0.94f, 1f, a)
                    .setUv(v[2], v[3]).setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY)
                    .setLight(light).setNormal(normals, 0, 1, 0);
        }
    }
}
