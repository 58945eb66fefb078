/*
 * Minecraft mob for story characters, with the character id and a crewmate flag synced to clients
 * and the owner and anchor kept on the server and saved in NBT. setCharacter fills these fields;
 * an owned character is a crewmate. The inner wander goal reads them: it picks short straight
 * walks either on the deck of the ship underfoot, in ship-local coordinates converted to world
 * coordinates each tick, or near a land anchor. On the server, tick discards a crewmate that
 * CrewmateServer no longer reports as current, and a main-hand click hands the player to
 * QuestServer.talk.
 */
package net.cynelix.entity;

import java.util.EnumSet;
import java.util.UUID;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.cynelix.quest.CrewmateServer;
import net.cynelix.quest.QuestServer;
import net.cynelix.quest.StoryCharacter;
import net.cynelix.ship.ShipEntity;
import net.cynelix.ship.ShipPhysics;
import net.cynelix.ship.ShipStructure;

/**
 * A story character. With an owner it is a crewmate that wanders on its ship's deck or near its
 * anchor on land, and is removed once it is no longer its owner's current crewmate.
 */
public class CharacterEntity extends TownsfolkEntity {

    /**
     * Synced so clients can read the character id; the default is replaced by setCharacter or on
     * load.
     */
    private static final EntityDataAccessor<String> CHARACTER =
            SynchedEntityData.defineId(CharacterEntity.class, EntityDataSerializers.STRING);
    /**
     * Synced copy of whether an owner is set, because the owner field itself is a plain
     * server-side field.
     */
    private static final EntityDataAccessor<Boolean> CREWMATE =
            SynchedEntityData.defineId(CharacterEntity.class, EntityDataSerializers.BOOLEAN);

    /** Crewmate's owner player; null for characters that are not crewmates. */
    private UUID owner;
    /** Land position this crewmate's wandering stays near. */
    private BlockPos anchor;

