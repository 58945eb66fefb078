package net.cynelix.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;
import net.cynelix.ship.SailBlock;
import net.cynelix.ship.SailCloth;
import net.cynelix.ship.ShipEntity;
import net.cynelix.ship.ShipStructure;
import net.cynelix.ship.ShipWheelBlock;

import org.joml.Matrix4f;

/**
 * The vessel's static blocks, baked once into {@linkplain VertexBuffer static vertex
 * buffers} (one per render layer) and drawn every frame with one draw call per layer
 * under the ship's transform. Sails, block entities, wheels and animated blocks are
 * collected here and drawn separately by {@link ShipRenderer}.
 */
public final class ShipMesh implements AutoCloseable {
    /**
     * One static vertex buffer per render layer, created only for layers that received vertices.
     * Released by close; a missing layer is simply skipped when drawing.
     */
    private final Map<RenderType, VertexBuffer> buffers = new HashMap<>();

    /** Local positions of animated blocks drawn in immediate mode each frame. */
    final List<BlockPos> animated = new ArrayList<>();

    /** Local positions of ship wheels, steered separately each frame. */
    final List<BlockPos> wheels = new ArrayList<>();

    /** The wheel is drawn in two parts: a stand that is baked and stays put, and a
     *  wheel that spins about its axle. */
    public static final ModelResourceLocation WHEEL_STAND =
            ModelResourceLocation.standalone(
                    ResourceLocation.fromNamespaceAndPath("onepiece", "block/ship_wheel_stand"));

    /**
     * Spinning part of the wheel. It is never baked; ShipRenderer draws it each frame, turned by
     * the helm angle.
     */
    public static final ModelResourceLocation WHEEL =
            ModelResourceLocation.standalone(
                    ResourceLocation.fromNamespaceAndPath("onepiece", "block/ship_wheel_wheel"));

    /** Turns the model about the cell's centre to face the wheel's direction. */
    static void face(PoseStack pose,
                     net.minecraft.core.Direction facing) {
        // Rotates about the cell's centre so the model stays inside its cell. North (yaw 180)
        // gives a 0° turn; south (yaw 0) gives 180°.
        pose.translate(0.5, 0, 0.5);
        pose.mulPose(com.mojang.math.Axis.YP.rotationDegrees(-facing.toYRot() + 180F));
        pose.translate(-0.5, 0, -0.5);
    }

    /** Block entities (signs, lecterns, chests ...) whose own renderers run every frame
     *  with the ship's transform. */
    final List<BlockEntity> blockEntities = new ArrayList<>();

    /** Local position -> the sheet covering it, for cloth-simulated rendering. */
    final Map<BlockPos, SailCloth.Sheet> sails = new HashMap<>();

    /** Local position -> lashing side-bits (see {@link SailCloth#lashings}). */
    final Map<BlockPos, Integer> lashings = new HashMap<>();

