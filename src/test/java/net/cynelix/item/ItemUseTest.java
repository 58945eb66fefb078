package net.cynelix.item;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Optional;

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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class ItemUseTest extends Kit {
    @Test
    void berryCoinsCashIntoThePurse() {
        hold(dev, new ItemStack(ModItems.BERRY_COIN.get(), 3));
        assertEquals("item.onepiece.berries(item.onepiece.berry.coin)", dev.getMainHandItem().getHoverName().getString());
        use(dev);
        long purse = ProfileServer.get(dev).purse();
        assertTrue(purse >= 100 && purse <= 500, "paid " + purse);
        assertEquals(2, dev.getMainHandItem().getCount());
        assertTrue(told(dev).get(0).startsWith("item.onepiece.berry.added(฿"));
        dev.setGameMode(GameType.CREATIVE);
        use(dev);
        assertTrue(dev.getMainHandItem().getCount() == 2 && ProfileServer.get(dev).purse() > purse, "creative cashes for free");
    }

    @Test
    void bigMealTakesThreeBitesEachAFullServing() {
        CompoundTag hungry = new CompoundTag();
        hungry.putInt("foodLevel", 0);
        dev.getFoodData().readAdditionalSaveData(hungry);
        hold(dev, stack(WildlifeItems.ELEPHANT_TUNA.get()));
        for (int bite = 1; bite <= 3; bite++) {
            use(dev);
            host.tick(40);
            assertEquals(5 * bite, dev.getFoodData().getFoodLevel());
            assertEquals(bite % 3, BigMealItem.bitten(dev.getMainHandItem()));
        }
        assertTrue(dev.getMainHandItem().isEmpty(), "the third bite finishes it");
    }

    @Test
    void binksDiscFollowsTheCopyrightGamerule() {
        ItemStack disc = stack(ModItems.BINKS_SAKE_DISC.get());
        dev.getInventory().setItem(20, disc);
        for (boolean on : new boolean[] {false, true}) {
            level.getGameRules().getRule(ModMusic.COPYRIGHT_MUSIC).set(on, host.server());
            host.tick(1);
            assertEquals(on ? ModMusic.BINKS_SONG : ModMusic.SHANTY_SONG, disc.get(DataComponents.JUKEBOX_PLAYABLE).song().key());
        }
    }

    @Test
    void eternalLogPoseAttunesOnceAndSetsDownWithItsTarget() {
        hold(dev, stack(ModItems.ETERNAL_LOG_POSE.get()));
        BlockPos spot = g.offset(2, 0, 0);
        click(dev, spot.below(), Direction.UP);
        assertTrue(level.getBlockState(spot).isAir(), "not attuned yet");
        use(dev);
        GlobalPos home = GlobalPos.of(level.dimension(), dev.blockPosition());
        assertEquals("item.onepiece.eternal_log_pose.attuned", told(dev).get(0));
        dev.teleportTo(dev.getX() + 5, dev.getY(), dev.getZ());
        use(dev);
        assertEquals(Optional.of(home), LogPoseItem.target(dev.getMainHandItem()), "attuned only once");
        assertEquals("item.onepiece.eternal_log_pose.locked(" + home.pos().getX() + ", " + home.pos().getZ() + ")", told(dev).get(0));

        click(dev, spot.below(), Direction.UP);
        assertEquals(Optional.of(home), ((EternalLogPoseBlockEntity) level.getBlockEntity(spot)).target());
        assertTrue(dev.getMainHandItem().isEmpty());
        ItemStack picked = ModBlocks.ETERNAL_LOG_POSE.get().getCloneItemStack(level, spot, level.getBlockState(spot));
        assertTrue(picked.is(ModItems.ETERNAL_LOG_POSE.get()) && LogPoseItem.target(picked).equals(Optional.of(home)));
    }

    @Test
    void logPosePointsAtTheNextIslandAndLogsItOnLanding() {
        // On the Grand Line the Twin Capes, centred at 0, -90, are the one destination.
        var line = host.server().getLevel(RedLineEvents.GRAND_LINE);
        ItemStack pose = stack(ModItems.LOG_POSE.get());
        dev.getInventory().setItem(0, pose);
        dev.teleportTo(line, 0.5, g.getY(), 300.5, 0, 0);
        host.tick(20);
        assertEquals(Optional.of(GlobalPos.of(line.dimension(), new BlockPos(0, 63, -90))), LogPoseItem.target(pose));
        // The host's flat world is only laid around the origin: some land at the capes.
        line.setBlockAndUpdate(new BlockPos(0, g.getY() - 1, -90), Blocks.STONE.defaultBlockState());
        dev.teleportTo(line, 0.5, g.getY(), -89.5, 0, 0);
        host.tick(20);
        assertTrue(told(dev).contains("item.onepiece.log_pose.logged"));
        CompoundTag tag = pose.get(DataComponents.CUSTOM_DATA).copyTag();
        assertArrayEquals(new int[] {0, -90}, tag.getCompound("onepiece_logged_islands").getIntArray("onepiece:grand_line"));
        assertEquals(1, tag.getInt("onepiece_islands_total"));
        assertTrue(LogPoseItem.target(pose).isEmpty(), "nothing left to point at");
    }

    @Test
    void newspaperPrintsTheWantedListOnFirstRead() {
        ProfileServer.get(dev).setBounty(5000);
        host.addPlayer("Ann");
        hold(dev, stack(WildlifeItems.NEWSPAPER.get()));
        use(dev);
        ItemStack paper = dev.getMainHandItem();
        assertTrue(NewspaperItem.opened(paper) && NewspaperItem.day(paper) == 1);
        var wanted = NewspaperItem.entries(paper);
        assertEquals(1, wanted.size(), "players without a bounty are not wanted");
        assertTrue(wanted.get(0).name().equals("Dev") && wanted.get(0).bounty() == 5000);
        ProfileServer.get(dev).setBounty(9000);
        use(dev);
        assertEquals(5000, NewspaperItem.entries(paper).get(0).bounty(), "an issue is printed once");
    }

    @Test
    void flintlockFiresSteelBallsOffhandFirstAndWaitsOutTheReload() {
        hold(dev, stack(ModItems.FLINTLOCK.get()));
        send(dev, new FlintlockItem.Fire());
        assertEquals(java.util.List.of("item.onepiece.flintlock.empty"), told(dev));
        host.tick(11);
        dev.setItemInHand(net.minecraft.world.InteractionHand.OFF_HAND, stack(ModItems.STEEL_BALL.get()));
        dev.getInventory().setItem(10, new ItemStack(ModItems.STEEL_BALL.get(), 5));
        send(dev, new FlintlockItem.Fire());
        send(dev, new FlintlockItem.Fire());
        assertTrue(dev.getOffhandItem().isEmpty() && dev.getInventory().getItem(10).getCount() == 5, "one shot per reload");
        assertEquals(1, level.getEntitiesOfClass(net.cynelix.entity.SteelBallEntity.class, dev.getBoundingBox().inflate(4)).size());
        host.tick(FlintlockItem.COOLDOWN + 1);
        net.cynelix.haki.HakiServer.get(dev).setUnconscious(100);
        send(dev, new FlintlockItem.Fire());
        assertEquals(5, dev.getInventory().getItem(10).getCount(), "an unconscious player cannot shoot");
        net.cynelix.haki.HakiServer.get(dev).setUnconscious(0);
        send(dev, new FlintlockItem.Fire());
        assertEquals(4, dev.getInventory().getItem(10).getCount());
    }
}
