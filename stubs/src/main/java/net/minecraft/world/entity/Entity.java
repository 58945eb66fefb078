// Stand-in for net.minecraft.world.entity.Entity of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityInLevelCallback;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityEvent;
import org.jetbrains.annotations.Nullable;

/**
 * Anything in a level that is not a block: its place, motion, rotation, size and pose, its
 * riding links, fire and air, its names and tags, its loader data (persistent tag and
 * attachments) and its saving. Levels tick it; a removal tells the level through its callback.
 */
public abstract class Entity extends AttachmentHolder implements SyncedDataHolder, CommandSource {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    public static final String PERSISTENT_DATA_KEY = "NeoForgeData";

    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected String stringUUID = uuid.toString();
    private Level level;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private EntityInLevelCallback levelCallback = EntityInLevelCallback.NULL;

    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    public float yRotO;
    public float xRotO;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private EntityDimensions dimensions;
    private float eyeHeight;
    private Pose pose = Pose.STANDING;

    public int tickCount;
    public boolean noPhysics;
    /** Client only: drawn even when its box is out of view. */
    public boolean noCulling;
    public boolean hurtMarked;
    public float fallDistance;
    public int invulnerableTime;
    protected boolean onGround;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    protected boolean wasTouchingWater;
    private int remainingFireTicks = -1;
    private int ticksFrozen;
    private int airSupply;
    private int portalCooldown;
    private boolean invulnerable;
    private boolean silent;
    private boolean noGravity;
    private boolean glowing;
    private boolean invisible;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private boolean swimming;
    private Component customName;
    private boolean customNameVisible;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;

