/*
 * Handles two client-side ship features: right-clicking cargo blocks on ships, and outlining a
 * previewed set of block positions. On a use key press, use calls pick to find the nearest ship
 * block under the crosshair. If that block is cargo and no ordinary hit is closer, it sends the
 * ship id and local position to the server and cancels the vanilla action. showPreview stores the
 * positions that render outlines each frame until they are replaced.
 */
package net.cynelix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.cynelix.ship.ShipCargo;
import net.cynelix.ship.ShipEntity;
import net.cynelix.ship.ShipNetwork;

public final class ShipClient {
    /**
     * Outlined positions in world coordinates; while empty, render returns at once.
     */
    private static List<BlockPos> preview = List.of();

    /**
     * Subset of preview drawn in red; kept as a HashSet for per-block contains checks.
     */
    private static Set<BlockPos> unrigged = Set.of();

    private ShipClient() {
    }

    public static void register() {
        NeoForge.EVENT_BUS.addListener(ShipClient::render);
        NeoForge.EVENT_BUS.addListener(ShipClient::use);
        PostClimbing.register();
    }

    /**
     * A ship block under the crosshair and its distance along the look ray.
     */
    private record ShipHit(ShipEntity ship, BlockPos pos, double distance) {
    }

    private static void use(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.getInstance();
        if (event.isUseItem() && mc.player != null && mc.level != null) {
            ShipHit hit = pick(mc, mc.player.blockInteractionRange());
            if (hit == null) return;
            BlockState state = hit.ship().structure().get(hit.pos().getX(), hit.pos().getY(), hit.pos().getZ());
            if (!ShipCargo.isCargo(state)) return;
            // Vanilla resolved something closer than the ship block.
            HitResult vanilla = mc.hitResult;
            // The 0.05 margin equals pick's step size. A ship hit at 3.0 beats a vanilla hit at
            // 2.96, since 2.96 is not below 2.95.
            if (vanilla != null && vanilla.getType() != HitResult.Type.MISS
                    && vanilla.getLocation().distanceTo(mc.player.getEyePosition()) < hit.distance() - 0.05) {
                return;
            }
            PacketDistributor.sendToServer(new ShipNetwork.UseBlock(hit.ship().getId(), hit.pos()));
            event.setSwingHand(false);
            // Cancelling, with the swing turned off, keeps vanilla from also using the item or
            // block.
            event.setCanceled(true);
        }
    }

    /**
     * Marches the look ray in each ship's local space and tests the blocks'
     * collision boxes; returns the nearest hit within reach.
     */
    private static ShipHit pick(Minecraft mc, double reach) {
        // Nearest wins because limit shrinks to the best distance found so far, so later ships are
        // marched only up to it. The first sampled point inside a collision box ends that ship's
        // march. Ships farther than reach plus 64 are skipped by squared distance.
        Vec3 eye = mc.player.getEyePosition();
        Vec3 look = mc.player.getViewVector(1f);
        ShipHit best = null;
        for (ShipEntity ship : ShipEntity.loaded(mc.level)) {
            if (ship.isRemoved() || ship.distanceToSqr(eye) > (reach + 64) * (reach + 64)) continue;
            Vec3 from = ShipEntity.toLocal(ship.position(), ship.getYRot(), eye);
            // The direction is converted about the origin, so only the ship's yaw applies.
            Vec3 dir = ShipEntity.toLocal(Vec3.ZERO, ship.getYRot(), look);
            double limit = best != null ? best.distance() : reach;
            for (double t = 0; t <= limit; t += 0.05) {
                double x = from.x + dir.x * t, y = from.y + dir.y * t, z = from.z + dir.z * t;
                // Floor, not a cast: a cast would truncate negative
                // coordinates toward zero.
                int bx = (int) Math.floor(x + 0.5), by = (int) Math.floor(y), bz = (int) Math.floor(z + 0.5);
                if (!ship.structure().has(bx, by, bz)) continue;
                VoxelShape shape = ship.structure().get(bx, by, bz).getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
                // Test the point against the block's collision boxes.
                double ix = x + 0.5 - bx, iy = y - by, iz = z + 0.5 - bz;
                boolean inside = false;
                for (AABB box : shape.toAabbs()) {
                    if (ix >= box.minX && ix <= box.maxX && iy >= box.minY && iy <= box.maxY
                            && iz >= box.minZ && iz <= box.maxZ) {
                        inside = true;
                        break;
                    }
                }
                if (!inside) continue;
                best = new ShipHit(ship, new BlockPos(bx, by, bz), t);
                break;
            }
        }
        return best;
    }

    public static void showPreview(List<BlockPos> blocks, List<BlockPos> badSails) {
        preview = blocks;
        // Replaces both sets; badSails is copied, blocks is kept as given.
        unrigged = new HashSet<>(badSails);
    }

    private static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS || preview.isEmpty()) return;
        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        VertexConsumer lines = buffers.getBuffer(RenderType.lines());
        pose.pushPose();
        // Preview positions are world coordinates, so the pose is shifted by the camera position.
        pose.translate(-cam.x, -cam.y, -cam.z);
        for (int i = 0; i < preview.size(); i++) {
            BlockPos p = preview.get(i);
            // Boxes more than 160 blocks from the camera (25600 squared) are skipped.
            if (p.distToCenterSqr(cam) > 160 * 160) continue;
            boolean wheel = i == 0;
            boolean bad = unrigged.contains(p);
            // The first entry is drawn green, red marks unrigged, and the rest are amber.
            float r = wheel ? 0.3f : 1.0f;
            float gr = wheel ? 1.0f : bad ? 0.15f : 0.78f;
            float b = wheel ? 0.4f : bad ? 0.15f : 0.2f;
            // Each box is grown by g so its lines sit just outside the block faces.
            double g = 0.002;
            LevelRenderer.renderLineBox(pose, lines, p.getX() - g, p.getY() - g, p.getZ() - g, p.getX() + 1 + g, p.getY() + 1 + g, p.getZ() + 1 + g, r, gr, b, 1f);
        }
        pose.popPose();
        // Flushes the lines now, while this pose is still the one in use.
        buffers.endBatch(RenderType.lines());
    }
}