    public CharacterEntity(EntityType<? extends CharacterEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CHARACTER, "");
        builder.define(CREWMATE, false);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win: floating keeps the body up in water ahead of wandering, and looking
        // around fills idle time.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(4, new DeckWanderGoal());
        goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(6, new RandomLookAroundGoal(this));
    }

    /** Assigns the story character; a non-null owner makes this a crewmate. */
    public void setCharacter(StoryCharacter data, UUID owner) {
        // The crewmate flag is derived from owner here and again on load, so it never disagrees
        // with the owner field.
        this.entityData.set(CHARACTER, data.id());
        this.owner = owner;
        this.entityData.set(CREWMATE, owner != null);
        this.setCustomName(data.name());
        this.setSeafarerLook(data.look());
    }

    public String character() {
        return this.entityData.get(CHARACTER);
    }

    public UUID owner() {
        return this.owner;
    }

    /**
     * Reads the synced flag, so it also answers on clients, where owner stays null.
     */
    public boolean isCrewmate() {
        return this.entityData.get(CREWMATE);
    }

    /** Client-side filter; characters it matches cannot be picked on the client. */
    public static Predicate<CharacterEntity> hiddenForMe = entity -> false;

    @Override
    public boolean isPickable() {
        // The filter only applies on clients; on the server picking falls through to the
        // superclass.
        return (!this.level().isClientSide || !hiddenForMe.test(this)) && super.isPickable();
    }

    /** The ship whose deck this body is standing on, if any, resolved against the loaded ships. */
    private ShipEntity shipUnderfoot() {
        // The cheap bounds test, widened by one block, runs before the onDeck query for each
        // loaded ship.
        for (ShipEntity ship : ShipEntity.loaded(this.level())) {
            if (ship.shipBounds().inflate(1).contains(this.position())
                    && ShipPhysics.onDeck(ship).contains(this)) {
                return ship;
            }
        }
        return null;
    }

    /**
     * Crewmates walk short straight lines on the deck of the ship they stand on, in the ship's local
     * coordinates, or near their anchor on land.
     */
    private class DeckWanderGoal extends Goal {
        /**
         * When ship is null, target is a world position; otherwise it is in that ship's local
         * coordinates.
         */
        private ShipEntity ship;
        private Vec3 target;
        private int timeout;

        DeckWanderGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // Only crewmates wander, only when not riding, and only on roughly one check in sixty.
            if (owner == null || getRandom().nextInt(60) != 0 || isPassenger()) {
                return false;
            }
            ship = shipUnderfoot();
            // The ship found here is kept for the whole walk so targetInWorld can follow the
            // moving deck.
            target = ship != null ? pickAtSea() : pickAtAnchor();
            return target != null;
        }

        /** Local coordinates on the moving deck under the body, straight lines only. */
        private Vec3 pickAtSea() {
            anchor = null; // re-anchor once back on land
            ShipStructure structure = ship.structure();
            Vec3 local = ShipEntity.toLocal(ship.position(), ship.getYRot(), CharacterEntity.this.position());
            // Rounds to the nearest integer: local x 3.4 gives 3, 3.6 gives 4.
            int bx = (int) Math.floor(local.x + 0.5);
            int bz = (int) Math.floor(local.z + 0.5);
            // The small offset absorbs float error: local y 5.0 or 5.005 both give ceil of about
            // 4.99 = 5, so by = 4, the deck block under the feet.
            int by = (int) Math.ceil(local.y - 0.01) - 1; // local-space deck level under the body
            for (int tries = 0; tries < 12; tries++) {
                // nextInt(13) - 6 yields offsets from -6 to 6 on each axis; up to twelve random
                // picks are tried.
                int tx = bx + getRandom().nextInt(13) - 6;
                int tz = bz + getRandom().nextInt(13) - 6;
                if ((tx != bx || tz != bz)
                        && clearLine(bx, bz, tx, tz, (x, z) -> deckAtSea(structure, x, by, z))) {
                    // Integer coordinates here match the rounding above, which puts block centres
                    // on integer local values.
                    return new Vec3(tx, by + 1, tz);
                }
            }
            return null;
        }

        private static boolean deckAtSea(ShipStructure s, int x, int y, int z) {
            // A deck cell is a solid block with no structure block in either of the two cells
            // above it.
            return s.has(x, y, z) && s.get(x, y, z).isSolid()
                    && !s.has(x, y + 1, z) && !s.has(x, y + 2, z);
        }

        /** A spot on land with solid ground and headroom, reachable in a straight line, within 8 blocks of the anchor. */
        private Vec3 pickAtAnchor() {
            // Requiring ground contact makes the feet block a reliable standing level for the line
            // checks.
            if (!onGround()) {
                return null;
            }
            BlockPos feet = blockPosition();
            if (anchor == null) {
                // The first land walk after boarding or loading sets the anchor at the current
                // feet position.
                anchor = feet;
            }
            int by = feet.getY() - 1;
            for (int tries = 0; tries < 12; tries++) {
                int tx = feet.getX() + getRandom().nextInt(13) - 6;
                int tz = feet.getZ() + getRandom().nextInt(13) - 6;
                // Each step is at most 6 blocks from the feet, but the target must also stay
                // within 8 blocks of the anchor on each axis, so repeated walks cannot drift away.
                if (Math.abs(tx - anchor.getX()) <= 8 && Math.abs(tz - anchor.getZ()) <= 8
                        && (tx != feet.getX() || tz != feet.getZ())
                        && clearLine(feet.getX(), feet.getZ(), tx, tz,
                        (x, z) -> deckAtAnchor(x, by, z))) {
                    // The target stays on the same level as the feet; the +0.5 aims at the block
                    // centre in world coordinates.
                    return new Vec3(tx + 0.5, by + 1, tz + 0.5);
                }
            }
            return null;
        }

        private boolean deckAtAnchor(int x, int y, int z) {
            Level level = CharacterEntity.this.level();
            BlockPos below = new BlockPos(x, y, z);
            // Needs a sturdy top face below, no collision in the two cells above, and no fluid at
            // foot height.
            return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)
                    && level.getBlockState(below.above()).getCollisionShape(level, below.above()).isEmpty()
                    && level.getBlockState(below.above(2)).getCollisionShape(level, below.above(2)).isEmpty()
                    && level.getFluidState(below.above()).isEmpty();
        }

        /** Tests every column along the straight line from (x0, z0) to (x1, z1). */
        private static boolean clearLine(int x0, int z0, int x1, int z1, BiPredicate<Integer, Integer> ok) {
            // Sampling every half block: from (0,0) to (3,1) steps is 6, seven samples rounded to
            // the nearest column, ending at (3,1). Equal endpoints give one sample at t = 1.
            int steps = Math.max(Math.abs(x1 - x0), Math.abs(z1 - z0)) * 2;
            for (int i = 0; i <= steps; i++) {
                double t = steps == 0 ? 1 : (double) i / steps;
                int x = (int) Math.floor(x0 + (x1 - x0) * t + 0.5);
                int z = (int) Math.floor(z0 + (z1 - z0) * t + 0.5);
                if (!ok.test(x, z)) {
                    return false;
                }
            }
            return true;
        }

        private Vec3 targetInWorld() {
            // Recomputed on every call because the ship may have moved or turned since the target
            // was chosen.
            return ship != null ? ship.toWorld(target.x, target.y, target.z) : target;
        }

        @Override
        public void start() {
            // Caps a walk at 120 ticks in case the target cannot be reached.
            timeout = 120;
        }

        @Override
        public boolean canContinueToUse() {
            // A removed ship makes its local target meaningless, so the walk ends.
            if (timeout <= 0 || (ship != null && ship.isRemoved())) {
                return false;
            }
            Vec3 w = targetInWorld();
            double dx = w.x - getX();
            double dz = w.z - getZ();
            // Arrival is horizontal only: within about 0.39 blocks (square root of 0.15) the goal
            // stops.
            return dx * dx + dz * dz > 0.15;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            timeout--;
            Vec3 w = targetInWorld(); // the target rides with its deck
            // Re-issued every tick, which requiresUpdateEveryTick guarantees, so the body chases
            // the moving deck target at speed 0.45.
            getMoveControl().setWantedPosition(w.x, w.y, w.z, 0.45);
            getLookControl().setLookAt(w.x, CharacterEntity.this.getEyeY(), w.z);
        }

        @Override
        public void stop() {
            // Wanting the current position at speed 0 halts any leftover movement.
            getMoveControl().setWantedPosition(getX(), getY(), getZ(), 0); // cancel travel
            ship = null;
        }
    }

    @Override
    public void tick() {
        super.tick();
        // A crewmate that is no longer its owner's current one is removed.
        if (owner != null && tickCount % 40 == 0
                && this.level() instanceof ServerLevel serverLevel
                && !CrewmateServer.isCurrent(serverLevel.getServer(), owner, character(), this.getUUID())) {
            // Checked only on the server, every 40 ticks, for owned characters; the lookup uses
            // owner, character id and this entity's UUID.
            this.discard();
        }
    }

    /** Main-hand interaction starts a conversation on the server. */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Passing the off-hand call keeps one click from starting two conversations.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            this.getLookControl().setLookAt(player);
            QuestServer.talk(serverPlayer, this);
        }
        // Reports success on both sides so the client shows the interaction while the server does
        // the work.
        return InteractionResult.sidedSuccess(this.level().isClientSide);
    }

    /** Only /kill and falling out of the world can harm a character. */
    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return !source.is(DamageTypes.GENERIC_KILL) && !source.is(DamageTypes.FELL_OUT_OF_WORLD);
    }

    @Override
    public boolean isPushable() {
        // Together with the empty doPush, the character is neither pushed by others nor pushes
        // them.
        return false;
    }

    @Override
    protected void doPush(Entity entity) {
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The character id is always written; owner and anchor only when set.
        tag.putString("Character", character());
        if (owner != null) {
            tag.putUUID("Owner", owner);
        }
        if (anchor != null) {
            tag.putIntArray("Anchor", new int[]{anchor.getX(), anchor.getY(), anchor.getZ()});
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.entityData.set(CHARACTER, tag.getString("Character"));
        // The crewmate flag is not stored; it is rebuilt from whether an owner was saved.
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        this.entityData.set(CREWMATE, owner != null);
        int[] anchorCoords = tag.getIntArray("Anchor");
        // A missing or malformed Anchor tag leaves the anchor null, so the next land walk sets a
        // new one.
        anchor = anchorCoords.length == 3
                ? new BlockPos(anchorCoords[0], anchorCoords[1], anchorCoords[2]) : null;
    }
}
