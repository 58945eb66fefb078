/*
 * Registers the cannon, the ammo crate, the ball item, their block entity types and two entity
 * types under the "onepiece" namespace, and runs the server side of a shot. A client sends the
 * empty Fire payload, and the handler queues fire for the player. fire finds the cannon the player
 * rides through GunnerSeatEntity and checks the reload tick in CannonBlockEntity. It then takes
 * one ball from the inventory or a nearby crate, clamps the player's view to the cannon's sector
 * and launches a CannonballEntity from the muzzle. The aim and pivot helpers are public and use
 * only the block state, so either side can compute the same geometry.
 */
package net.cynelix.cannon;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Cannone e palle di cannone: registrazioni, mira e sparo dal sedile del cannoniere.
 *
 * <p>Il giocatore siede su un {@link GunnerSeatEntity} legato al cannone; il pacchetto {@link Fire}
 * spara una palla consumandola dall'inventario o da una cassa di munizioni vicina.
 */
public final class Cannons {

    /**
     * The four registers are declared before the content fields below because static fields
     * initialize top to bottom. Each one must also be attached in register, or its holders never
     * resolve.
     */
    private static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("onepiece");
    private static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("onepiece");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "onepiece");
    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "onepiece");

    /** Tick di refractory tra due sparate. */
    public static final int RELOAD = 90;
    /** Limiti sull'arco di brandeggio. */
    public static final float ARC = 45f;
    /**
     * Maximum upward pitch in degrees. Pitch is negative when looking up, so aim clamps pitch at
     * -LIFT.
     */
    public static final float LIFT = 40f;
    /**
     * Maximum downward pitch in degrees, the positive bound of the clamp in aim.
     */
    public static final float DIP = 25f;
    /**
     * Scala globale del modello nel blocco.
     */
    public static final float SCALE = 1.75f;
    /**
     * Posizione del perno rispetto al blocco.
     */
    public static final double PIVOT_FORWARD = 0.5;
    /**
     * Pivot height in blocks above the block's bottom. Together with PIVOT_FORWARD, it places the
     * barrel's rotation point half a block ahead of the block center along the facing.
     */
    public static final double PIVOT_UP = 0.875;

    private Cannons() {
    }

    /** Registra i contenuti e il payload di sparo sul bus del mod. */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        ENTITIES.register(modEventBus);

        // The payload is registered under protocol version "1" and is accepted only from client to
        // server.
        modEventBus.addListener((RegisterPayloadHandlersEvent event) -> event.registrar("1")
                .playToServer(Fire.TYPE, Fire.CODEC, (payload, context) -> context.enqueueWork(() -> {
                    // Only a ServerPlayer can fire, because the handler context exposes a generic
                    // Player.
                    if (context.player() instanceof ServerPlayer player) {
                        fire(player);
                    }
                })));
    }

    /** Il blocco cannone su cui è seduto il giocatore, oppure {@code null}. */
    public static BlockPos seatedAt(Player player) {
        if (player.getVehicle() instanceof GunnerSeatEntity seat) {
            BlockPos pos = seat.cannon();
            // A seat whose cannon was broken or replaced yields null, so fire does nothing until
            // the seat's own tick discards it.
            return player.level().getBlockState(pos).getBlock() instanceof CannonBlock ? pos : null;
        }
        return null;
    }

    /** Perno del cannone in coordinate mondo. */
    public static Vec3 pivot(BlockPos pos, BlockState state) {
        Direction facing = state.getValue(CannonBlock.FACING);
        // Example: a cannon facing south (step 0,0,1) at block (10,64,20) starts from
        // (10.5,64,20.5) and gets a pivot of (10.5,64.875,21.0).
        return Vec3.atBottomCenterOf(pos).add(
                facing.getStepX() * PIVOT_FORWARD,
                PIVOT_UP,
                facing.getStepZ() * PIVOT_FORWARD);
    }

    /**
     * Yaw/pitch del cannone clampati al proprio settore.
     */
    public static float[] aim(BlockState state, float yaw, float pitch) {
        float facing = state.getValue(CannonBlock.FACING).toYRot();
        // wrapDegrees brings the difference into -180..180, so aiming across the ±180 seam still
        // works. With facing 180 and yaw -170, relative becomes 10 and the returned yaw is 190,
        // inside the arc.
        float relative = Mth.wrapDegrees(yaw - facing);
        // Index 0 is yaw, kept relative to the facing and not re-wrapped. Index 1 is pitch,
        // clamped to -LIFT..DIP whatever the facing.
        return new float[]{
                facing + Mth.clamp(relative, -ARC, ARC),
                Mth.clamp(pitch, -LIFT, DIP),
        };
    }

    /** Spara dal cannone su cui è seduto il giocatore, se non in ricarica. */
    private static void fire(ServerPlayer player) {
        BlockPos pos = seatedAt(player);
        if (pos == null || !(player.level() instanceof ServerLevel level)
                || !(level.getBlockEntity(pos) instanceof CannonBlockEntity cannon)) {
            return;
        }
        long now = level.getGameTime();
        // Readiness is judged by server game time. With readyAt 190 and now 150, the message shows
        // (190-150)/20 = 2.0 seconds at 20 ticks per second.
        if (now < cannon.readyAt()) {
            // The true argument shows the text above the hotbar instead of in chat.
            player.displayClientMessage(Component.translatable(
                    "block.onepiece.cannon.loading",
                    String.format("%.1f", (cannon.readyAt() - now) / 20.0)
            ).withStyle(ChatFormatting.GRAY), true);
            return;
        }
        // A ball is consumed only after the reload check passes, so pressing fire during reload
        // never costs ammo.
        if (!takeBall(player, level, pos)) {
            player.displayClientMessage(Component.translatable("block.onepiece.cannon.no_balls")
                    .withStyle(ChatFormatting.RED), true);
            // A null player plays the failure sound to every nearby player, the shooter included.
            level.playSound(null, pos, SoundEvents.DISPENSER_FAIL, SoundSource.BLOCKS, 1f, 0.8f);
            return;
        }

        BlockState state = level.getBlockState(pos);
        // directionFromRotation takes pitch first, hence angles[1] before angles[0]. The clamped
        // angles, not the raw view, set the shot's direction.
        float[] angles = aim(state, player.getYRot(), player.getXRot());
        Vec3 dir = Vec3.directionFromRotation(angles[1], angles[0]);

        // Bocca del cannone, poco oltre il perno lungo la direzione di tiro.
        Vec3 muzzle = pivot(pos, state).add(dir.scale(1.45));
        // The ball is placed before it is added to the level, so it appears at the muzzle and not
        // at its constructed position.
        CannonballEntity ball = new CannonballEntity(level, player);
        ball.setPos(muzzle);
        // The shot leaves at speed 2.6, with 0.6 inaccuracy adding a small random spread around
        // the clamped direction.
        ball.shoot(dir.x, dir.y, dir.z, 2.6f, 0.6f);
        level.addFreshEntity(ball);

        level.playSound(null, pos, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 2.5f, 0.55f);
        // ServerLevel.sendParticles broadcasts to nearby clients. The counts and spreads give a
        // short burst of blast, smoke and flame at the muzzle.
        level.sendParticles(ParticleTypes.EXPLOSION, muzzle.x, muzzle.y, muzzle.z, 2, 0.15, 0.15, 0.15, 0);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, muzzle.x, muzzle.y, muzzle.z, 26, 0.35, 0.25, 0.35, 0.04);
        level.sendParticles(ParticleTypes.FLAME, muzzle.x, muzzle.y, muzzle.z, 10, 0.12, 0.12, 0.12, 0.05);

        // Sets the next ready tick and syncs it to clients. Firing at tick 1000 makes the cannon
        // ready at 1090.
        cannon.fired(now + RELOAD);
    }

    /** Consuma una palla dall'inventario, altrimenti da una qualunque cassa nelle adiacenze. */
    private static boolean takeBall(ServerPlayer player, ServerLevel level, BlockPos pos) {
        // Creative players fire without consuming ammo.
        if (player.getAbilities().instabuild) {
            return true;
        }
        Inventory inv = player.getInventory();
        // The first matching slot in inventory order loses one ball. shrink acts on the stack
        // returned by getItem.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.is(CANNONBALL.get())) {
                stack.shrink(1);
                return true;
            }
        }
        // Searches the 3x3x3 cube around the cannon, 27 positions including the cannon itself. The
        // first crate whose takeOne returns true supplies the ball.
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-1, -1, -1), pos.offset(1, 1, 1))) {
            if (level.getBlockEntity(p) instanceof CannonballCrateBlockEntity crate && crate.takeOne()) {
                return true;
            }
        }
        return false;
    }

    // ---- Content -------------------------------------------------------------------------------

    /** Il blocco cannone. */
    public static final DeferredBlock<CannonBlock> CANNON = BLOCKS.register("cannon",
            () -> new CannonBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(4f, 6f)
                    .sound(SoundType.METAL)
                    .noOcclusion()));

    /** Cassa di munizioni da cui i cannoni adiacenti prelevano le palle. */
    public static final DeferredBlock<CannonballCrateBlock> CANNONBALL_CRATE =
            BLOCKS.register("cannonball_crate",
                    () -> new CannonballCrateBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .strength(2.5f)
                            .sound(SoundType.WOOD)
                            .noOcclusion()));

    public static final DeferredItem<BlockItem> CANNON_ITEM =
            ITEMS.registerSimpleBlockItem(CANNON);
    public static final DeferredItem<BlockItem> CANNONBALL_CRATE_ITEM =
            ITEMS.registerSimpleBlockItem(CANNONBALL_CRATE);
    /**
     * Ball items stack to 16. takeBall looks for this item in the inventory.
     */
    public static final DeferredItem<Item> CANNONBALL =
            ITEMS.registerSimpleItem("cannonball", new Item.Properties().stacksTo(16));

    /**
     * The supplier calls CANNON.get() only when the registry event runs, after blocks are
     * registered. This block entity type is valid only on cannon blocks.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CannonBlockEntity>> CANNON_ENTITY =
            BLOCK_ENTITIES.register("cannon", () -> BlockEntityType.Builder
                    .of(CannonBlockEntity::new, CANNON.get())
                    .build(null));
    /**
     * Crate block entity type, bound only to the crate block. takeBall looks for it around the
     * cannon.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CannonballCrateBlockEntity>> CRATE_ENTITY =
            BLOCK_ENTITIES.register("cannonball_crate", () -> BlockEntityType.Builder
                    .of(CannonballCrateBlockEntity::new, CANNONBALL_CRATE.get())
                    .build(null));

    /** Sedile invisibile del cannoniere. */
    public static final DeferredHolder<EntityType<?>, EntityType<GunnerSeatEntity>> GUNNER_SEAT =
            ENTITIES.register("gunner_seat", () -> EntityType.Builder
                    .<GunnerSeatEntity>of(GunnerSeatEntity::new, MobCategory.MISC)
                    .sized(0.01f, 0.01f)
                    .clientTrackingRange(10)
                    .noSummon()
                    .build("gunner_seat"));

    /**
     * Cannonballs are tracked by clients within 8 chunks and synced every 2 ticks, a 0.4-block
     * cube.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CannonballEntity>> CANNONBALL_ENTITY =
            ENTITIES.register("cannonball", () -> EntityType.Builder
                    .<CannonballEntity>of(CannonballEntity::new, MobCategory.MISC)
                    .sized(0.4f, 0.4f)
                    .clientTrackingRange(8)
                    .updateInterval(2)
                    .build("cannonball"));

    /** C2S: il giocatore seduto ha aperto il fuoco. */
    public record Fire() implements CustomPacketPayload {
        /**
         * The id that matches this payload between client and server.
         */
        public static final Type<Fire> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("onepiece", "fire_cannon"));
        /**
         * StreamCodec.unit writes no bytes: the packet's arrival is the whole message, and every
         * decode yields the same Fire instance.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Fire> CODEC =
                StreamCodec.unit(new Fire());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