    /**
     * Bakes the whole structure at once and uploads GL buffers, so it must run on the render
     * thread. Changes to the structure after this are not reflected until a new mesh is built.
     */
    public ShipMesh(ShipEntity ship) {
        ShipStructure s = ship.structure();
        var dispatcher = Minecraft.getInstance().getBlockRenderer();
        View view = new View(s, ship.level(), ship.blockPosition());

        // One byte buffer + builder per layer (only the layers actually used allocate).
        Map<RenderType, ByteBufferBuilder> memory = new HashMap<>();
        Map<RenderType, BufferBuilder> builders = new HashMap<>();
        // One generator shared by all blocks and reseeded per block, so results do not depend on
        // iteration order.
        var random = RandomSource.create();
        PoseStack pose = new PoseStack();

        for (int i = 0; i < s.size(); i++) {
            BlockPos p = s.positions.get(i);
            BlockState state = s.states.get(i);

            // Sail blocks are not baked; each connected sheet is scanned once and its
            // members recorded for the cloth renderer.
            if (state.getBlock() instanceof SailBlock) {
                // Every member of a sheet is recorded when the sheet is first met, so later
                // members skip the scan.
                if (!sails.containsKey(p)) {
                    var members = new ArrayList<BlockPos>();
                    BlockPos at = p;
                    SailCloth.Sheet sheet = SailCloth.scan(
                            q -> s.get(q.getX(), q.getY(), q.getZ()), at, members::add);
                    for (BlockPos m : members) {
                        sails.put(m, sheet);
                        lashings.put(m, SailCloth.lashings(
                                q -> s.get(q.getX(), q.getY(), q.getZ()), m, sheet.facing()));
                    }
                }
                continue;
            }

            // Must precede the shape checks below: blocks without a MODEL shape can
            // still have a block entity to draw.
            BlockEntity be = standIn(ship, p, state);
            if (be != null) blockEntities.add(be);

            if (state.getRenderShape() == RenderShape.ENTITYBLOCK_ANIMATED) {
                // Blocks with a block-entity renderer are drawn by it; the rest go
                // through the immediate-mode pass.
                if (be == null) animated.add(p);
                continue;
            }
            // Anything else, such as INVISIBLE, has nothing to bake.
            if (state.getRenderShape() != RenderShape.MODEL) continue;

            var model = dispatcher.getBlockModel(state);

            // Only the stand is baked; the wheel itself is turned each frame.
            boolean wheel = state.getBlock() instanceof ShipWheelBlock;
            if (wheel) {
                wheels.add(p);
                model = Minecraft.getInstance().getModelManager().getModel(WHEEL_STAND);
            }

            // Seeding from the position keeps variant/weight choice stable across bakes.
            long seed = state.getSeed(p);
            random.setSeed(seed);
            for (RenderType type : model.getRenderTypes(state, random, net.neoforged.neoforge.client.model.data.ModelData.EMPTY)) {
                // Builders are created lazily, so only layers the models ask for allocate memory;
                // 65536 bytes is the starting capacity.
                BufferBuilder builder = builders.computeIfAbsent(type, t -> new BufferBuilder(
                        memory.computeIfAbsent(t, k -> new ByteBufferBuilder(65536)),
                        VertexFormat.Mode.QUADS, DefaultVertexFormat.BLOCK));
                pose.pushPose();
                // Cell (0,0,0) is centred horizontally on the entity origin with its floor at the
                // origin's height. Every per-frame draw in ShipRenderer uses the same offset so it
                // lines up with the bake.
                pose.translate(p.getX() - 0.5, p.getY(), p.getZ() - 0.5);
                if (wheel) face(pose, state.getValue(ShipWheelBlock.FACING));
                // Reseeded before each layer so a weighted model yields the same variant in every
                // layer it contributes to.
                random.setSeed(seed);
                // Side culling is off for the wheel stand, since it is turned and neighbour
                // culling would drop faces. Culling and lighting query the View at local
                // positions.
                dispatcher.getModelRenderer().tesselateBlock(view, model, state, p, pose,
                        builder, !wheel, random, seed, OverlayTexture.NO_OVERLAY, net.neoforged.neoforge.client.model.data.ModelData.EMPTY, type);
                pose.popPose();
            }
        }

        for (var e : builders.entrySet()) {
            MeshData data = e.getValue().build();
            // A layer that received no vertices builds nothing and gets no buffer.
            if (data == null) continue;
            VertexBuffer vb = new VertexBuffer(VertexBuffer.Usage.STATIC);
            vb.bind();
            vb.upload(data);
            VertexBuffer.unbind();
            buffers.put(e.getKey(), vb);
        }
        // Freed only after every layer has been uploaded, since each MeshData is written into this
        // memory.
        memory.values().forEach(ByteBufferBuilder::close);
    }

