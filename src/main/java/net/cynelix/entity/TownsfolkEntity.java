/*
 * A pathfinding mob for town residents: plain villagers, guards and a King, each with a synced
 * appearance string, an area it must stay in and optional dialogue. After creation either setup or
 * setupGoa configures it, and both end in restrictToBounds, which sets the vanilla restriction
 * center and radius; isWithinRestriction then replaces the vanilla check with a rectangle test and
 * a Goa zone test. The role field gates most AI goals: guards fight, villagers panic and sit, and
 * the King is held on his throne. Look changes go through setLook, whose synced value lets clients
 * rebuild the look and hitbox, and all configuration is written to NBT and read back, which
 * reapplies the restriction.
 */
package net.cynelix.entity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.cynelix.item.ModItems;
import net.cynelix.worldgen.DawnIsland;
import net.cynelix.worldgen.GoaCity;

public class TownsfolkEntity extends PathfinderMob {
    /** Townsfolk roles. */
    public static final int VILLAGER = 0;
    public static final int GUARD = 1;
    public static final int KING = 2;

    /** Zone ids for city restriction (0 = anywhere). */
    public static final int ANYWHERE = 0;
    public static final int GOA_LOWER = 1;
    public static final int GOA_UPPER = 2;
    public static final int GOA_PALACE = 3;

    /**
     * Carries look.code() to clients, where onSyncedDataUpdated parses it back into a
     * TownsfolkLook.
     */
    private static final EntityDataAccessor<String> LOOK =
            SynchedEntityData.defineId(TownsfolkEntity.class, EntityDataSerializers.STRING);

    /**
     * Left at DEFAULT until something assigns a look; finalizeSpawn treats DEFAULT as "not yet
     * configured".
     */
    private TownsfolkLook look = TownsfolkLook.DEFAULT;
    /** [minX, minZ, maxX, maxZ] inclusive, or null. */
    private int[] bounds;
    /**
     * When false, neither DoorGoal nor SitGoal can start.
     */
    private boolean doors = true;
    /**
     * One of VILLAGER, GUARD or KING; the goal overrides compare against it to decide which
     * behaviours run.
     */
    private int role = VILLAGER;
    /**
     * Any value other than ANYWHERE makes isWithinRestriction consult GoaCity on the server.
     */
    private int zone = ANYWHERE;
    /**
     * Dialogue key; while empty, mobInteract falls through to the default interaction.
     */
    private String talk = "";
    /**
     * -1 means no line has been spoken, so the first random pick is never adjusted; it is not
     * saved, so this resets on reload.
     */
    private int lastLine = -1;
    /** Assigned spot; for the King, his throne. */
    private BlockPos home;

    /**
     * Lets ground navigation open and pass doors, and sets the malus of closed wooden doors and
     * open doors to zero so paths go through doorways instead of around them.
     */
    public TownsfolkEntity(EntityType<? extends TownsfolkEntity> type, Level level) {
        super(type, level);
        if (getNavigation() instanceof GroundPathNavigation nav) {
            nav.setCanOpenDoors(true);
            nav.setCanPassDoors(true);
            nav.setCanFloat(true);
        }
        setPathfindingMalus(PathType.DOOR_WOOD_CLOSED, 0.0F);
        setPathfindingMalus(PathType.DOOR_OPEN, 0.0F);
        // Together with removeWhenFarAway returning false, this keeps townsfolk from despawning.
        setPersistenceRequired();
    }