    @Nullable
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    @Nullable
    private RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.eyeHeight = dimensions.eyeHeight();
        this.airSupply = getMaxAirSupply();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0, 0, 0);
        // The loader lets listeners resize a new entity too.
        EntityEvent.Size size = new EntityEvent.Size(this, pose, dimensions);
        NeoForge.EVENT_BUS.post(size);
        this.dimensions = size.getNewSize();
        this.eyeHeight = dimensions.eyeHeight();
        // The loader's constructor also posts EntityEvent.EntityConstructing; this stub does not.
        this.bb = makeBoundingBox();
    }

    // ---- identity ---------------------------------------------------------

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
        this.stringUUID = uuid.toString();
    }

    public String getStringUUID() {
        return stringUUID;
    }

    public Level level() {
        return level;
    }

    /** Moves this entity object to another level (used when it changes dimension). */
    public void setLevel(Level level) {
        this.level = level;
    }

    @Nullable
    public MinecraftServer getServer() {
        return level == null ? null : level.getServer();
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public RandomSource getRandom() {
        return random;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }

    public void setLevelCallback(EntityInLevelCallback callback) {
        this.levelCallback = callback;
    }

    // ---- names ------------------------------------------------------------

    public Component getName() {
        Component custom = getCustomName();
        return custom != null ? custom : getTypeName();
    }

    protected Component getTypeName() {
        return type.getDescription();
    }

    public Component getDisplayName() {
        // Returns the bare name here; the game formats it with the team's prefix, suffix and
        // colour and adds a hover event and insertion text.
        return getName();
    }

    @Nullable
    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(@Nullable Component name) {
        this.customName = name;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    public String getScoreboardName() {
        return stringUUID;
    }

    /** Something said to this entity; only players keep what they are told. */
    @Override
    public void sendSystemMessage(Component message) {
    }

    /** A command source for this entity: at its place and rotation, in its level, with its permission level. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), new Vec2(getXRot(), getYRot()),
                level() instanceof ServerLevel server ? server : null, getPermissionLevel(),
                getName().getString(), getDisplayName(), getServer(), this);
    }

    protected int getPermissionLevel() {
        return 0;
    }

    // ---- position and motion ------------------------------------------------

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public double getX(double scale) {
        return position.x + getBbWidth() * scale;
    }

    public double getY(double scale) {
        return position.y + getBbHeight() * scale;
    }

    public double getZ(double scale) {
        return position.z + getBbWidth() * scale;
    }

    public double getRandomX(double scale) {
        return getX((2.0 * random.nextDouble() - 1.0) * scale);
    }

    public double getRandomY() {
        return getY(random.nextDouble());
    }

    public double getRandomZ(double scale) {
        return getZ((2.0 * random.nextDouble() - 1.0) * scale);
    }

    public BlockPos blockPosition() {
        return blockPosition;
    }

    public int getBlockX() {
        return blockPosition.getX();
    }

    public int getBlockY() {
        return blockPosition.getY();
    }

    public int getBlockZ() {
        return blockPosition.getZ();
    }

    /** The block under the feet. */
    public BlockPos getOnPos() {
        return BlockPos.containing(position.x, position.y - 0.2, position.z);
    }

    public BlockPos getBlockPosBelowThatAffectsMyMovement() {
        return BlockPos.containing(position.x, position.y - 0.5000001, position.z);
    }

    public final void setPosRaw(double x, double y, double z) {
        if (position.x != x || position.y != y || position.z != z) {
            position = new Vec3(x, y, z);
            int bx = Mth.floor(x), by = Mth.floor(y), bz = Mth.floor(z);
            if (bx != blockPosition.getX() || by != blockPosition.getY() || bz != blockPosition.getZ()) {
                blockPosition = new BlockPos(bx, by, bz);
            }
            levelCallback.onMove();
        }
    }

    public void setPos(double x, double y, double z) {
        setPosRaw(x, y, z);
        setBoundingBox(makeBoundingBox());
    }

    public final void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void setOldPosAndRot() {
        xo = position.x;
        yo = position.y;
        zo = position.z;
        xOld = xo;
        yOld = yo;
        zOld = zo;
        yRotO = yRot;
        xRotO = xRot;
    }

    public void absMoveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot % 360.0F);
        setXRot(Mth.clamp(xRot, -90.0F, 90.0F) % 360.0F);
        setOldPosAndRot();
    }

    /**
     * The game clamps x and z to ±3.0E7 before moving; this stub takes them as given.
     */
    public void absMoveTo(double x, double y, double z) {
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPosRaw(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
        setBoundingBox(makeBoundingBox());
    }

    public void moveTo(double x, double y, double z) {
        moveTo(x, y, z, getYRot(), getXRot());
    }

    public void moveTo(Vec3 pos) {
        moveTo(pos.x, pos.y, pos.z);
    }

    public void moveTo(BlockPos pos, float yRot, float xRot) {
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, xRot);
    }

    /** Moves within this level; riders come along. */
    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z, getYRot(), getXRot());
        for (Entity passenger : getPassengers()) positionRider(passenger);
    }

    /**
     * Moves to a spot in a level: within the same level it moves this entity; to another level it
     * changes dimension. The flags say which of x, y, z, yaw and pitch are relative.
     */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<RelativeMovement> relative,
                              float yRot, float xRot) {
        // In the game the caller passes x, y, z and yaw already absolute, the flags only shape
        // what a player is sent, the pitch is clamped to ±90 and riders are moved along; this stub
        // adds the flagged parts to the current values, keeps the pitch as given and leaves riders
        // in place.
        double nx = relative.contains(RelativeMovement.X) ? getX() + x : x;
        double ny = relative.contains(RelativeMovement.Y) ? getY() + y : y;
        double nz = relative.contains(RelativeMovement.Z) ? getZ() + z : z;
        float ny0 = relative.contains(RelativeMovement.Y_ROT) ? getYRot() + yRot : yRot;
        float nx0 = relative.contains(RelativeMovement.X_ROT) ? getXRot() + xRot : xRot;
        if (level == this.level) {
            moveTo(nx, ny, nz, ny0, nx0);
            setYHeadRot(ny0);
            return true;
        }
        Entity moved = changeDimension(new DimensionTransition(level, new Vec3(nx, ny, nz), getDeltaMovement(),
                ny0, nx0, DimensionTransition.DO_NOTHING));
        return moved != null;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void addDeltaMovement(Vec3 add) {
        setDeltaMovement(deltaMovement.add(add));
    }

    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
        hasImpulse = true;
    }

    public void push(Vec3 v) {
        push(v.x, v.y, v.z);
    }

    public boolean hasImpulse;

    public void lerpMotion(double x, double y, double z) {
        setDeltaMovement(x, y, z);
    }

    /**
     * Moves by {@code delta}. Plain collision: a move down stops on top of a block whose
     * collision shape is not empty, which sets onGround.
     */
    public void move(MoverType mover, Vec3 delta) {
        // The game collides the box with block and entity shapes on every axis and steps up low
        // edges; this stub stops only a downward move, at the first block with a non-empty shape.
        if (noPhysics) {
            setPos(getX() + delta.x, getY() + delta.y, getZ() + delta.z);
            return;
        }
        double nx = getX() + delta.x;
        double ny = getY() + delta.y;
        double nz = getZ() + delta.z;
        boolean landed = false;
        if (delta.y <= 0 && level != null) {
            // Every block the feet pass on the way down is tested, so a fast fall cannot skip a floor.
            for (int by = net.minecraft.util.Mth.floor(getY()); by >= net.minecraft.util.Mth.floor(ny); by--) {
                BlockPos feet = BlockPos.containing(nx, by, nz);
                if (solid(feet)) {
                    ny = feet.getY() + 1;
                    landed = true;
                    break;
                }
            }
        }
        verticalCollision = landed;
        setPos(nx, ny, nz);
        setOnGround(landed || (level != null && delta.y <= 0 && getY() == Math.floor(getY())
                && solid(BlockPos.containing(getX(), getY() - 1, getZ()))));
        if (landed) setDeltaMovement(deltaMovement.x, 0, deltaMovement.z);
        if (onGround) {
            if (fallDistance > 0) checkFallDamage(fallDistance);
            resetFallDistance();
        } else if (delta.y < 0) {
            fallDistance -= (float) delta.y;
        }
        if (level != null) checkInsideBlocks();
    }

    /** Each block this entity's box is in is told so (fire burns it, a sea cloud slows it). */
    protected void checkInsideBlocks() {
        AABB box = getBoundingBox().deflate(1.0E-5);
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            if (!isAlive()) return;
            level.getBlockState(pos).entityInside(level, pos.immutable(), this);
        }
    }

    private boolean solid(BlockPos pos) {
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    /** Landing after a fall of {@code distance} blocks; living entities take damage. */
    protected void checkFallDamage(float distance) {
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    /** Tells the world something happened here; nothing listens for these in the stand-in. */
    public void gameEvent(net.minecraft.core.Holder<net.minecraft.world.level.gameevent.GameEvent> event) {
    }

    public void resetFallDistance() {
        fallDistance = 0;
    }

    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return false;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    public final double getGravity() {
        return isNoGravity() ? 0.0 : getDefaultGravity();
    }

    // ---- rotation ---------------------------------------------------------

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) this.xRot = xRot;
    }

    public float getYHeadRot() {
        return 0.0F;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public void setYBodyRot(float yBodyRot) {
    }

    public float getViewYRot(float partialTick) {
        return partialTick == 1.0F ? yRot : Mth.lerp(partialTick, yRotO, yRot);
    }

    public float getViewXRot(float partialTick) {
        return partialTick == 1.0F ? xRot : Mth.lerp(partialTick, xRotO, xRot);
    }

    /** The unit vector this entity looks along. */
    public Vec3 getLookAngle() {
        return calculateViewVector(getXRot(), getYRot());
    }

    public Vec3 getViewVector(float partialTick) {
        return calculateViewVector(getViewXRot(partialTick), getViewYRot(partialTick));
    }

    public Vec3 getForward() {
        return Vec3.directionFromRotation(0.0F, getYRot());
    }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * (float) (Math.PI / 180.0);
        float yaw = -yRot * (float) (Math.PI / 180.0);
        float cy = Mth.cos(yaw);
        float sy = Mth.sin(yaw);
        float cp = Mth.cos(pitch);
        float sp = Mth.sin(pitch);
        return new Vec3(sy * cp, -sp, cy * cp);
    }

    public Direction getDirection() {
        return Direction.fromYRot(getYRot());
    }

    // ---- size and box -------------------------------------------------------

    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    public final float getBbWidth() {
        return dimensions.width();
    }

    public final float getBbHeight() {
        return dimensions.height();
    }

    public final float getEyeHeight() {
        return eyeHeight;
    }

    public float getEyeHeight(Pose pose) {
        return getDimensions(pose).eyeHeight();
    }

    public final double getEyeY() {
        return position.y + eyeHeight;
    }

    public final Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    /** The position between the last tick and this one. */
    public Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, getX()), Mth.lerp(partialTick, yo, getY()), Mth.lerp(partialTick, zo, getZ()));
    }

    public final Vec3 getEyePosition(float partialTick) {
        double x = Mth.lerp(partialTick, xo, getX());
        double y = Mth.lerp(partialTick, yo, getY()) + eyeHeight;
        double z = Mth.lerp(partialTick, zo, getZ());
        return new Vec3(x, y, z);
    }

    public final AABB getBoundingBox() {
        return bb;
    }

    public final void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    protected AABB makeBoundingBox() {
        return dimensions.makeBoundingBox(position);
    }

    /** Re-reads the size for the current pose (and scale); the loader's Size event may change it. */
    public void refreshDimensions() {
        EntityDimensions old = dimensions;
        Pose current = getPose();
        EntityEvent.Size size = new EntityEvent.Size(this, current, old, getDimensions(current));
        NeoForge.EVENT_BUS.post(size);
        this.dimensions = size.getNewSize();
        this.eyeHeight = dimensions.eyeHeight();
        setBoundingBox(makeBoundingBox());
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    public boolean hasPose(Pose pose) {
        return this.pose == pose;
    }

    public boolean isCrouching() {
        return hasPose(Pose.CROUCHING);
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
    }

    public boolean isSteppingCarefully() {
        return isShiftKeyDown();
    }

    public boolean isDiscrete() {
        return isShiftKeyDown();
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isSwimming() {
        return swimming;
    }

    public void setSwimming(boolean swimming) {
        this.swimming = swimming;
    }

    public boolean isVisuallySwimming() {
        return hasPose(Pose.SWIMMING);
    }

    // ---- distances ----------------------------------------------------------

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x;
        double dy = getY() - y;
        double dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceTo(double x, double y, double z) {
        return Math.sqrt(distanceToSqr(x, y, z));
    }

    public boolean closerThan(Entity other, double distance) {
        return distanceToSqr(other) < distance * distance;
    }

    // ---- riding -------------------------------------------------------------

    @Nullable
    public Entity getVehicle() {
        return vehicle;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public final List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    @Nullable
    public Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    @Nullable
    public LivingEntity getControllingPassenger() {
        return null;
    }

    public boolean hasPassenger(Entity entity) {
        return passengers.contains(entity);
    }

    public boolean startRiding(Entity vehicle) {
        return startRiding(vehicle, false);
    }

    public boolean startRiding(Entity vehicle, boolean force) {
        // The game also refuses a vehicle that is already riding this entity, directly or further
        // down the chain, and posts the loader's mount event; this stub does neither.
        if (vehicle == this || vehicle == this.vehicle) return false;
        if (!force && !canRide(vehicle)) return false;
        if (isPassenger()) stopRiding();
        setPose(Pose.STANDING);
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        vehicle.positionRider(this);
        return true;
    }

    protected boolean canRide(Entity vehicle) {
        return !isShiftKeyDown() && vehicle.canAddPassenger(this);
    }

    protected boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    protected void addPassenger(Entity passenger) {
        passengers.add(passenger);
    }

    protected void removePassenger(Entity passenger) {
        passengers.remove(passenger);
    }

    public void removeVehicle() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.removePassenger(this);
        }
    }

    public void stopRiding() {
        removeVehicle();
    }

    public void ejectPassengers() {
        for (Entity passenger : getPassengers()) passenger.stopRiding();
    }

    /** Puts a rider on its seat: the rider's VEHICLE point goes to this entity's PASSENGER point. */
    public void positionRider(Entity passenger) {
        positionRider(passenger, Entity::setPos);
    }

    protected void positionRider(Entity passenger, MoveFunction callback) {
        if (!hasPassenger(passenger)) return;
        Vec3 at = getPassengerRidingPosition(passenger);
        Vec3 own = passenger.getVehicleAttachmentPoint(this);
        callback.accept(passenger, at.x - own.x, at.y - own.y, at.z - own.z);
    }

    /** How positionRider moves a rider. */
    @FunctionalInterface
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }

    /** Whether this side steers the entity: the local player's client when one controls it, else the server. */
    public boolean isControlledByLocalInstance() {
        LivingEntity controller = getControllingPassenger();
        return controller instanceof Player player ? player.isLocalPlayer() : !level().isClientSide;
    }

    /** A position update from the other side, to be reached over the given number of ticks; here it is taken at once. */
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public Vec3 getPassengerRidingPosition(Entity passenger) {
        return position().add(getPassengerAttachmentPoint(passenger, dimensions, 1.0F));
    }

    /** Where a passenger sits, from the feet; by default the next PASSENGER point, on top of the box. */
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float partialTick) {
        return dimensions.attachments().getClamped(EntityAttachment.PASSENGER, passengers.indexOf(passenger), yRot);
    }

    /** The point of this entity that sits on a vehicle's seat; by default its feet. */
    public Vec3 getVehicleAttachmentPoint(Entity vehicle) {
        return getAttachments().get(EntityAttachment.VEHICLE, 0, yRot);
    }

    public EntityAttachments getAttachments() {
        return dimensions.attachments();
    }

    /** Whether a rider is drawn sitting. */
    public boolean shouldRiderSit() {
        return true;
    }

    /** Where a living passenger stands after getting off: on top of this entity. */
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return new Vec3(getX(), getBoundingBox().maxY, getZ());
    }

    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (isPassenger()) getVehicle().positionRider(this);
    }

    public Entity getRootVehicle() {
        Entity e = this;
        while (e.isPassenger()) e = e.getVehicle();
        return e;
    }

    // ---- ticking ------------------------------------------------------------

    public void tick() {
        baseTick();
    }

    public void baseTick() {
        setOldPosAndRot();
        tickCount++;
        if (portalCooldown > 0) portalCooldown--;
        updateInWaterStateAndDoFluidPushing();
        if (remainingFireTicks > 0) {
            if (fireImmune() || isInWaterRainOrBubble()) {
                remainingFireTicks = Math.max(0, remainingFireTicks - 4);
            } else {
                if (remainingFireTicks % 20 == 0) hurt(damageSources().onFire(), 1.0F);
                remainingFireTicks--;
            }
        }
        if (getY() < level.getMinBuildHeight() - 64) onBelowWorld();
    }

    protected void onBelowWorld() {
        discard();
    }

    /** Updates whether this is in water; returns it. Fluids do not push in the stand-in. */
    public boolean updateInWaterStateAndDoFluidPushing() {
        updateInWaterState();
        return isInWater();
    }

    public boolean isPushedByFluid() {
        return true;
    }

    /** Pushes this and another entity apart a little, each if it can be pushed. */
    public void push(Entity entity) {
        if (entity.noPhysics || noPhysics || entity.getRootVehicle() == getRootVehicle()) return;
        double dx = entity.getX() - getX();
        double dz = entity.getZ() - getZ();
        double d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d < 0.01) return;
        d = Math.sqrt(d);
        double scale = Math.min(1.0, 1.0 / d) * 0.05 / d;
        dx *= scale;
        dz *= scale;
        if (!isVehicle() && isPushable()) push(-dx, 0.0, -dz);
        if (!entity.isVehicle() && entity.isPushable()) entity.push(dx, 0.0, dz);
    }

    /** An entity event sent by the server; the stand-in's level hands it straight to the entity. */
    public void handleEntityEvent(byte id) {
    }

    /** The glow outline colour: white unless a team or an override says otherwise. */
    public int getTeamColor() {
        // Always white in this stub; the game uses the team's colour when the entity is on a team
        // that has one.
        return 0xFFFFFF;
    }

    /** Footstep sound; sound does nothing in the stand-in. */
    protected void playStepSound(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
    }

    /** How much wider than its box this entity is for aiming at it. */
    public float getPickRadius() {
        return 0.0F;
    }

    /** Whether the level keeps this entity when it saves: not once removed for good, nor while riding. */
    public boolean shouldBeSaved() {
        // The game also refuses to save a vehicle whose only passenger is a player; this stub does
        // not.
        return (removalReason == null || removalReason.shouldSave()) && !isPassenger();
    }

    /** Client only: whether to draw at this squared distance from the camera. */
    public boolean shouldRenderAtSqrDistance(double distanceSqr) {
        // The game treats a NaN size as 1 and multiplies by the entity view distance scale; this
        // stub does neither.
        double size = getBoundingBox().getSize() * 64.0;
        return distanceSqr < size * size;
    }

    /** Client only: whether to draw when the camera is at this spot. */
    public boolean shouldRender(double x, double y, double z) {
        double dx = getX() - x;
        double dy = getY() - y;
        double dz = getZ() - z;
        return shouldRenderAtSqrDistance(dx * dx + dy * dy + dz * dz);
    }

    public AABB getBoundingBoxForCulling() {
        return getBoundingBox();
    }

    protected void updateInWaterState() {
        // The game measures the fluid over the whole box and pushes the entity along the flow;
        // this stub tests only the fluid in the block at blockPosition.
        wasTouchingWater = level.getFluidState(blockPosition()).is(net.minecraft.tags.FluidTags.WATER);
        if (wasTouchingWater) {
            resetFallDistance();
            if (remainingFireTicks > 0) remainingFireTicks = 0;
        }
    }

    // ---- water, air and fire -------------------------------------------------

    public boolean isInWater() {
        return wasTouchingWater;
    }

    /**
     * The game also counts rain at the entity's place, and for isInWaterRainOrBubble a bubble
     * column; in this stub both mean water only.
     */
    public boolean isInWaterOrRain() {
        return isInWater();
    }

    public boolean isInWaterRainOrBubble() {
        return isInWater();
    }

    public boolean isUnderWater() {
        return isEyeInFluid(net.minecraft.tags.FluidTags.WATER);
    }

    public boolean isEyeInFluid(TagKey<Fluid> fluid) {
        BlockPos eye = BlockPos.containing(getX(), getEyeY(), getZ());
        return level.getFluidState(eye).is(fluid);
    }

    public boolean isInLava() {
        return level.getFluidState(blockPosition()).is(net.minecraft.tags.FluidTags.LAVA);
    }

    public int getMaxAirSupply() {
        return 300;
    }

    public int getAirSupply() {
        return airSupply;
    }

    public void setAirSupply(int air) {
        this.airSupply = air;
    }

    public boolean fireImmune() {
        return type.fireImmune();
    }

    public boolean isOnFire() {
        // On the client the game also reports burning when synced flag 0 is set; this stub reads
        // only the fire ticks.
        return !fireImmune() && remainingFireTicks > 0;
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public void igniteForSeconds(float seconds) {
        igniteForTicks(Mth.floor(seconds * 20.0F));
    }

    public void igniteForTicks(int ticks) {
        if (remainingFireTicks < ticks) setRemainingFireTicks(ticks);
    }

    public void clearFire() {
        setRemainingFireTicks(0);
    }

    public int getTicksFrozen() {
        return ticksFrozen;
    }

    public void setTicksFrozen(int ticks) {
        this.ticksFrozen = ticks;
    }

    /** Frozen ticks it takes to be fully frozen. */
    public int getTicksRequiredToFreeze() {
        return 140;
    }

    public boolean isFullyFrozen() {
        return getTicksFrozen() >= getTicksRequiredToFreeze();
    }

    /** Whether powder snow and the like can freeze it. */
    public boolean canFreeze() {
        // Always true here; the game returns false for entity types in the freeze-immune tag.
        return true;
    }

    public int getPortalCooldown() {
        return portalCooldown;
    }

    public void setPortalCooldown(int ticks) {
        this.portalCooldown = ticks;
    }

    public void setPortalCooldown() {
        this.portalCooldown = 300;
    }

    public boolean isOnPortalCooldown() {
        return portalCooldown > 0;
    }

    // ---- flags --------------------------------------------------------------

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean isInvulnerableTo(DamageSource source) {
        // The game also makes fire-immune entities immune to fire damage and fall-damage-immune
        // types immune to falls, and lets a creative player's damage through invulnerability; this
        // stub checks only removal and the invulnerable flag.
        return isRemoved() || (invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY));
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /** Status bits the other bits have no field for (0 burning, 7 gliding). */
    private byte otherSharedFlags;

    /**
     * The synced status bits: 1 sneaking, 3 sprinting, 4 swimming, 5 invisible, 6 glowing, each kept
     * in its own field here. Protected in the game; public here (see the access transformer).
     */
    public boolean getSharedFlag(int flag) {
        return switch (flag) {
            case 1 -> shiftKeyDown;
            case 3 -> sprinting;
            case 4 -> swimming;
            case 5 -> invisible;
            case 6 -> glowing;
            default -> (otherSharedFlags & 1 << flag) != 0;
        };
    }

    public void setSharedFlag(int flag, boolean set) {
        switch (flag) {
            case 1 -> shiftKeyDown = set;
            case 3 -> sprinting = set;
            case 4 -> swimming = set;
            case 5 -> invisible = set;
            case 6 -> glowing = set;
            default -> otherSharedFlags = (byte) (set ? otherSharedFlags | 1 << flag : otherSharedFlags & ~(1 << flag));
        }
    }

    public boolean isCurrentlyGlowing() {
        return glowing;
    }

    public void setGlowingTag(boolean glowing) {
        this.glowing = glowing;
    }

    public boolean hasGlowingTag() {
        return glowing;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean canBeCollidedWith() {
        return false;
    }

    public boolean isAttackable() {
        return true;
    }

    public boolean canBeHitByProjectile() {
        return isAlive() && isPickable();
    }

    public boolean isAlliedTo(Entity other) {
        // Always false here; the game calls two entities allied when this one's scoreboard team is
        // allied to the other's.
        return false;
    }

    public Set<String> getTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return tags.remove(tag);
    }

    /** The loader's free-form saved data of this entity (saved under "NeoForgeData"). */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- damage and interaction ------------------------------------------------

    /** Hurts this entity; a plain entity takes no damage. */
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        markHurt();
        return false;
    }

    protected void markHurt() {
        hurtMarked = true;
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public InteractionResult interactAt(Player player, Vec3 hitPos, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean skipAttackInteraction(Entity attacker) {
        return false;
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!isSilent()) level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }

    public void playSound(SoundEvent sound) {
        playSound(sound, 1.0F, 1.0F);
    }

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    // ---- removal ------------------------------------------------------------

    public boolean isAlive() {
        return !isRemoved();
    }

    public final boolean isRemoved() {
        return removalReason != null;
    }

    @Nullable
    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    public final void setRemoved(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        if (removalReason.shouldDestroy()) {
            ejectPassengers();
            stopRiding();
        }
        levelCallback.onRemove(reason);
        levelCallback = EntityInLevelCallback.NULL;
        onRemovedFromLevel();
    }

    /** Lets a removed entity be added to a level again (as when moved between levels). */
    protected void unsetRemoved() {
        removalReason = null;
    }

    /** Removes this entity when it should despawn; only mobs ever do. */
    public void checkDespawn() {
    }

    public void onRemovedFromLevel() {
    }

    public void onAddedToLevel() {
    }

    // ---- dimensions ---------------------------------------------------------

    public boolean canChangeDimensions(Level from, Level to) {
        return isAlive();
    }

    /**
     * Moves this entity into the transition's level at its spot, keeps its riders' links, runs the
     * transition's follow-up on it and returns it.
     */
    @Nullable
    public Entity changeDimension(DimensionTransition transition) {
        ServerLevel to = transition.newLevel();
        // In the game a move to another level makes a new entity of the same type, copies state
        // into it with restoreFrom, removes this one and returns the new one; this stub moves this
        // same object and returns either this or null.
        if (!canChangeDimensions(level, to) || isRemoved() && removalReason != RemovalReason.CHANGED_DIMENSION) return null;
        List<Entity> riders = getPassengers();
        for (Entity rider : riders) rider.stopRiding();
        if (to != level) {
            setRemoved(RemovalReason.CHANGED_DIMENSION);
            unsetRemoved();
            setLevel(to);
            moveTo(transition.pos().x, transition.pos().y, transition.pos().z, transition.yRot(), transition.xRot());
            setDeltaMovement(transition.speed());
            to.addDuringTeleport(this);
        } else {
            moveTo(transition.pos().x, transition.pos().y, transition.pos().z, transition.yRot(), transition.xRot());
            setDeltaMovement(transition.speed());
        }
        for (Entity rider : riders) {
            Entity movedRider = rider.level() == to ? rider : rider.changeDimension(new DimensionTransition(to,
                    transition.pos(), rider.getDeltaMovement(), rider.getYRot(), rider.getXRot(), DimensionTransition.DO_NOTHING));
            if (movedRider != null) movedRider.startRiding(this, true);
        }
        transition.postDimensionTransition().onTransition(this);
        return this;
    }

    // ---- saving -------------------------------------------------------------

    /** Writes everything about this entity except its type id. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.put("Pos", newDoubleList(getX(), getY(), getZ()));
        tag.put("Motion", newDoubleList(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        tag.put("Rotation", newFloatList(getYRot(), getXRot()));
        tag.putFloat("FallDistance", fallDistance);
        tag.putShort("Fire", (short) remainingFireTicks);
        tag.putShort("Air", (short) getAirSupply());
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putInt("PortalCooldown", portalCooldown);
        tag.putUUID("UUID", getUUID());
        // Written as plain text here and read back as literal text; the game stores the name as
        // JSON text, keeping its style.
        if (customName != null) tag.putString("CustomName", customName.getString());
        if (customNameVisible) tag.putBoolean("CustomNameVisible", true);
        if (silent) tag.putBoolean("Silent", true);
        if (noGravity) tag.putBoolean("NoGravity", true);
        if (glowing) tag.putBoolean("Glowing", true);
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : tags) list.add(StringTag.valueOf(t));
            tag.put("Tags", list);
        }
        if (persistentData != null) tag.put(PERSISTENT_DATA_KEY, persistentData.copy());
        CompoundTag attachments = serializeAttachments(registryAccess());
        if (attachments != null) tag.put(ATTACHMENTS_NBT_KEY, attachments);
        // The game also saves frozen ticks and visual fire; this stub does not.
        addAdditionalSaveData(tag);
        return tag;
    }

    /** Writes this entity with its type id; false when its type is never saved. */
    public boolean save(CompoundTag tag) {
        // The game's save also refuses an entity that is riding something, which its vehicle saves
        // as a passenger instead; this stub does not.
        if (isRemoved() && !getRemovalReason().shouldSave()) return false;
        String id = getEncodeId();
        if (id == null) return false;
        tag.putString("id", id);
        saveWithoutId(tag);
        return true;
    }

    @Nullable
    protected final String getEncodeId() {
        if (!type.canSerialize()) return null;
        var key = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(type);
        return key == null ? null : key.toString();
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        ListTag motion = tag.getList("Motion", Tag.TAG_DOUBLE);
        ListTag rotation = tag.getList("Rotation", Tag.TAG_FLOAT);
        // The game drops any motion component larger than 10 in size and clamps the saved position
        // to the world's bounds; this stub takes both as read.
        if (motion.size() == 3) setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        if (pos.size() == 3) {
            setPosRaw(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
            xo = getX();
            yo = getY();
            zo = getZ();
        }
        if (rotation.size() == 2) {
            setYRot(rotation.getFloat(0));
            setXRot(rotation.getFloat(1));
            setOldPosAndRot();
        }
        fallDistance = tag.getFloat("FallDistance");
        remainingFireTicks = tag.getShort("Fire");
        if (tag.contains("Air")) setAirSupply(tag.getShort("Air"));
        onGround = tag.getBoolean("OnGround");
        invulnerable = tag.getBoolean("Invulnerable");
        portalCooldown = tag.getInt("PortalCooldown");
        if (tag.hasUUID("UUID")) setUUID(tag.getUUID("UUID"));
        if (tag.contains("CustomName", Tag.TAG_STRING))
            customName = Component.literal(tag.getString("CustomName"));
        customNameVisible = tag.getBoolean("CustomNameVisible");
        silent = tag.getBoolean("Silent");
        noGravity = tag.getBoolean("NoGravity");
        glowing = tag.getBoolean("Glowing");
        if (tag.contains("Tags", Tag.TAG_LIST)) {
            tags.clear();
            ListTag list = tag.getList("Tags", Tag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) tags.add(list.getString(i));
        }
        if (tag.contains(PERSISTENT_DATA_KEY, Tag.TAG_COMPOUND)) persistentData = tag.getCompound(PERSISTENT_DATA_KEY).copy();
        if (tag.contains(ATTACHMENTS_NBT_KEY, Tag.TAG_COMPOUND))
            deserializeAttachments(registryAccess(), tag.getCompound(ATTACHMENTS_NBT_KEY));
        readAdditionalSaveData(tag);
        setBoundingBox(makeBoundingBox());
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    /** Takes over another entity's saved state (as a copy moved between levels does). */
    public void restoreFrom(Entity other) {
        CompoundTag tag = other.saveWithoutId(new CompoundTag());
        tag.remove("Dimension");
        load(tag);
        portalCooldown = other.portalCooldown;
    }

    protected ListTag newDoubleList(double... values) {
        ListTag list = new ListTag();
        for (double v : values) list.add(DoubleTag.valueOf(v));
        return list;
    }

    protected ListTag newFloatList(float... values) {
        ListTag list = new ListTag();
        for (float v : values) list.add(FloatTag.valueOf(v));
        return list;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + getX() + ", y=" + getY()
                + ", z=" + getZ() + "]";
    }

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() {
            return destroy;
        }

        public boolean shouldSave() {
            return save;
        }
    }
}
