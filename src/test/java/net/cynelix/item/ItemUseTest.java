package net.cynelix.item;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Optional;

import example.OnePieceHost;
import net.cynelix.RedLineEvents;
import net.cynelix.block.EternalLogPoseBlockEntity;
import net.cynelix.block.Kit;
import net.cynelix.block.ModBlocks;
import net.cynelix.profile.ProfileServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ItemUseTest {
    OnePieceHost host;
    ServerPlayer dev;
    ServerLevel level;

    @BeforeEach
    void start() {
        host = OnePieceHost.start();
        dev = host.player();
        level = host.server().overworld();
        Kit.told(dev);
    }

    private CompoundTag data(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    @Test
    void berryCoinsCashIntoThePurse() {
        ItemStack coins = new ItemStack(ModItems.BERRY_COIN.get(), 3);
        assertEquals("item.onepiece.berries(item.onepiece.berry.coin)", coins.getHoverName().getString());
        dev.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, coins);
        Kit.use(dev);
        long purse = ProfileServer.get(dev).purse();
        assertTrue(purse >= 100 && purse <= 500, "paid " + purse);
        assertEquals(2, dev.getMainHandItem().getCount());
        assertTrue(Kit.told(dev).get(0).startsWith("item.onepiece.berry.added(฿"));

        dev.setGameMode(GameType.CREATIVE);
        Kit.use(dev);
        assertEquals(2, dev.getMainHandItem().getCount(), "creative cashes for free");
        assertTrue(ProfileServer.get(dev).purse() > purse);
    }

    @Test
    void bigMealTakesThreeBitesEachAFullServing() {
        CompoundTag hungry = new CompoundTag();
        hungry.putInt("foodLevel", 0);
        dev.getFoodData().readAdditionalSaveData(hungry);
        dev.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(WildlifeItems.ELEPHANT_TUNA.get()));
        for (int bite = 1; bite <= 3; bite++) {
            Kit.use(dev);
            host.tick(40);
            assertEquals(5 * bite, dev.getFoodData().getFoodLevel());
            if (bite < 3) assertEquals(bite, BigMealItem.bitten(dev.getMainHandItem()));
        }
        assertTrue(dev.getMainHandItem().isEmpty(), "the third bite finishes it");
    }

    @Test
    void binksDiscFollowsTheCopyrightGamerule() {
        ItemStack disc = new ItemStack(ModItems.BINKS_SAKE_DISC.get());
        dev.getInventory().setItem(20, disc);
        level.getGameRules().getRule(ModMusic.COPYRIGHT_MUSIC).set(false, host.server());
        host.tick(1);
        assertEquals(ModMusic.SHANTY_SONG, disc.get(DataComponents.JUKEBOX_PLAYABLE).song().key());
        level.getGameRules().getRule(ModMusic.COPYRIGHT_MUSIC).set(true, host.server());
        host.tick(1);
        assertEquals(ModMusic.BINKS_SONG, disc.get(DataComponents.JUKEBOX_PLAYABLE).song().key());
    }

    @Test
    void hatIsPutOnTheHead() {
        dev.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(ModItems.STRAW_HAT.get()));
        Kit.use(dev);
        assertTrue(dev.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.STRAW_HAT.get()));
        assertTrue(dev.getMainHandItem().isEmpty());
    }

    @Test
    void eternalLogPoseAttunesOnceAndSetsDownWithItsTarget() {
        dev.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(ModItems.ETERNAL_LOG_POSE.get()));
        BlockPos g = Kit.ground(host);
        // Not attuned yet: it will not set down.
        Kit.click(dev, g.offset(2, -1, 0), Direction.UP);
        assertTrue(level.getBlockState(g.offset(2, 0, 0)).isAir());

        Kit.use(dev);
        GlobalPos home = GlobalPos.of(level.dimension(), dev.blockPosition());
        assertEquals(Optional.of(home), LogPoseItem.target(dev.getMainHandItem()));
        assertEquals("item.onepiece.eternal_log_pose.attuned", Kit.told(dev).get(0));
        dev.teleportTo(dev.getX() + 5, dev.getY(), dev.getZ());
        Kit.use(dev);
        assertEquals(Optional.of(home), LogPoseItem.target(dev.getMainHandItem()), "attuned only once");
        assertEquals("item.onepiece.eternal_log_pose.locked(" + home.pos().getX() + ", " + home.pos().getZ() + ")",
                Kit.told(dev).get(0));

        Kit.click(dev, g.offset(2, -1, 0), Direction.UP);
        BlockPos placed = g.offset(2, 0, 0);
        var be = assertInstanceOf(EternalLogPoseBlockEntity.class, level.getBlockEntity(placed));
        assertEquals(Optional.of(home), be.target());
        assertTrue(dev.getMainHandItem().isEmpty());
        ItemStack picked = ModBlocks.ETERNAL_LOG_POSE.get().getCloneItemStack(level, placed, level.getBlockState(placed));
        assertTrue(picked.is(ModItems.ETERNAL_LOG_POSE.get()));
        assertEquals(Optional.of(home), LogPoseItem.target(picked));
    }

    @Test
    void logPosePointsAtTheNextIslandAndLogsItOnLanding() {
        // The Grand Line's Twin Capes are one destination, centred at 0, -90.
        ServerLevel grandLine = host.server().getLevel(RedLineEvents.GRAND_LINE);
        dev.teleportTo(grandLine, 0.5, Kit.ground(host).getY(), 300.5, 0, 0);
        ItemStack pose = new ItemStack(ModItems.LOG_POSE.get());
        dev.getInventory().setItem(0, pose);
        host.tick(20);
        assertEquals(Optional.of(GlobalPos.of(grandLine.dimension(), new BlockPos(0, 63, -90))), LogPoseItem.target(pose));

        // Land at the capes (the host's flat world is generated only around the origin).
        grandLine.setBlockAndUpdate(Kit.ground(host).offset(0, -1, -90), net.minecraft.world.level.block.Blocks.STONE.defaultBlockState());
        dev.teleportTo(grandLine, 0.5, Kit.ground(host).getY(), -89.5, 0, 0);
        host.tick(20);
        assertTrue(Kit.told(dev).contains("item.onepiece.log_pose.logged"));
        CompoundTag tag = data(pose);
        assertArrayEquals(new int[] {0, -90}, tag.getCompound("onepiece_logged_islands").getIntArray(grandLine.dimension().location().toString()));
        assertEquals(1, tag.getInt("onepiece_islands_total"));
        assertTrue(LogPoseItem.target(pose).isEmpty(), "nothing left to point at");
    }

    @Test
    void newspaperPrintsTheWantedListOnFirstRead() {
        ProfileServer.get(dev).setBounty(5000);
        host.addPlayer("Ann");
        dev.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(WildlifeItems.NEWSPAPER.get()));
        Kit.use(dev);
        ItemStack paper = dev.getMainHandItem();
        assertTrue(NewspaperItem.opened(paper));
        assertEquals(1, NewspaperItem.day(paper));
        var entries = NewspaperItem.entries(paper);
        assertEquals(1, entries.size(), "players without a bounty are not wanted");
        assertEquals("Dev", entries.get(0).name());
        assertEquals(5000, entries.get(0).bounty());

        ProfileServer.get(dev).setBounty(9000);
        Kit.use(dev);
        assertEquals(5000, NewspaperItem.entries(paper).get(0).bounty(), "an issue is printed once");

        host.run("/profile samplepaper");
        ItemStack sample = dev.getInventory().items.stream().filter(s -> s.is(WildlifeItems.NEWSPAPER.get()) && s != paper)
                .findFirst().orElseThrow();
        assertEquals(5, NewspaperItem.entries(sample).size());
    }
}