    /**
     * Base values only: setLook later overwrites movement speed by age, and setupGoa raises guard
     * health.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.5)
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The default is DEFAULT's code, so a newly created client copy parses to the same look
        // the server starts with.
        builder.define(LOOK, TownsfolkLook.DEFAULT.code());
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // King sits and stays put; everyone else keeps the normal AI.
        goalSelector.addGoal(1, new KeepThroneGoal());
        // Only guards melee; the true argument keeps them chasing a target they can no longer see.
        goalSelector.addGoal(1, new MeleeAttackGoal(this, 0.7D, true) {
            @Override
            public boolean canUse() {
                return TownsfolkEntity.this.role == TownsfolkEntity.GUARD && super.canUse();
            }
        });
        // Only villagers flee when hurt, so guards and the King stand their ground.
        goalSelector.addGoal(1, new PanicGoal(this, 0.75D) {
            @Override
            public boolean canUse() {
                return TownsfolkEntity.this.role == TownsfolkEntity.VILLAGER && super.canUse();
            }
        });
        // DoorGoal sets no flags, so it runs alongside whichever movement goal owns the path.
        goalSelector.addGoal(2, new DoorGoal());
        // Brings a mob that is outside isWithinRestriction back toward the center chosen in
        // restrictToBounds.
        goalSelector.addGoal(3, new MoveTowardsRestrictionGoal(this, 0.6D));
        goalSelector.addGoal(4, new SitGoal());
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.45D) {
            @Override
            public boolean canUse() {
                return TownsfolkEntity.this.role != TownsfolkEntity.KING && super.canUse();
            }
        });
        goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 6.0F));
        goalSelector.addGoal(6, new RandomLookAroundGoal(this));
        // Guards defend: they retaliate and attack monsters (except creepers) and pirates
        // inside their restriction.
        targetSelector.addGoal(1, new HurtByTargetGoal(this) {
            @Override
            public boolean canUse() {
                return TownsfolkEntity.this.role == TownsfolkEntity.GUARD && super.canUse();
            }
        });
        // Creepers are left alone, and the restriction check keeps guards from chasing monsters
        // outside their own area.
        java.util.function.Predicate<net.minecraft.world.entity.LivingEntity> wardHostile =
                e -> role == GUARD && !(e instanceof net.minecraft.world.entity.monster.Creeper)
                        && isWithinRestriction(e.blockPosition());
        // Arguments are a random check interval of 5, must see the target, and need not reach it.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this,
                net.minecraft.world.entity.monster.Monster.class, 5, true, false, wardHostile));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this,
                SeafarerEntity.class, 5, true, false,
                e -> role == GUARD && e instanceof SeafarerEntity s && s.pirate()
                        && isWithinRestriction(e.blockPosition())));
    }

    /**
     * Configures a non-Goa townsfolk, with role, zone and home left unchanged. The given name
     * becomes the display name and, through FooshaFolk.talk, the dialogue key. The bounds array is
     * stored as given. Two names also get a head item that is never dropped.
     */
    public void setup(String talk, TownsfolkLook look, int[] bounds, boolean doors) {
        setCustomName(Component.literal(talk));
        this.talk = FooshaFolk.talk(talk);
        var hat = talk.equals("Kid Sabo") ? ModItems.SABO_TOP_HAT.get()
                : talk.equals("Kid Luffy") ? ModItems.STRAW_HAT.get() : null;
        if (hat != null) {
            setItemSlot(EquipmentSlot.HEAD, new ItemStack(hat));
            setDropChance(EquipmentSlot.HEAD, 0.0F);
        }
        this.bounds = bounds;
        this.doors = doors;
        setLook(look);
        restrictToBounds();
    }

