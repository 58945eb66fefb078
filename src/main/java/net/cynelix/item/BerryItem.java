/*
 * Right-clicking on the server pays a random amount between min and max into the player's
 * ProfileData purse, syncs the profile, shows the amount in gold on the action bar, plays a pickup
 * sound and uses up one item. On the client use only returns the stack, so the payout happens
 * once, on the server.
 */
package net.cynelix.item;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.cynelix.profile.ProfileData;
import net.cynelix.profile.ProfileServer;

/** A berry: right-click to cash one into the player's purse. */
public class BerryItem extends Item {

    private final String kind; // translation suffix; "coin" also picks a higher pickup pitch
    private final int min, max; // payout range per use, inclusive

    public BerryItem(String kind, int min, int max, Properties props) {
        super(props);
        this.kind = kind;
        this.min = min;
        this.max = max;
    }

    // Singular or plural name depending on the stack size, wrapping the kind's own name.
    @Override
    public Component getName(ItemStack stack) {
        // The plural key is chosen only when the stack holds more than one, and the kind's own
        // translated name is passed in as its argument.
        return Component.translatable(stack.getCount() > 1 ? "item.onepiece.berries" : "item.onepiece.berry",
                Component.translatable("item.onepiece.berry." + kind));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player instanceof ServerPlayer sp) {
            // nextInt(max - min + 1) gives 0 to max - min, so with min 5 and max 10 the payout is
            // 5 to 10. Max must be at least min, or nextInt throws.
            long plate = min + sp.getRandom().nextInt(max - min + 1);
            ProfileData d = ProfileServer.get(sp);
            d.setPurse(d.purse() + plate);
            // Sync runs after setPurse so that it carries the new purse.
            ProfileServer.sync(sp);
            sp.displayClientMessage(Component.translatable("item.onepiece.berry.added", "฿" + ProfileData.berries(plate))
                    .withStyle(ChatFormatting.GOLD), true);
            level.playSound(null, sp.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS,
                    0.5f, kind.equals("coin") ? 1.6f : 1.2f);
            stack.consume(1, sp);
        }
        // sidedSuccess gives success on the client and consume on the server for the same stack.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

}
