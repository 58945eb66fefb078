// Stand-in for net.minecraft.world.entity.item.ItemEntity of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.item;

import java.util.UUID;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import org.jetbrains.annotations.Nullable;

/** A dropped stack lying in the world: it falls, can be picked up after a delay, and despawns after five minutes. */
public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;
    private static final int INFINITE_PICKUP_DELAY = 32767;

    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;
    private int health = 5;
    @Nullable
    private UUID thrower;
    @Nullable
    private UUID target;
    public int lifespan = LIFETIME;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.random.nextDouble() * 0.2 - 0.1, 0.2, level.random.nextDouble() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setDeltaMovement(dx, dy, dz);
        setItem(stack);
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack stack) {
        this.item = stack;
    }

    @Override
    public Component getName() {
        Component custom = getCustomName();
        return custom != null ? custom : item.getHoverName();
    }

    public void setThrower(Entity thrower) {
        this.thrower = thrower.getUUID();
    }

    @Nullable
    public Entity getOwner() {
        return thrower == null ? null : level().getPlayerByUUID(thrower);
    }

    public void setTarget(@Nullable UUID target) {
        this.target = target;
    }

    public void setDefaultPickUpDelay() {
        pickupDelay = 10;
    }

    public void setNoPickUpDelay() {
        pickupDelay = 0;
    }

    public void setNeverPickUp() {
        pickupDelay = INFINITE_PICKUP_DELAY;
    }

    public void setPickUpDelay(int ticks) {
        pickupDelay = ticks;
    }

    public boolean hasPickUpDelay() {
        return pickupDelay > 0;
    }

    public void setUnlimitedLifetime() {
        age = -32768;
    }

    public void setExtendedLifetime() {
        age = -6000;
    }

    public int getAge() {
        return age;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.04;
    }

    @Override
    public void tick() {
        if (item.isEmpty()) {
            discard();
            return;
        }
        super.tick();
        if (pickupDelay > 0 && pickupDelay != INFINITE_PICKUP_DELAY) pickupDelay--;
        // Ground friction is a fixed 0.54 here, while the game scales it by the block below; this
        // stub also never floats the item in water or merges it with nearby stacks.
        setDeltaMovement(getDeltaMovement().add(0.0, -getGravity(), 0.0));
        move(MoverType.SELF, getDeltaMovement());
        float friction = onGround() ? 0.54F : 0.98F;
        setDeltaMovement(getDeltaMovement().multiply(friction, 0.98, friction));
        if (age != -32768) age++;
        // The game's loader first posts an expiry event that may extend the lifespan; here the
        // item is simply removed.
        if (!level().isClientSide && age >= lifespan) discard();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        markHurt();
        // Unlike the game, damage also applies on the client, and the stack gets no destroyed
        // callback.
        health = (int) (health - amount);
        if (health <= 0) {
            discard();
        }
        return true;
    }

    /** A player touching this item picks it up once the delay is over; the loader's Pre event may refuse. */
    public void playerTouch(Player player) {
        if (level().isClientSide || item.isEmpty()) return;
        ItemEntityPickupEvent.Pre event = NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Pre(player, this));
        if (event.canPickup() == TriState.FALSE) return;
        if (event.canPickup() != TriState.TRUE && (pickupDelay > 0 || (target != null && !target.equals(player.getUUID())))) return;
        int before = item.getCount();
        // No pickup animation, stat or Post event follows here, unlike the game.
        if (player.getInventory().add(item)) {
            if (item.isEmpty()) discard();
        } else if (item.getCount() < before && item.isEmpty()) {
            discard();
        }
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putShort("Health", (short) health);
        tag.putShort("Age", (short) age);
        tag.putShort("PickupDelay", (short) pickupDelay);
        tag.putInt("Lifespan", lifespan);
        if (thrower != null) tag.putUUID("Thrower", thrower);
        if (target != null) tag.putUUID("Owner", target);
        if (!item.isEmpty()) tag.put("Item", item.save(registryAccess()));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        health = tag.getShort("Health");
        age = tag.getShort("Age");
        if (tag.contains("PickupDelay")) pickupDelay = tag.getShort("PickupDelay");
        if (tag.contains("Lifespan")) lifespan = tag.getInt("Lifespan");
        if (tag.hasUUID("Thrower")) thrower = tag.getUUID("Thrower");
        if (tag.hasUUID("Owner")) target = tag.getUUID("Owner");
        if (tag.contains("Item")) item = ItemStack.parse(registryAccess(), tag.getCompound("Item")).orElse(ItemStack.EMPTY);
        if (item.isEmpty()) discard();
    }
}