    /**
     * Configures a Goa resident; home must be non-null because immutable() is called on it, and
     * with home set restrictToBounds uses it as the center. The talk key is not set here, so
     * right-clicking gets the default interaction unless talk was already set.
     */
    public void setupGoa(TownsfolkLook look, int role, int zone, int[] bounds, BlockPos home) {
        this.role = role;
        this.zone = zone;
        this.bounds = bounds;
        this.home = home.immutable();
        // Everyone opens doors.
        this.doors = true;
        setLook(look);
        if (role == KING) setCustomName(Component.literal("King of Goa"));
        if (role == GUARD) {
            setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.MARINE_SWORD.get()));
            setDropChance(EquipmentSlot.MAINHAND, 0.0F);
            // Raise the maximum first, since setHealth clamps to the current maximum; this order
            // starts the guard at a full 30.
            getAttribute(Attributes.MAX_HEALTH).setBaseValue(30.0D);
            setHealth(30.0F);
        }
        restrictToBounds();
    }

    /** A townsfolk that nothing set up (one made by /summon) gets an everyday look of its own. */
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType reason, SpawnGroupData data) {
        // Only DEFAULT is replaced, so a look set before spawning is kept.
        if (look == TownsfolkLook.DEFAULT) setLook(TownsfolkLook.random(level.getRandom()));
        return super.finalizeSpawn(level, difficulty, reason, data);
    }

    public TownsfolkLook look() {
        return look;
    }

    public int role() {
        return role;
    }

    protected void setSeafarerLook(TownsfolkLook look) {
        setLook(look);
    }

    /**
     * Single place to change the look: it updates the field, the synced value (which clients
     * apply), the hitbox, and the base speed, which is 0.6 for children (age 0) and 0.5 otherwise.
     */
    protected void setLook(TownsfolkLook look) {
        this.look = look;
        entityData.set(LOOK, look.code());
        refreshDimensions();
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(look.age() == 0 ? 0.6D : 0.5D);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> data) {
        super.onSyncedDataUpdated(data);
        // Clients get the new look here and must resize as well, or their hitbox would keep the
        // old look's size.
        if (LOOK.equals(data)) {
            look = TownsfolkLook.parse(entityData.get(LOOK));
            refreshDimensions();
        }
    }

    @Override
    public boolean isBaby() {
        return look.age() == 0;
    }

    @Override
    protected net.minecraft.world.entity.EntityDimensions getDefaultDimensions(Pose pose) {
        // scalable(w / s, h).scale(s) keeps the width at exactly w while the height scales. For
        // example, an adult with s = 1.2 is 0.6 wide and min(1.8, 1.625) * 1.2 = 1.95 tall with
        // eyes at 1.5 * 1.2 = 1.8, so large scales cap the height at 1.95. With s = 0.9 the result
        // is 1.8 * 0.9 = 1.62 tall. A child with s = 0.8 is 0.4 wide and 0.784 tall.
        float s = look.scale();
        // Where this entity sits when riding; lower for children.
        var sit = net.minecraft.world.entity.EntityAttachments.builder()
                .attach(net.minecraft.world.entity.EntityAttachment.VEHICLE, 0.0F,
                        look.age() == 0 ? 0.3F : 0.6F, 0.0F);
        switch (look.age()) {
            case 0: // children: smaller hitbox.
                return net.minecraft.world.entity.EntityDimensions.scalable(0.4F / s, 0.98F)
                        .withAttachments(sit).scale(s);
            default:
                return net.minecraft.world.entity.EntityDimensions.scalable(0.6F / s, Math.min(1.8F, 1.95F / s))
                        .withEyeHeight(Math.min(1.62F, 1.8F / s)).withAttachments(sit).scale(s);
        }
    }

    /**
     * Sets the vanilla restriction. A home gives radius 64 around it. Bounds give the rectangle's
     * center and, as the radius, the full larger side length: for example [0, 0, 20, 10] gives
     * center (10, 5) and r = 20. The Y value is the mob's current height.
     */
    private void restrictToBounds() {
        if (home != null) {
            // assigned spot takes precedence
            restrictTo(home, 64);
            return;
        }
        if (bounds == null) return;
        int cx = (bounds[0] + bounds[2]) / 2;
        int cz = (bounds[1] + bounds[3]) / 2;
        int r = Math.max(bounds[2] - bounds[0], bounds[3] - bounds[1]);
        restrictTo(new BlockPos(cx, (int) getY(), cz), r);
    }

    /**
     * Keeps movement inside the bounds rectangle and, for Goa zones, inside the area the zone allows.
     */
    @Override
    public boolean isWithinRestriction(BlockPos pos) {
        // With no rectangle and no zone, the vanilla center-and-radius check applies, so a home
        // alone limits the mob to 64 blocks. Once bounds or a zone exist, that radius is no longer
        // checked, and restrictTo only supplies the center.
        if (bounds == null && zone == ANYWHERE) return super.isWithinRestriction(pos);
        // Bounds are inclusive on both ends, and only X and Z are tested.
        if (bounds != null && (pos.getX() < bounds[0] || pos.getX() > bounds[2]
                || pos.getZ() < bounds[1] || pos.getZ() > bounds[3])) return false;
        // The zone is tested only on the server; on the client, or when the level has no
        // DawnIsland, any position inside the rectangle passes.
        if (zone != ANYWHERE && level() instanceof ServerLevel server) {
            DawnIsland dawn = DawnIsland.forLevel(server);
            return dawn == null || GoaCity.allows(dawn, zone, pos.getX(), pos.getZ());
        }
        return true;
    }

    /**
     * When idle, the whole aiStep, including movement, is skipped. Requiring onGround and not
     * riding keeps a mob from freezing mid-air or in a seat. For example, with id 7 the AI runs on
     * ticks 3, 13, 23 and so on. Clients never skip.
     */
    @Override
    public void aiStep() {
        // Idle townsfolk with no player within 48 blocks only run their AI every tenth tick;
        // the King is exempt. The entity id staggers which tick each one runs on.
        if (!level().isClientSide && role != KING && getTarget() == null
                && onGround() && !isPassenger()
                && (tickCount + getId()) % 10 != 0
                && !level().hasNearbyAlivePlayer(getX(), getY(), getZ(), 48.0D)) {
            return;
        }
        super.aiStep();
    }

    @Override
    protected void customServerAiStep() {
        // Checks only the upcoming nodes. For example, with nextNodeIndex 2 and 5 nodes it checks
        // 2, 3 and 4. Stopping the navigation leaves it to another goal to choose a new path.
        super.customServerAiStep();
        // Keep the walked path inside the current zone: every 5 ticks, stop if any of the
        // next 4 nodes leaves it.
        if (zone == ANYWHERE || tickCount % 5 != 0) return;
        var path = getNavigation().getPath();
        if (path == null || path.isDone()) return;
        for (int i = path.getNextNodeIndex(); i < Math.min(path.getNodeCount(), path.getNextNodeIndex() + 4); i++) {
            if (!isWithinRestriction(path.getNode(i).asBlockPos())) {
                getNavigation().stop();
                return;
            }
        }
    }

    /** Opens a wooden door on the path and closes it again once the entity has moved away. */
    private class DoorGoal extends Goal {
        private BlockPos door;
        private boolean wasOpen;
        private int held;

        @Override
        public boolean canUse() {
            // The King never uses doors, since his throne goal keeps him in place.
            if (!TownsfolkEntity.this.doors || role == KING || isPassenger()) return false;
            door = doorAhead();
            return door != null;
        }

        /** A wooden door in the path within 2.6 blocks, else null. */
        private BlockPos doorAhead() {
            var path = getNavigation().getPath();
            if (path == null || path.isDone()) return null;
            for (int i = Math.max(0, path.getNextNodeIndex() - 1);
                 i < Math.min(path.getNodeCount(), path.getNextNodeIndex() + 3); i++) {
                BlockPos n = path.getNode(i).asBlockPos();
                for (BlockPos q : new BlockPos[] {n, n.above()}) {
                    BlockState state = level().getBlockState(q);
                    if (!(state.getBlock() instanceof net.minecraft.world.level.block.DoorBlock)
                            || !state.is(net.minecraft.tags.BlockTags.WOODEN_DOORS)) continue;
                    // address the lower half for consistent toggling
                    if (state.getValue(net.minecraft.world.level.block.DoorBlock.HALF)
                            == net.minecraft.world.level.block.state.properties.DoubleBlockHalf.UPPER) {
                        q = q.below();
                    }
                    if (distanceToSqr(q.getX() + 0.5D, q.getY(), q.getZ() + 0.5D) < 2.6D * 2.6D) {
                        return q.immutable();
                    }
                }
            }
            return null;
        }

        /**
         * Becomes false once the door is broken or replaced, which ends the goal and makes stop
         * skip closing it.
         */
        private boolean isDoor() {
            return level().getBlockState(door).getBlock() instanceof net.minecraft.world.level.block.DoorBlock;
        }

        @Override
        public void start() {
            held = 0;
            BlockState state = level().getBlockState(door);
            wasOpen = state.getValue(net.minecraft.world.level.block.DoorBlock.OPEN);
            // An already open door is left alone here, and stop will not close it.
            if (!wasOpen) {
                ((net.minecraft.world.level.block.DoorBlock) state.getBlock())
                        .setOpen(TownsfolkEntity.this, level(), state, door, true);
            }
        }

        @Override
        public boolean canContinueToUse() {
            // The goal ends once the entity is more than 2.6 blocks from the door, or after 200
            // ticks, or when the door is gone. stop then closes it.
            return isDoor() && held < 200
                    && distanceToSqr(door.getX() + 0.5D, door.getY(), door.getZ() + 0.5D) < 2.6D * 2.6D;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            held++;
        }

        @Override
        public void stop() {
            // The box covers both door halves, so anyone still in the doorway, including this mob,
            // keeps the door open; in that case the door stays open because stop does not try
            // again.
            if (wasOpen || !isDoor()) return;
            // don't close it on anyone standing in the doorway
            if (!level().getEntitiesOfClass(net.minecraft.world.entity.LivingEntity.class,
                    new net.minecraft.world.phys.AABB(door).expandTowards(0, 1, 0)).isEmpty()) return;
            BlockState state = level().getBlockState(door);
            ((net.minecraft.world.level.block.DoorBlock) state.getBlock())
                    .setOpen(TownsfolkEntity.this, level(), state, door, false);
        }
    }

    /** King keeps his throne seat — returns to it and re-sits when not riding. */
    private class KeepThroneGoal extends Goal {
        KeepThroneGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.JUMP, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return role == KING && home != null;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            // Does nothing while seated, and otherwise acts once every 10 ticks.
            if (isPassenger() || tickCount % 10 != 0) return;
            BlockState state = level().getBlockState(home);
            // If the home block is no longer a seat, the King simply stands.
            if (!(state.getBlock() instanceof SeatEntity.Seat seat)) return;
            // A squared distance over 6 (about 2.45 blocks) from the throne block teleports him to
            // the block above it before he is seated again.
            if (distanceToSqr(home.getX() + 0.5D, home.getY(), home.getZ() + 0.5D) > 6.0D) {
                // too far from the throne — teleport back onto it so we can re-sit
                moveTo(home.getX() + 0.5D, home.getY() + 1, home.getZ() + 0.5D);
            }
            SeatEntity.seat(level(), home, state, TownsfolkEntity.this, seat.seatHeight());
        }
    }

    /** Villagers now and then walk to a free nearby seat and sit a while. */
    private class SitGoal extends Goal {
        private BlockPos seat;
        private int sitting;
        private int walking;
        /**
         * cooldown counts down once per canUse poll, starting from 200 to 799.
         */
        private int cooldown = 200 + random.nextInt(600);

        SitGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            // only plain villagers look for seats
            if (!doors || role != VILLAGER || isPassenger()) return false;
            // After the countdown, a new cooldown is drawn and there is a one-in-three chance of
            // searching, which spreads the cost of the block scan below.
            if (--cooldown > 0) return false;
            cooldown = 200 + getRandom().nextInt(600);
            if (getRandom().nextInt(3) != 0) return false;
            seat = findSeat();
            return seat != null;
        }

        /** A free seat inside the restriction with a clear block above, else null. */
        private BlockPos findSeat() {
            BlockPos here = blockPosition();
            BlockPos best = null;
            double bestD = Double.MAX_VALUE;
            for (BlockPos p : BlockPos.betweenClosed(here.offset(-12, -3, -12), here.offset(12, 3, 12))) {
                if (!(level().getBlockState(p).getBlock() instanceof SeatEntity.Seat)) continue;
                if (!isWithinRestriction(p)) continue;
                // The Royal Throne is reserved for the King.
                if (level().getBlockState(p).getBlock() instanceof net.cynelix.block.RoyalThroneBlock) continue;
                if (SeatEntity.taken(level(), p)) continue;
                // The block above the seat must have no collision.
                if (!level().getBlockState(p.above()).getCollisionShape(level(), p.above()).isEmpty()) continue;
                // Random jitter so different villagers prefer different seats.
                double d = p.distSqr(here) + getRandom().nextInt(40);
                if (d < bestD) {
                    bestD = d;
                    best = p.immutable();
                }
            }
            return best;
        }

        @Override
        public void start() {
            walking = 0;
            sitting = 0;
            getNavigation().moveTo(seat.getX() + 0.5D, seat.getY(), seat.getZ() + 0.5D, 0.5D);
        }

        @Override
        public boolean canContinueToUse() {
            // seat becomes null when sitting fails in tick, which ends the goal here.
            if (seat == null) return false;
            // While seated, the goal continues until the sitting countdown reaches zero, and stop
            // then dismounts.
            if (isPassenger()) return sitting > 0;
            // The approach gives up after 300 ticks or if the seat block disappears.
            return walking < 300 && level().getBlockState(seat).getBlock() instanceof SeatEntity.Seat;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            if (seat == null) return;
            if (isPassenger()) {
                sitting--;
                return;
            }
            walking++;
            double dx = getX() - (seat.getX() + 0.5D);
            double dz = getZ() - (seat.getZ() + 0.5D);
            // Close enough means a horizontal squared distance under 4.2 (about 2.05 blocks) and
            // less than 1.5 vertically. The fallback also allows sitting when the path has
            // finished within 3 blocks, after more than 40 ticks of walking.
            boolean beside = dx * dx + dz * dz < 4.2D
                    && Math.abs(getY() - seat.getY()) < 1.5D;
            if (beside || (getNavigation().isDone() && dx * dx + dz * dz < 3.0D * 3.0D && walking > 40)) {
                BlockState state = level().getBlockState(seat);
                if (state.getBlock() instanceof SeatEntity.Seat s
                        && SeatEntity.seat(level(), seat, state, TownsfolkEntity.this, s.seatHeight())) {
                    getNavigation().stop();
                    // Sits for 600 to 2399 ticks.
                    sitting = 600 + getRandom().nextInt(1800);
                } else {
                    seat = null;
                }
            } else if (getNavigation().isDone() && walking % 20 == 0) {
                getNavigation().moveTo(seat.getX() + 0.5D, seat.getY(), seat.getZ() + 0.5D, 0.5D);
            }
        }

        @Override
        public void stop() {
            // Dismounts when the goal ends, whether the countdown ran out or it was interrupted.
            if (isPassenger()) stopRiding();
            seat = null;
        }
    }

    /** While riding, the body faces the same way as the vehicle. */
    @Override
    public void rideTick() {
        super.rideTick();
        if (getVehicle() != null) setYBodyRot(getVehicle().getYRot());
    }

    @Override
    protected net.minecraft.world.InteractionResult mobInteract(Player player, net.minecraft.world.InteractionHand hand) {
        // Only the main hand is handled, so a single click does not talk twice (once per hand).
        if (talk.isEmpty() || hand != net.minecraft.world.InteractionHand.MAIN_HAND) {
            return super.mobInteract(player, hand);
        }
        if (!level().isClientSide) {
            // FooshaFolk.lines must return a positive count, because Random.nextInt rejects zero.
            int total = FooshaFolk.lines(talk);
            // Pick a random line, avoiding an immediate repeat of the last one.
            int line = getRandom().nextInt(total);
            if (line == lastLine && total > 1) line = (line + 1) % total;
            lastLine = line;
            player.sendSystemMessage(Component.empty()
                    .append(Component.literal("<" + getName().getString() + "> "))
                    .append(Component.translatable("townsfolk.onepiece.talk." + talk + "." + line)));
            // Turn to face the player while talking.
            getLookControl().setLookAt(player);
        }
        // Reports success on both sides so the client plays the arm swing, while only the server
        // sends the message.
        return net.minecraft.world.InteractionResult.sidedSuccess(level().isClientSide);
    }

    @Override
    public boolean removeWhenFarAway(double distanceSquared) {
        return false;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putString("Look", look.code());
        tag.putBoolean("Doors", doors);
        tag.putInt("Role", role);
        tag.putInt("Zone", zone);
        tag.putString("Talk", talk);
        // Bounds and Home are written only when set; readAdditionalSaveData checks their presence
        // and length.
        if (bounds != null) tag.putIntArray("Bounds", bounds);
        if (home != null) tag.putIntArray("Home", new int[] {home.getX(), home.getY(), home.getZ()});
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("Look")) setLook(TownsfolkLook.parse(tag.getString("Look")));
        if (tag.contains("Doors")) doors = tag.getBoolean("Doors");
        // Missing Role and Zone tags read as 0, which is VILLAGER and ANYWHERE.
        role = tag.getInt("Role");
        zone = tag.getInt("Zone");
        talk = tag.contains("Talk") ? tag.getString("Talk") : "";
        // Without a saved talk key, derive it from the custom name.
        if (talk.isEmpty() && hasCustomName()) talk = FooshaFolk.talk(getCustomName().getString());
        if (tag.contains("Bounds")) {
            int[] b = tag.getIntArray("Bounds");
            // Arrays of the wrong length are ignored, leaving the field unchanged.
            if (b.length == 4) bounds = b;
        }
        if (tag.contains("Home")) {
            int[] h = tag.getIntArray("Home");
            if (h.length == 3) home = new BlockPos(h[0], h[1], h[2]);
        }
        // Runs last because home and bounds are known only after all tags are read.
        restrictToBounds();
    }
}
