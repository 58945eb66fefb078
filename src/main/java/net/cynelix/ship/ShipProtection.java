package net.cynelix.ship;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.PistonEvent;
import net.cynelix.profile.CrewData;

/**
 * Build protection. A player cannot alter what another person owns:
 *
 * <ul>
 *   <li>A wheel can be taken apart only by its owner (the captain, when they
 *   sail with a crew).</li>
 *   <li>Every block of a ship hull is off limits to anyone but its owner, the
 *   crew it sails with and that crew's allies.</li>
 * </ul>
 *
 * The hull a wheel owns is found by flood fill ({@link ShipAssembler#scan}), cached
 * for a couple of seconds so a busy dock does not re-flood every block break. The rule is
 * the gamerule {@code shipProtection}, on by default.
 */
public final class ShipProtection {

    /** Is build protection switched on? */
    public static final net.minecraft.world.level.GameRules.Key<net.minecraft.world.level.GameRules.BooleanValue> RULE =
            net.minecraft.world.level.GameRules.register("shipProtection",
                    net.minecraft.world.level.GameRules.Category.PLAYER,
                    net.minecraft.world.level.GameRules.BooleanValue.create(true));

    /**
     * Holds only static state and handlers, so it is never instantiated.
     */
    private ShipProtection() {}

    /**
     * Call once at start-up. Each listener added here runs again for every extra call, so a second
     * call would double every refusal and warning.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(ShipProtection::onBreak);
        NeoForge.EVENT_BUS.addListener(ShipProtection::onPlace);
        NeoForge.EVENT_BUS.addListener(ShipProtection::onUse);
        NeoForge.EVENT_BUS.addListener(ShipProtection::onExplode);
        NeoForge.EVENT_BUS.addListener(ShipProtection::onPiston);
        NeoForge.EVENT_BUS.addListener(ShipProtection::onAttackEntity);
        NeoForge.EVENT_BUS.addListener(ShipProtection::onInteractEntity);
        NeoForge.EVENT_BUS.addListener(ShipProtection::onInteractEntityAt);
        NeoForge.EVENT_BUS.addListener(ShipProtection::onProjectile);
        // Enemies aboard? Checked every half second — it scans near every player.
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.event.tick.ServerTickEvent.Post e) -> {
            // Every 10 ticks is twice a second at 20 ticks a second. The check walks every wheel
            // near every feuding player, so it runs less often than once per tick.
            if (e.getServer().getTickCount() % 10 == 0) watchForEnemies(e.getServer());
        });
        // Dropping the record on logout means a rejoining player starts from an empty set, so
        // everyone aboard is reported to them again.
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent e) ->
                SENT.remove(e.getEntity().getUUID()));
        // Hulls are keyed by wheel position only, so another world must not find this one's.
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.event.server.ServerStoppedEvent e) -> forget());
    }

    /** Tell each crew which enemy players stand on its ships, and warn them when one arrives. */
    private static void watchForEnemies(MinecraftServer server) {
        CrewData crews = CrewData.get(server);
        Map<java.util.UUID, Set<Integer>> aboard = new HashMap<>();      // crew → enemy ids
        Map<java.util.UUID, java.util.UUID> names = new HashMap<>();
        for (ServerLevel level : server.getAllLevels()) {
            // With protection off in a level, nobody there counts as an intruder.
            if (!on(level)) continue;
            for (ServerPlayer p : level.players()) {
                CrewData.Crew theirs = crews.crewOf(p.getUUID());
                if (theirs == null || p.isSpectator()) continue;
                // Only a crew in some feud can be an intruder anywhere.
                boolean feuding = !theirs.enemies.isEmpty();
                // A feud counts from either side. A crew that names nobody but is named by another
                // is still checked.
                for (CrewData.Crew c : crews.crews()) feuding |= c.enemies.contains(theirs.id);
                if (!feuding) continue;
                for (var wheel : wheelsNear(level, p.blockPosition())) {
                    CrewData.Crew owners = crews.crewOf(wheel.owner);
                    if (owners == null || !enemies(owners, theirs)) continue;
                    Set<net.minecraft.core.BlockPos> blocks = hull(level, wheel.getBlockPos());
                    // Three spots are tested (the block under the feet, the feet, and the block
                    // below the feet) so a player on a slab, a carpet or in a half block still
                    // counts as aboard.
                    if (blocks != null && (blocks.contains(p.getOnPos())
                            || blocks.contains(p.blockPosition())
                            || blocks.contains(p.blockPosition().below()))) {
                        aboard.computeIfAbsent(owners.id, k -> new HashSet<>()).add(p.getId());
                    }
                }
                // Assembled ships afloat count too, away from any wheel block.
                for (ShipEntity ship : level.getEntitiesOfClass(ShipEntity.class,
                        p.getBoundingBox().inflate(1.0))) {
                    // Assembled ships are searched within 1 block of the player and must touch the
                    // ship's box grown by 0.3. A player standing on the deck, not only inside it,
                    // therefore counts.
                    java.util.UUID owner = ownerOf(ship);
                    CrewData.Crew owners = owner == null ? null : crews.crewOf(owner);
                    if (owners != null && enemies(owners, theirs)
                            && p.getBoundingBox().intersects(ship.getBoundingBox().inflate(0.3)))
                        aboard.computeIfAbsent(owners.id, k -> new HashSet<>()).add(p.getId());
                }
            }
        }
        // Tell each person what changed for them — only on change, not every half-second.
        for (ServerPlayer viewer : server.getPlayerList().getPlayers()) {
            CrewData.Crew crew = crews.crewOf(viewer.getUUID());
            Set<Integer> now = crew == null ? Set.of()
                    : aboard.getOrDefault(crew.id, Set.of());
            Set<Integer> before = SENT.getOrDefault(viewer.getUUID(), Set.of());
            // Nothing is sent while the set is unchanged. A packet goes out only when someone
            // arrives or leaves.
            if (now.equals(before)) continue;
            for (int id : now) {
                if (before.contains(id)) continue;
                // The enemy is looked up in the viewer's own level. An intruder in another
                // dimension is still in the packet but gets no named warning.
                if (viewer.serverLevel().getEntity(id) instanceof ServerPlayer enemy)
                    viewer.displayClientMessage(
                            Component.translatable("ship.onepiece.enemy_aboard", enemy.getDisplayName())
                                    .withStyle(ChatFormatting.RED), true);
            }
            // A copy is stored, so later changes to the local set cannot alter what was recorded
            // as sent.
            SENT.put(viewer.getUUID(), new HashSet<>(now));
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(
                    viewer, new Intruders(new java.util.ArrayList<>(now)));
        }
    }

