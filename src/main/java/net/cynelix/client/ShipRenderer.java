/*
 * Renders a ship entity each frame by building its ShipMesh on first use and caching it on the
 * entity, then drawing every part under the ship's interpolated yaw. The baked static layers come
 * first, followed by sail cloth with an optional flag over rigged sails, then block entities,
 * spinning wheels and animated blocks. Each part is translated to its own local cell. All of these
 * per-part poses sit inside one outer push, so the caller's pose stack comes back balanced.
 */
package net.cynelix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.cynelix.OnePiece;
import net.cynelix.ship.ShipEntity;
import net.cynelix.ship.ShipWheelBlock;

/** Draws the bake under the entity's yaw. */
public class ShipRenderer extends EntityRenderer<ShipEntity> {
    /** The ship whose block entities are being drawn, null outside that pass. */
    static ShipEntity drawing;

    public ShipRenderer(EntityRendererProvider.Context context) {
        super(context);
        // A zero radius means no entity shadow is cast under the hull.
        this.shadowRadius = 0F;
    }

    @Override
    public void render(ShipEntity ship, float entityYaw, float partialTick,
                       PoseStack pose,
                       MultiBufferSource buffers, int light) {
        // Returning before the mesh check means an empty ship never builds or caches a mesh.
        if (ship.structure().size() == 0) return;   // nothing to draw

        // Any value in clientMesh that is not a ShipMesh, null included, causes a fresh bake here.
        if (!(ship.clientMesh instanceof ShipMesh)) ship.clientMesh = new ShipMesh(ship);
        ShipMesh mesh = (ShipMesh) ship.clientMesh;

        pose.pushPose();
        // Only yaw, interpolated between ticks.
        pose.mulPose(com.mojang.math.Axis.YP.rotationDegrees(
                -net.minecraft.util.Mth.rotLerp(partialTick, ship.yRotO, ship.getYRot())));

        // ShipMesh.render builds its model-view from the current top pose, so it must run after
        // the yaw rotation and before any per-cell translation.
        mesh.render(pose);

        // Sail cloth, animated over time and the ship's wind, tinted by its block.
        float time = (ship.level().getGameTime() + partialTick) / 20F;
        // Time is in seconds: for example, game time 100 with partial tick 0.5 gives 100.5 / 20 =
        // 5.025.
        if (!mesh.sails.isEmpty()) {
            var canvas = buffers.getBuffer(
                    RenderType.entityCutout(SailRenderer.TEXTURE));
            for (var e : mesh.sails.entrySet()) {
                BlockPos p = e.getKey();
                pose.pushPose();
                // This uses the same half-block X/Z shift as the bake in ShipMesh, so sails line
                // up with the static hull; for example, cell (2,1,0) is drawn at (1.5,1,-0.5).
                pose.translate(p.getX() - 0.5, p.getY(), p.getZ() - 0.5);
                SailRenderer.draw(pose, canvas, p, e.getValue(),
                        mesh.lashings.getOrDefault(p, 0), time, ship.clientWind, light,
                        SailRenderer.colour(ship.structure().get(p.getX(), p.getY(), p.getZ())));
                pose.popPose();
            }
            // The flag named in the tag at the origin is painted over rigged sails.
            net.minecraft.nbt.CompoundTag wheelTag =
                    ship.structure().blockEntities.get(net.minecraft.core.BlockPos.ZERO);
            // The flag pass runs only when FlagTextures returns a texture, and only inside the
            // sails branch, so a ship without sails never paints a flag.
            var flag = FlagTextures.get(
                    wheelTag != null ? wheelTag.getString("Flag") : null);
            if (flag != null) {
                var paint = buffers.getBuffer(RenderType.entityCutout(flag));
                for (var e : mesh.sails.entrySet()) {
                    if (!e.getValue().rigged()) continue;
                    BlockPos p = e.getKey();
                    pose.pushPose();
                    pose.translate(p.getX() - 0.5, p.getY(), p.getZ() - 0.5);
                    SailRenderer.drawFlag(pose, paint, p, e.getValue(), time,
                            ship.clientWind, light);
                    pose.popPose();
                }
            }
        }

        // Block entities - signs, lecterns, chests - drawn by their own renderers
        // under the ship's transform.
        var beDispatcher = Minecraft.getInstance().getBlockEntityRenderDispatcher();
        // The field is non-null only while the block-entity renderers below run.
        drawing = ship;
        for (net.minecraft.world.level.block.entity.BlockEntity be : mesh.blockEntities) {
            var renderer = beDispatcher.getRenderer(be);
            if (renderer == null) continue;
            BlockPos p = be.getBlockPos();
            pose.pushPose();
            pose.translate(p.getX() - 0.5, p.getY(), p.getZ() - 0.5);
            // This keeps the entry pushed just above it, so after a failure the stack is unwound
            // back to it and the pop at the end of the loop removes exactly the cell translation.
            PoseStack.Pose saved = pose.last();
            try {
                // One renderer's failure doesn't stop the rest.
                renderer.render(be, partialTick, pose, buffers, light,
                        net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY);
            } catch (RuntimeException e) {
                OnePiece.LOGGER.error("Block entity renderer failed at {}", p, e);
                // Drop any entries the failed renderer left pushed.
                while (pose.last() != saved) pose.popPose();
            }
            pose.popPose();
        }
        drawing = null;

        // Wheels - turned by the helm angle, lerped between ticks, about the axle
        // rather than the cell's centre.
        if (!mesh.wheels.isEmpty()) {
            var wheel = Minecraft.getInstance().getModelManager().getModel(ShipMesh.WHEEL);
            // The helm angle is lerped between ticks; for example, 10 and 20 at partial tick 0.25
            // give 12.5 degrees.
            float helm = net.minecraft.util.Mth.lerp(partialTick,
                    ship.clientHelmO, ship.clientHelm);
            var buf = buffers.getBuffer(net.minecraft.client.renderer.Sheets.cutoutBlockSheet());
            for (BlockPos p : mesh.wheels) {
                var state = ship.structure().get(p.getX(), p.getY(), p.getZ());
                pose.pushPose();
                pose.translate(p.getX() - 0.5, p.getY(), p.getZ() - 0.5);
                ShipMesh.face(pose, state.getValue(ShipWheelBlock.FACING));
                // The axle sits 0.71875 up and 0.78125 along Z in the faced frame. The wheel spins
                // about that point because it is moved there, rotated about Z, and moved back.
                pose.translate(0.5, 0.6953125 + 0.0234375, 0.75 + 0.03125);
                // Translate so the axle is the origin, turn, and translate back.
                pose.mulPose(com.mojang.math.Axis.ZP.rotationDegrees(-helm));
                pose.translate(-0.5, -(0.6953125 + 0.0234375), -(0.75 + 0.03125));
                Minecraft.getInstance().getBlockRenderer().getModelRenderer()
                        .renderModel(pose.last(), buf, state, wheel, 1F, 1F, 1F, light,
                                net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY,
                                net.neoforged.neoforge.client.model.data.ModelData.EMPTY,
                                net.minecraft.client.renderer.Sheets.cutoutBlockSheet());
                pose.popPose();
            }
        }

        // These blocks were left out of the bake and had no block-entity renderer, so they are
        // drawn in immediate mode every frame.
        for (BlockPos p : mesh.animated) {
            pose.pushPose();
            pose.translate(p.getX() - 0.5, p.getY(), p.getZ() - 0.5);
            Minecraft.getInstance().getBlockRenderer().renderSingleBlock(
                    ship.structure().get(p.getX(), p.getY(), p.getZ()),
                    pose, buffers, light, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY);
            pose.popPose();
        }

        // The yaw entry is popped before super.render, which then sees the caller's pose
        // unchanged.
        pose.popPose();
        super.render(ship, entityYaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(ShipEntity ship) {
        // The block atlas is reported because every part of the ship is drawn from block models
        // and block textures.
        return net.minecraft.client.renderer.texture.TextureAtlas.LOCATION_BLOCKS;
    }
}
