// Stand-in for net.minecraft.world.level.block.Block of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.block;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A kind of block: its states and what it does. */
public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_IMMEDIATE = 8;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_MOVE_BY_PISTON = 64;
    public static final int UPDATE_NONE = 4;
    public static final int UPDATE_ALL = 3;
    public static final int UPDATE_ALL_IMMEDIATE = 11;

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;
    private String descriptionId;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(BlockState::new);
        registerDefaultState(stateDefinition.any());
    }

    @Override
    protected com.mojang.serialization.MapCodec<? extends Block> codec() {
        return simpleCodec(Block::new);
    }

    @Override
    protected Block asBlock() {
        return this;
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    /** A shape given in sixteenths of a block. */
    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return Shapes.box(minX / 16.0, minY / 16.0, minZ / 16.0, maxX / 16.0, maxY / 16.0, maxZ / 16.0);
    }

    /** Whether the shape covers the whole unit cube. */
    public static boolean isShapeFullBlock(VoxelShape shape) {
        // Unlike the game, which compares the whole shape with a full block however its boxes are
        // split, this stub answers true only when a single box covers the unit cube, so a cube
        // made of two half-cube boxes gives false here.
        if (shape.isEmpty()) return false;
        AABB b = shape.bounds();
        if (b.minX > 0 || b.minY > 0 || b.minZ > 0 || b.maxX < 1 || b.maxY < 1 || b.maxZ < 1) return false;
        for (AABB a : shape.toAabbs()) {
            if (a.minX <= 0 && a.minY <= 0 && a.minZ <= 0 && a.maxX >= 1 && a.maxY >= 1 && a.maxZ >= 1) return true;
        }
        return false;
    }

    /** Whether some box of the shape covers the whole face on that side. */
    public static boolean isFaceFull(VoxelShape shape, Direction face) {
        // The game takes the shape's face on that side and tests whether it is full; this stub
        // needs one box that both reaches the face and spans it alone, so a face pieced together
        // from several boxes counts as not full.
        for (AABB a : shape.toAabbs()) {
            boolean touches = switch (face) {
                case DOWN -> a.minY <= 0;
                case UP -> a.maxY >= 1;
                case NORTH -> a.minZ <= 0;
                case SOUTH -> a.maxZ >= 1;
                case WEST -> a.minX <= 0;
                case EAST -> a.maxX >= 1;
            };
            if (!touches) continue;
            boolean covers = switch (face.getAxis()) {
                case Y -> a.minX <= 0 && a.maxX >= 1 && a.minZ <= 0 && a.maxZ >= 1;
                case Z -> a.minX <= 0 && a.maxX >= 1 && a.minY <= 0 && a.maxY >= 1;
                case X -> a.minY <= 0 && a.maxY >= 1 && a.minZ <= 0 && a.maxZ >= 1;
            };
            if (covers) return true;
        }
        return false;
    }

    public static Block byItem(@Nullable Item item) {
        return item instanceof BlockItem bi ? bi.getBlock() : Blocks.AIR;
    }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
    }

    /**
     * Does nothing here, while the game's version spawns break particles, angers nearby piglins
     * for guarded blocks and sends a block-destroy game event before returning the state.
     */
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        return state;
    }

    /** A player broke the block with the right tool: it drops what its loot table gives. */
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, @Nullable net.minecraft.world.level.block.entity.BlockEntity blockEntity, ItemStack tool) {
        // The game also awards the block-mined statistic before this step; this stub skips it.
        player.causeFoodExhaustion(0.005F);
        dropResources(state, level, pos, blockEntity, player, tool);
    }

    /**
     * One roll of the block's loot table (blocks/ID in its namespace; none for a block made with noLootTable),
     * with the state, where it was, the tool, and who broke it and its block entity if any.
     */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos,
            @Nullable net.minecraft.world.level.block.entity.BlockEntity blockEntity, @Nullable Entity entity, ItemStack tool) {
        Block block = state.getBlock();
        if (block.properties().hasNoLootTable()) return List.of();
        ResourceKey<LootTable> key = ResourceKey.create(Registries.LOOT_TABLE, BuiltInRegistries.BLOCK.getKey(block).withPrefix("blocks/"));
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .withParameter(LootContextParams.TOOL, tool).withParameter(LootContextParams.BLOCK_STATE, state)
                .withOptionalParameter(LootContextParams.THIS_ENTITY, entity)
                .withOptionalParameter(LootContextParams.BLOCK_ENTITY, blockEntity)
                .create(LootContextParamSets.BLOCK);
        return level.getServer().reloadableRegistries().getLootTable(key).getRandomItems(params, 0L);
    }

    /** Drops the block's loot around its place (on the server). */
    public static void dropResources(BlockState state, Level level, BlockPos pos, @Nullable net.minecraft.world.level.block.entity.BlockEntity blockEntity,
            @Nullable Entity entity, ItemStack tool) {
        // The game then calls spawnAfterBreak on the state, which drops experience and the like;
        // this stub only pops the loot.
        if (level instanceof ServerLevel server) {
            getDrops(state, server, pos, blockEntity, entity, tool).forEach(stack -> popResource(level, pos, stack));
        }
    }

    public void destroy(net.minecraft.world.level.LevelAccessor level, BlockPos pos, BlockState state) {
    }

    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
    }

    public void wasExploded(Level level, BlockPos pos, Explosion explosion) {
    }

    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
    }

    /** Something lands on the block after falling; by default it takes fall damage. */
    public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, float fallDistance) {
        entity.causeFallDamage(fallDistance, 1.0F, entity.damageSources().fall());
    }

    /** NeoForge: whether an explosion that takes this block away drops it. */
    public boolean canDropFromExplosion(BlockState state, net.minecraft.world.level.BlockGetter level, BlockPos pos, Explosion explosion) {
        return true;
    }

    /** NeoForge: an explosion takes the block; by default it turns to air and hears wasExploded. */
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), UPDATE_ALL);
        wasExploded(level, pos, explosion);
    }

    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        return new ItemStack(this);
    }

    /**
     * NeoForge: the player breaks the block. Lets the block react, then puts the fluid's block (air here) in its
     * place; false means the block stays.
     */
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, boolean willHarvest,
            net.minecraft.world.level.material.FluidState fluid) {
        playerWillDestroy(level, pos, state, player);
        return level.setBlock(pos, fluid.createLegacyBlock(), level.isClientSide ? UPDATE_ALL_IMMEDIATE : UPDATE_ALL);
    }

    @Override
    public Item asItem() {
        // Reading Items first makes sure the vanilla block items exist.
        Item air = Items.AIR;
        return Item.BY_BLOCK.getOrDefault(this, air);
    }

    public Holder.Reference<Block> builtInRegistryHolder() {
        return (Holder.Reference<Block>) BuiltInRegistries.BLOCK.wrapAsHolder(this);
    }

    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
            descriptionId = id == null ? "block.unregistered_sadface" : "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        }
        return descriptionId;
    }

    public MutableComponent getName() {
        return Component.translatable(getDescriptionId());
    }

    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // Unlike the game, the doTileDrops game rule is not checked. The item also appears at the
        // exact block centre, where the game adds a small random offset and lowers it by half the
        // item's height.
        if (level.isClientSide || stack.isEmpty()) return;
        net.minecraft.world.entity.item.ItemEntity drop = new net.minecraft.world.entity.item.ItemEntity(level,
                pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
        drop.setDefaultPickUpDelay();
        level.addFreshEntity(drop);
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return "Block{" + (id == null ? getClass().getSimpleName() : id) + "}";
    }
}