    /** Entity ids of the rival crew standing on your deck. */
    public record Intruders(java.util.List<Integer> ids) implements net.minecraft.network.protocol.common.custom.CustomPacketPayload {
        /**
         * Channel id for the packet. Both sides must register this same id.
         */
        public static final Type<Intruders> TYPE = new Type<>(
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("onepiece", "ship_intruders"));
        public static final StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, Intruders> CODEC =
                ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()).map(Intruders::new, Intruders::ids).cast();
        @Override public Type<? extends net.minecraft.network.protocol.common.custom.CustomPacketPayload> type() { return TYPE; }
    }

    /** What we last told each person, so enemies are reported on arrival, not on every check. */
    private static final Map<java.util.UUID, Set<Integer>> SENT = new HashMap<>();

    /**
     * A crew is never its own enemy. One crew listing the other is enough for a feud.
     */
    private static boolean enemies(CrewData.Crew a, CrewData.Crew b) {
        return a != b && (a.enemies.contains(b.id) || b.enemies.contains(a.id));
    }
    /**
     * Most blocks a hull may have and still be protected. A scan over this is cached as null, and
     * that ship is protected nowhere.
     */
    private static final int LIMIT = 40000;
    /**
     * 4 chunks each way means a 9 by 9 grid of 81 chunks around the spot.
     */
    private static final int REACH_CHUNKS = 4;
    /**
     * 40 ticks is about two seconds at 20 ticks a second.
     */
    private static final int CACHE_TICKS = 40;

    /**
     * A wheel's hull and the game tick it was scanned at.
     *
     * @param blocks {@code null} when the hull is bigger than {@link #LIMIT}:
     *               that is remembered too, so a huge ship is not re-flooded
     *               every time a block breaks.
     */
    private record Hull(long tick, @Nullable Set<BlockPos> blocks) {}
    /**
     * Keyed by the wheel's dimension and position. Entries stay until forget() clears them.
     */
    private static final Map<GlobalPos, Hull> HULLS = new HashMap<>();

    /** Drop every cached hull. */
    public static void forget() {
        HULLS.clear();
    }

    public static boolean on(ServerLevel level) {
        return level.getGameRules().getBoolean(RULE);
    }

    /** May {@code player} alter a structure {@code owner} built? Yes when nobody owns it or
     *  protection is off, and for its owner, the owner's crew and that crew's allies. */
    public static boolean allowed(ServerLevel level, @Nullable UUID owner, Player player) {
        // Unowned structures and a disabled rule never block anyone.
        if (owner == null || !on(level)) return true;
        if (owner.equals(player.getUUID())) return true;
        CrewData crews = CrewData.get(level.getServer());
        CrewData.Crew theirs = crews.crewOf(owner);
        CrewData.Crew mine = crews.crewOf(player.getUUID());
        // Alliance is read from the owner's crew only. The owner's crew must list the player's
        // crew, not the other way round.
        return theirs != null && mine != null && (theirs == mine || theirs.allies.contains(mine.id));
    }

    /**
     * The owner who {@code player} may not alter there — {@code null} when the spot
     * is open ground or the player may build on it.
     */
    @Nullable
    private static UUID barred(ServerLevel level, BlockPos pos, Player player) {
        if (!on(level)) return null;
        for (var wheel : wheelsNear(level, pos)) {
            // wheelsNear already skips wheels without an owner. This check keeps the rule local.
            if (wheel.owner == null) continue;             // an unclaimed wheel protects nothing
            if (allowed(level, wheel.owner, player)) continue;
            Set<BlockPos> blocks = hull(level, wheel.getBlockPos());
            // The first owner whose hull holds the spot wins. Overlapping hulls report just one
            // owner.
            if (blocks != null && blocks.contains(pos)) return wheel.owner;
        }
        return null;
    }

    /**
     * The claimed wheels in loaded chunks within {@link #REACH_CHUNKS} chunks of {@code pos}.
     */
    private static List<ShipWheelBlockEntity> wheelsNear(ServerLevel level, BlockPos pos) {
        List<ShipWheelBlockEntity> out = new ArrayList<>();
        ChunkPos c = new ChunkPos(pos);
        for (int dx = -REACH_CHUNKS; dx <= REACH_CHUNKS; dx++)
            for (int dz = -REACH_CHUNKS; dz <= REACH_CHUNKS; dz++) {
                // Only chunks already loaded are read. A lookup never loads or generates a chunk,
                // so a wheel in an unloaded chunk protects nothing.
                if (!level.hasChunk(c.x + dx, c.z + dz)) continue;
                for (var be : level.getChunk(c.x + dx, c.z + dz)
                        .getBlockEntities().values())
                    if (be instanceof ShipWheelBlockEntity w && w.owner != null) out.add(w);
            }
        return out;
    }

    /** The hull a wheel owns, cached so a busy deck is not re-flooded per break. */
    @Nullable
    private static Set<BlockPos> hull(ServerLevel level, BlockPos wheel) {
        long now = level.getGameTime();
        Hull h = HULLS.get(GlobalPos.of(level.dimension(), wheel));
        // A cached entry is rescanned once it is older than CACHE_TICKS, or when the stored tick
        // is later than the current game time.
        if (h == null || now - h.tick() > CACHE_TICKS || now < h.tick()) {
            List<BlockPos> found = ShipAssembler.scan(level, wheel, LIMIT);
            // A scan returning more than LIMIT blocks is cached as null, so an oversized ship is
            // not re-flooded on every check.
            h = new Hull(now, found.size() > LIMIT ? null : new HashSet<>(found));
            // The key is made immutable so a mutable position passed in cannot change after it is
            // stored and corrupt the map.
            HULLS.put(GlobalPos.of(level.dimension(), wheel.immutable()), h);
        }
        return h.blocks();
    }

    /** Say so, in the action bar, naming the crew or player it belongs to. */
    private static void refuse(Player player, UUID owner) {
        // Only server players can be sent an action bar message.
        if (!(player instanceof ServerPlayer sp)) return;
        CrewData crews = CrewData.get(sp.server);
        CrewData.Crew crew = crews.crewOf(owner);
        Component whose = crew != null
                ? Component.translatable("ship.onepiece.protected_crew", crew.name)
                : Component.translatable("ship.onepiece.protected_player", crews.name(owner));
        sp.displayClientMessage(whose.copy().withStyle(ChatFormatting.RED), true);
    }

    // ---------- shielding ----------

    /**
     * Is {@code pos} safe from being moved or destroyed: a wheel, a story ship block,
     * or — with protection on — part of a claimed hull nearby.
     */
    public static boolean shielded(ServerLevel level, BlockPos pos) {
        // Wheel blocks are shielded even with the gamerule off.
        if (level.getBlockState(pos).getBlock() instanceof ShipWheelBlock) return true;
        if (StoryShipProtection.shielded(level, pos)) return true;
        if (!on(level)) return false;                  // the rest is build protection's business
        for (var wheel : wheelsNear(level, pos)) {
            Set<BlockPos> blocks = hull(level, wheel.getBlockPos());
            if (blocks != null && blocks.contains(pos)) return true;
        }
        return false;
    }

    // ---------- building ----------

    /** Who alone may take it apart: the captain of the crew it sails with, else its owner. */
    @Nullable
    private static UUID captain(ServerLevel level, @Nullable UUID owner) {
        if (owner == null) return null;
        CrewData.Crew crew = CrewData.get(level.getServer()).crewOf(owner);
        return crew != null ? crew.captain : owner;
    }

    /**
     * Precedence: a claimed wheel is judged by the captain rule alone and returns early. Crew
     * members who may build on the hull still cannot take the wheel apart.
     */
    private static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // A wheel is taken apart by one person only — its captain.
        if (level.getBlockEntity(event.getPos()) instanceof ShipWheelBlockEntity w && w.owner != null) {
            UUID captain = captain(level, w.owner);
            if (captain != null && !captain.equals(event.getPlayer().getUUID())) {
                event.setCanceled(true);
                event.getPlayer().displayClientMessage(
                        Component.translatable("ship.onepiece.captain_only")
                                .withStyle(ChatFormatting.RED), true);
            }
            // The captain is not checked against hull protection. An unclaimed wheel falls through
            // to the hull check below.
            return;
        }
        // Everything else that belongs to someone else is untouchable.
        UUID owner = barred(level, event.getPos(), event.getPlayer());
        if (owner != null) {
            event.setCanceled(true);
            refuse(event.getPlayer(), owner);
        }
    }

    private static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getEntity() instanceof Player player)) return;
        // Building against someone's ship counts as building on it.
        for (Direction d : Direction.values()) {
            // Only the six neighbours are checked, not the placed spot itself. Placing into open
            // air beside a protected hull is refused.
            UUID owner = barred(level, event.getPos().relative(d), player);
            if (owner != null) {
                event.setCanceled(true);
                refuse(player, owner);
                return;
            }
        }
    }

    // ---------- using blocks and items ----------
    // Right-clicking a chest or lever on another crew's ship is refused just as
    // building on it is. Containers, doors and the like all go through this one event.

    /** Refuses right-clicks on a protected block, and buckets or fire placed next to one. */
    private static void onUse(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // The clicked block is checked first. The bucket and fire checks run only when it is free.
        UUID owner = barred(level, event.getPos(), event.getEntity());
        ItemStack item = event.getItemStack();
        // Buckets and fire land on the block in front of the clicked face, not on it.
        if (owner == null && event.getFace() != null
                && (item.getItem() instanceof net.minecraft.world.item.BucketItem
                        || item.is(net.minecraft.world.item.Items.FLINT_AND_STEEL)
                        || item.is(net.minecraft.world.item.Items.FIRE_CHARGE))) {
            BlockPos at = event.getPos().relative(event.getFace());
            owner = barred(level, at, event.getEntity());
            // Also refuse when that spot touches a protected block on any side.
            for (Direction d : Direction.values())
                if (owner == null) owner = barred(level, at.relative(d), event.getEntity());
        }
        if (owner != null) {
            event.setCanceled(true);
            // FAIL, together with the cancel, stops the item's own use as well as the block's.
            event.setCancellationResult(InteractionResult.FAIL);
            refuse(event.getEntity(), owner);
        }
    }

    // ---------- explosions and pistons ----------

    /**
     * An explosion carries no player, so it cannot be refused one — instead the
     * protected blocks are removed from its damage list. Wheels are always spared;
     * with protection on, so is every block of a claimed hull nearby.
     */
    private static void onExplode(net.neoforged.neoforge.event.level.ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level) || event.getAffectedBlocks().isEmpty()) return;
        // Wheels are removed before the rule is read, so they survive explosions even with
        // protection off.
        event.getAffectedBlocks().removeIf(p -> level.getBlockState(p).getBlock() instanceof ShipWheelBlock);
        if (!on(level)) return;
        Set<BlockPos> shielded = new HashSet<>();
        // Hulls are collected around the explosion centre only. A hull whose wheel is more than 4
        // chunks from the centre is not spared.
        for (var wheel : wheelsNear(level, BlockPos.containing(event.getExplosion().center()))) {
            Set<BlockPos> blocks = hull(level, wheel.getBlockPos());
            if (blocks != null) shielded.addAll(blocks);
        }
        if (!shielded.isEmpty()) event.getAffectedBlocks().removeIf(shielded::contains);
    }

    /**
     * A piston that would move or destroy a protected block does not fire.
     */
    private static void onPiston(PistonEvent.Pre event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !on(level)) return;
        PistonStructureResolver resolver = event.getStructureHelper();
        // A structure that does not resolve will not move, so there is nothing to check.
        if (resolver == null || !resolver.resolve()) return;
        // A piston that is itself shielded is part of the hull and may move it.
        if (shielded(level, event.getPos())) return;
        List<BlockPos> moved = new java.util.ArrayList<>(resolver.getToPush());
        // Blocks the piston would break count as well as those it pushes.
        moved.addAll(resolver.getToDestroy());
        for (BlockPos p : moved)
            if (shielded(level, p)) {
                event.setCanceled(true);
                return;
            }
    }

    // ---------- armor stands and item frames ----------
    // Frames, paintings and stands are entities, so they are judged by the block
    // they hang on or stand on.

    @Nullable
    private static UUID barredEntity(Entity target, Player player) {
        if (!(target.level() instanceof ServerLevel level)) return null;
        // Hangings report their own position; the block behind it is the one a crew owns.
        if (!(target instanceof net.minecraft.world.entity.decoration.HangingEntity)
                && !(target instanceof net.minecraft.world.entity.decoration.ArmorStand)) return null;
        BlockPos at = target instanceof net.minecraft.world.entity.decoration.HangingEntity h
                ? h.getPos().relative(h.getDirection().getOpposite()) : target.blockPosition().below();
        UUID owner = barred(level, at, player);
        // If the supporting block is free, the entity's own block is checked too.
        return owner != null ? owner : barred(level, target.blockPosition(), player);
    }

    private static void onAttackEntity(net.neoforged.neoforge.event.entity.player.AttackEntityEvent event) {
        UUID owner = barredEntity(event.getTarget(), event.getEntity());
        if (owner != null) {
            event.setCanceled(true);
            refuse(event.getEntity(), owner);
        }
    }

    private static void onInteractEntity(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteract event) {
        UUID owner = barredEntity(event.getTarget(), event.getEntity());
        if (owner != null) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            refuse(event.getEntity(), owner);
        }
    }

    private static void onInteractEntityAt(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteractSpecific event) {
        UUID owner = barredEntity(event.getTarget(), event.getEntity());
        if (owner != null) {
            // Refused without a message.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    // ---------- projectiles ----------
    // A projectile a player fires at a protected frame or stand is stopped, just as
    // the player's own hit would be.

    private static void onProjectile(net.neoforged.neoforge.event.entity.ProjectileImpactEvent event) {
        // Only entity hits are judged here. Block hits pass.
        if (!(event.getRayTraceResult() instanceof net.minecraft.world.phys.EntityHitResult hit)) return;
        // Projectiles with no player owner, like dispenser arrows, are never stopped.
        if (!(event.getProjectile().getOwner() instanceof Player shooter)) return;
        if (barredEntity(hit.getEntity(), shooter) != null) event.setCanceled(true);
    }

    // ---------- riding ----------

    /** Who owns an assembled ship — read from the wheel's block entity at its origin. */
    @Nullable
    public static UUID ownerOf(ShipEntity ship) {
        // The wheel sits at the ship's origin, relative position 0,0,0, and its NBT holds the
        // owner. No wheel data or no Owner tag means an unclaimed ship.
        CompoundTag captain = ship.structure().blockEntities.get(BlockPos.ZERO);
        return captain != null && captain.hasUUID("Owner") ? captain.getUUID("Owner") : null;
    }

    /** May {@code player} use {@code ship}? Say so when not. */
    public static boolean mayUse(ShipEntity ship, ServerPlayer player) {
        UUID owner = ownerOf(ship);
        // allowed returns true for a null owner, so refuse is only reached with a real owner.
        if (allowed(player.serverLevel(), owner, player)) return true;
        refuse(player, owner);
        return false;
    }

}
