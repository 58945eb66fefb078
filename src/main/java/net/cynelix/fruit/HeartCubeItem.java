package net.cynelix.fruit;

import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/**
 * A heart taken out by MES. Using it squeezes the heart (see {@link OpeServer#squeeze}), from any
 * distance; once the heart's time is up the cube is gone.
 */
public class HeartCubeItem extends Item {

    /** The heart owner's UUID. */
    private static final String HEART = "heart";
    /** The game time the heart stays out until. */
    private static final String UNTIL = "until";

    public HeartCubeItem(Properties properties) {
        super(properties);
    }

    /** A cube holding {@code owner}'s heart, taken by {@code surgeon}, out until game time {@code until}. */
    public static ItemStack of(LivingEntity owner, ServerPlayer surgeon, long until) {
        ItemStack stack = new ItemStack(FruitItems.HEART_CUBE.get());
        // The surgeon is not written to the cube: whoever holds it can squeeze it.
        CompoundTag tag = new CompoundTag();
        tag.putUUID(HEART, owner.getUUID());
        tag.putLong(UNTIL, until);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    /** Whose heart the cube holds, or null for a cube without one. */
    public static UUID heart(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return null;
        CompoundTag tag = data.copyTag();
        return tag.hasUUID(HEART) ? tag.getUUID(HEART) : null;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server squeezes. The cube is used up whether or not the heart was still out.
        if (player instanceof ServerPlayer sp) OpeServer.squeeze(sp, stack);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        if (level.isClientSide) return;
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // The heart has gone back to its body (OpeServer returns it at the same time), so the cube
        // crumbles. A cube with no time recorded is left alone.
        if (data != null && data.copyTag().contains(UNTIL)
                && level.getGameTime() > data.copyTag().getLong(UNTIL)) stack.setCount(0);
    }
}
