/*
 * Implements a newspaper item whose stack stores a wanted-list snapshot in its CUSTOM_DATA
 * compound: a "Day" number, a "Wanted" list of compounds (Id, Name, Bounty, Biome, optional Crew)
 * and an "Opened" flag. On the server, print, printOnto and sample write that compound, and
 * entries, day, printed and opened read it back for the reader screen and the tooltip. Every read
 * goes through data(), which returns a copy, so each writer must put its compound back on the
 * stack. use prints a blank paper and marks it opened on the server, and calls the openScreen hook
 * on the client.
 */
package net.cynelix.item;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.cynelix.profile.BountyBoard;
import net.cynelix.profile.CrewData;

/**
 * The bounty newspaper. On first use it snapshots the current top-5 wanted list
 * into the stack; on the client it opens the reading screen.
 */
public class NewspaperItem extends Item {

    /**
     * Crew is an empty string when the stored compound has no "Crew" key, and bounty is 0 when
     * "Bounty" is missing.
     */
    public record Entry(UUID id, String name, long bounty, String biome, String crew) {}

    /** Replaced on the client to open the reader screen; no-op by default. */
    public static Consumer<InteractionHand> openScreen = h -> {};

    /**
     * Properties come from the registration in WildlifeItems, which limits the stack size to one.
     */
    public NewspaperItem(Properties properties) { super(properties); }

    /**
     * Builds a new newspaper stack and fills it with the live ranking at once, instead of waiting
     * for first use.
     */
    public static ItemStack print(ServerLevel level) {
        ItemStack stack = new ItemStack(WildlifeItems.NEWSPAPER.get());
        printOnto(stack, level);
        return stack;
    }

    /**
     * The day is one-based: a day time of 50000 gives 50000 / 24000 = 2, plus 1, so day 3.
     */
    public static void printOnto(ItemStack stack, ServerLevel level) {
        BountyBoard board = BountyBoard.get(level.getServer());
        // Refresh online players' entries before taking the ranking.
        for (ServerPlayer p : level.getServer().getPlayerList().getPlayers()) board.note(p);
        // Starts from the stack's existing data, so keys such as "Opened" survive. "Day" and
        // "Wanted" are overwritten.
        CompoundTag tag = data(stack);
        tag.putLong("Day", level.getDayTime() / 24000L + 1L);
        ListTag list = new ListTag();
        // Only the entries that board.top(5) returns are stored. Later changes to the board do not
        // alter a printed paper.
        for (BountyBoard.Wanted w : board.top(5)) {
            CompoundTag t = new CompoundTag();
            t.putUUID("Id", w.id());
            t.putString("Name", w.name());
            t.putLong("Bounty", w.bounty());
            t.putString("Biome", w.biome());
            // The crew name is looked up at print time. A player without a crew gets no "Crew"
            // key, which entries() reads back as "".
            CrewData.Crew crew = CrewData.get(level.getServer()).crewOf(w.id());
            if (crew != null) t.putString("Crew", crew.name);
            list.add(t);
        }
        tag.put("Wanted", list);
        // Needed because data() handed back a copy. Without this line nothing printed would reach
        // the stack.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /** A fixed issue filled with sample entries. */
    public static ItemStack sample(ServerLevel level) {
        // Uses no board or crew data. Only the day comes from the level, so the entries are the
        // same in every world.
        ItemStack stack = new ItemStack(WildlifeItems.NEWSPAPER.get());
        CompoundTag tag = new CompoundTag();
        tag.putLong("Day", level.getDayTime() / 24000L + 1L);
        ListTag list = new ListTag();
        // Each row holds name, bounty as decimal text, biome id and crew name, with "" meaning no
        // crew. 1500000000 is above the int range, so it is parsed as a long.
        String[][] people = {
            {"SampleCaptain", "1500000000", "onepiece:grand_line", "Sample Pirates"},
            {"LongestNameHere1", "320000000", "onepiece:east_blue", "A Very Long Crew Name Here"},
            {"SampleSwordsman", "120000000", "onepiece:mt_colubo", ""},
            {"SampleNavigator", "66000000", "onepiece:south_blue", "Sample Pirates"},
            {"Rookie", "100000", "minecraft:dark_forest", ""}
        };
        for (String[] e : people) {
            CompoundTag t = new CompoundTag();
            // Name-based UUIDs give the same id the fallback in entries() would derive from the
            // name.
            t.putUUID("Id", UUID.nameUUIDFromBytes(e[0].getBytes()));
            t.putString("Name", e[0]);
            t.putLong("Bounty", Long.parseLong(e[1]));
            t.putString("Biome", e[2]);
            // An empty crew omits the key, matching how printOnto stores players without a crew.
            if (!e[3].isEmpty()) t.putString("Crew", e[3]);
            list.add(t);
        }
        tag.put("Wanted", list);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    /**
     * A paper counts as printed as soon as it has a "Day" key. A stack with no custom data falls
     * back to the empty compound and reads as blank.
     */
    public static boolean printed(ItemStack stack) { return data(stack).contains("Day"); }

    private static CompoundTag data(ItemStack stack) {
        // copyTag returns a copy, so callers may modify the result freely, but changes only
        // persist if they are stored back on the stack.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    /**
     * A missing key reads as false, so new and blank papers report unopened.
     */
    public static boolean opened(ItemStack stack) { return data(stack).getBoolean("Opened"); }

    /**
     * Returns 0 for an unprinted paper, since the key is absent.
     */
    public static long day(ItemStack stack) { return data(stack).getLong("Day"); }

    public static List<Entry> entries(ItemStack stack) {
        List<Entry> out = new ArrayList<>();
        // Only compound elements are read. A missing "Wanted" list yields an empty list, so a
        // blank paper gives no entries.
        ListTag list = data(stack).getList("Wanted", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            // Entries without an id get a stable one derived from the name.
            UUID id = t.hasUUID("Id") ? t.getUUID("Id")
                    : UUID.nameUUIDFromBytes(t.getString("Name").getBytes());
            // Missing string fields come back as "" and a missing bounty as 0, so a partial
            // compound still yields an Entry.
            out.add(new Entry(id, t.getString("Name"), t.getLong("Bounty"),
                    t.getString("Biome"), t.getString("Crew")));
        }
        return out;
    }

    /** Biome id rendered as a readable place name. */
    public static Component biomeName(String biome) {
        // Turns "onepiece:grand_line" into the key "biome.onepiece.grand_line". Only the colon is
        // replaced.
        return Component.translatable("biome." + biome.replace(':', '.'));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client only opens the screen through the hook. All data changes happen on the server
        // side.
        if (level.isClientSide) {
            openScreen.accept(hand);
        } else {
            // A blank paper gets printed on first use.
            if (!printed(stack) && level instanceof ServerLevel sl) printOnto(stack, sl);
            // Printing sets "Day" first, so later uses skip printOnto and keep the original
            // snapshot. The flag is only written while it is still false.
            if (!opened(stack))
                CustomData.update(DataComponents.CUSTOM_DATA, stack,
                        t -> t.putBoolean("Opened", true));
        }
        // Returns the stack unchanged in count. Success is reported on the client and consume on
        // the server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The day line appears only on printed papers. The reading hint is shown on every paper,
        // printed or blank.
        if (printed(stack))
            tooltip.add(Component.translatable("newspaper.onepiece.day", day(stack)).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("newspaper.onepiece.read")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