    /** Creates the block's entity bound to the ship's level and loaded from the stored
     *  tag. Returns null when there is none or nothing will render it. */
    private static BlockEntity standIn(ShipEntity ship, BlockPos p, BlockState state) {
        if (!(state.getBlock() instanceof EntityBlock eb)) return null;
        try {
            // The entity's position is the local one; ShipRenderer translates by it when drawing.
            BlockEntity be = eb.newBlockEntity(p, state);
            if (be == null) return null;
            be.setLevel(ship.level());
            // Restore the block's own tag - the sign's text, the chest's contents.
            var tag = ship.structure().blockEntities.get(p);
            // A missing tag leaves the entity in its freshly created defaults.
            if (tag != null) be.loadWithComponents(tag, ship.level().registryAccess());
            // Without a renderer there is nothing to draw each frame.
            return Minecraft.getInstance().getBlockEntityRenderDispatcher()
                    .getRenderer(be) != null ? be : null;
        } catch (RuntimeException e) {
            return null;   // a block entity that can't be stood in is simply omitted
        }
    }

    /**
     * Draws the bake. Call with the ship entity's rotation applied on {@code pose}:
     * the model-view is composed from it and handed to {@link VertexBuffer#drawWithShader}.
     */
    public void render(PoseStack pose) {
        // Copied so the global model-view matrix is not modified. The pose already carries the
        // entity's camera-relative offset and yaw.
        Matrix4f modelView = new Matrix4f(RenderSystem.getModelViewMatrix())
                .mul(pose.last().pose());

        // Layers are drawn in the game's chunk-layer order, so translucent geometry follows
        // opaque. A baked layer outside this list would never be drawn.
        for (RenderType type : RenderType.chunkBufferLayers()) {
            VertexBuffer vb = buffers.get(type);
            if (vb == null) continue;
            type.setupRenderState();
            ShaderInstance shader = RenderSystem.getShader();
            if (shader != null) {
                // Chunk shaders add this offset to each vertex; zero it because the modelView
                // already places the hull.
                if (shader.CHUNK_OFFSET != null) shader.CHUNK_OFFSET.set(0F, 0F, 0F);
                vb.bind();
                vb.drawWithShader(modelView, RenderSystem.getProjectionMatrix(), shader);
                VertexBuffer.unbind();
            }
            type.clearRenderState();
        }
    }

    @Override
    public void close() {
        // Cleared so a render after close draws nothing rather than using freed buffers.
        buffers.values().forEach(VertexBuffer::close);
        buffers.clear();
    }

    /**
     * The tesselator's read-only world view for a hull: block states come straight
     * from the structure, tint and shading from the level (tint sampled at the
     * vessel's position).
     */
    private record View(ShipStructure s, Level level, BlockPos at) implements BlockAndTintGetter {
        @Override public float getShade(Direction d, boolean shaded) { return level.getShade(d, shaded); }
        @Override public LevelLightEngine getLightEngine() { return level.getLightEngine(); }
        /**
         * Every position gets the tint at the vessel's position, so the whole hull shares one
         * biome colour.
         */
        @Override public int getBlockTint(BlockPos p, ColorResolver r) { return level.getBlockTint(at, r); }
        @Override public int getBrightness(LightLayer type, BlockPos p) {
            // Sky light is always full; block light is the block's own emission.
            return type == LightLayer.SKY ? 15 : s.get(p.getX(), p.getY(), p.getZ()).getLightEmission();
        }
        /**
         * Ignores position: full light minus sky darkening, e.g. 15 - 4 = 11.
         */
        @Override public int getRawBrightness(BlockPos p, int skyDarken) { return Math.max(0, 15 - skyDarken); }
        /**
         * The tesselator never sees block entities; those are drawn in their own pass.
         */
        @Override public BlockEntity getBlockEntity(BlockPos p) { return null; }
        @Override public BlockState getBlockState(BlockPos p) {
            return s.get(p.getX(), p.getY(), p.getZ());
        }
        /**
         * Derived from the block state, so waterlogged blocks report water.
         */
        @Override public FluidState getFluidState(BlockPos p) { return getBlockState(p).getFluidState(); }
        @Override public int getHeight() { return level.getHeight(); }
        @Override public int getMinBuildHeight() { return level.getMinBuildHeight(); }
    }
}
