/*
 * Tests the mod's items on a server host supplied by Kit. Every test here uses Kit's fields dev,
 * host, level and g, and its helpers hold, use, stack, click, told, roll and lootModifier. Each
 * test puts an item in Dev's hands or inventory, uses it or lets ticks pass, then reads the
 * result. Results come from data components, Dev's profile and food data, placed blocks, spawned
 * entities or the payloads sent to a player. Covered are coins, big meals, the music disc, both
 * log poses, the newspaper, the flintlock, the meito blades' curse, their combat traits and
 * carried-blade sync, and the chest loot modifiers.
 */
package net.cynelix.item;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Optional;

import com.google.gson.JsonParser;

import net.cynelix.PlayRig;
import net.cynelix.RedLineEvents;
import net.cynelix.block.EternalLogPoseBlockEntity;
import net.cynelix.block.Kit;
import net.cynelix.block.ModBlocks;
import net.cynelix.entity.SteelBallEntity;
import net.cynelix.haki.HakiServer;
import net.cynelix.haki.HakiType;
import net.cynelix.material.Materials;
import net.cynelix.profile.ProfileServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.loot.LootModifierManager;
import org.junit.jupiter.api.Test;

class ItemsTest extends Kit {
    @Test
    void berryCoinsCashIntoThePurse() {
        hold(dev, new ItemStack(ModItems.BERRY_COIN.get(), 3));
        use(dev);
        long purse = ProfileServer.get(dev).purse();
        // One coin cashes in for between 100 and 500, leaving 2 of the 3.
        assertTrue(purse >= 100 && purse <= 500, "paid " + purse);
        assertEquals(2, dev.getMainHandItem().getCount());
        assertTrue(told(dev).get(0).startsWith("+฿"));
    }

    @Test
    void bigMealTakesThreeBitesEachAFullServing() {
        CompoundTag hungry = new CompoundTag();
        hungry.putInt("foodLevel", 0);
        // Food level 0 is loaded through the save-data reader, so each bite's gain counts up from
        // empty.
        dev.getFoodData().readAdditionalSaveData(hungry);
        hold(dev, stack(WildlifeItems.ELEPHANT_TUNA.get()));
        for (int bite = 1; bite <= 3; bite++) {
            use(dev);
            host.tick(40);
            // Each bite adds a full 5 food. The bitten count goes 1, 2, then back to 0 as the
            // third bite ends the meal.
            assertEquals(5 * bite, dev.getFoodData().getFoodLevel());
            assertEquals(bite % 3, BigMealItem.bitten(dev.getMainHandItem()));
        }
        assertTrue(dev.getMainHandItem().isEmpty(), "the third bite finishes it");
    }

    @Test
    void binksDiscFollowsTheCopyrightGamerule() {
        ItemStack disc = stack(ModItems.BINKS_SAKE_DISC.get());
        // The disc sits in slot 20, not in hand. One tick after each rule change, its jukebox song
        // follows the rule.
        dev.getInventory().setItem(20, disc);
        for (boolean on : new boolean[] {false, true}) {
            host.run("/gamerule onepieceCopyrightMusic " + on);
            host.tick(1);
            assertEquals(on ? ModMusic.BINKS_SONG : ModMusic.SHANTY_SONG, disc.get(DataComponents.JUKEBOX_PLAYABLE).song().key());
        }
    }

    @Test
    void eternalLogPoseAttunesOnceAndSetsDownWithItsTarget() {
        hold(dev, stack(ModItems.ETERNAL_LOG_POSE.get()));
        use(dev);
        // home is Dev's block at the first use, in the current dimension.
        GlobalPos home = GlobalPos.of(level.dimension(), dev.blockPosition());
        assertEquals("The eternal log pose now points here", told(dev).get(0));
        dev.teleportTo(dev.getX() + 5, dev.getY(), dev.getZ());
        // A second use five blocks away leaves the target unchanged.
        use(dev);
        assertEquals(Optional.of(home), LogPoseItem.target(dev.getMainHandItem()), "attuned only once");

        BlockPos spot = g.offset(2, 0, 0);
        // Clicking the top face of the block below spot places the pose at spot and uses up the
        // held item.
        click(dev, spot.below(), Direction.UP);
        assertEquals(Optional.of(home), ((EternalLogPoseBlockEntity) level.getBlockEntity(spot)).target());
        assertTrue(dev.getMainHandItem().isEmpty());
        // A pick-block stack of the placed pose carries the target too.
        assertEquals(Optional.of(home), LogPoseItem.target(ModBlocks.ETERNAL_LOG_POSE.get().getCloneItemStack(level, spot, null)));
        dev.gameMode.destroyBlock(spot);
        var dropped = level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, new net.minecraft.world.phys.AABB(spot).inflate(1));
        assertEquals(Optional.of(home), LogPoseItem.target(dropped.get(0).getItem()), "broken, it drops with its target");
    }

    @Test
    void logPosePointsAtTheNextIslandAndLogsItOnLanding() {
        // On the Grand Line the Twin Capes (0, -90) are the one destination.
        var line = host.server().getLevel(RedLineEvents.GRAND_LINE);
        ItemStack pose = stack(ModItems.LOG_POSE.get());
        dev.getInventory().setItem(0, pose);
        // Dev stands 390 blocks south of the capes at sea level, and 20 ticks later the pose in
        // slot 0 points at them.
        dev.teleportTo(line, 0.5, line.getSeaLevel(), 300.5, 0, 0);
        host.tick(20);
        assertEquals(Optional.of(GlobalPos.of(line.dimension(), new BlockPos(0, 63, -90))), LogPoseItem.target(pose));
        // Land at the capes, in front of the lighthouse.
        host.run("/onepiece twincapes");
        host.tick(20);
        // Landing logs the island and tells Dev.
        assertTrue(told(dev).contains("Island logged"));
        CompoundTag tag = pose.get(DataComponents.CUSTOM_DATA).copyTag();
        // Logged islands are kept under the dimension id as x and z pairs, here the single pair 0
        // and -90.
        assertArrayEquals(new int[] {0, -90}, tag.getCompound("onepiece_logged_islands").getIntArray("onepiece:grand_line"));
        assertEquals(1, tag.getInt("onepiece_islands_total"));
        // With the only island logged, the pose has no target.
        assertTrue(LogPoseItem.target(pose).isEmpty(), "nothing left to point at");
        // 40 more ticks pass without the restart message.
        host.tick(40);
        assertFalse(told(dev).contains("Every island nearby is logged: the log pose starts again"),
                "standing at the one island, there is nothing to start again");
    }

    @Test
    void newspaperPrintsTheWantedListOnFirstRead() {
        ProfileServer.get(dev).setBounty(5000);
        host.addPlayer("Ann");
        hold(dev, stack(WildlifeItems.NEWSPAPER.get()));
        use(dev);
        ItemStack paper = dev.getMainHandItem();
        // The first read opens the paper and prints it as day 1.
        assertTrue(NewspaperItem.opened(paper) && NewspaperItem.day(paper) == 1);
        var wanted = NewspaperItem.entries(paper);
        // Ann has no bounty and is left off the list; Dev appears with 5000.
        assertEquals(1, wanted.size(), "players without a bounty are not wanted");
        assertTrue(wanted.get(0).name().equals("Dev") && wanted.get(0).bounty() == 5000);
        ProfileServer.get(dev).setBounty(9000);
        use(dev);
        // The second read keeps the printed 5000, though Dev's bounty is now 9000.
        assertEquals(5000, NewspaperItem.entries(paper).get(0).bounty(), "an issue is printed once");
    }

    @Test
    void flintlockFiresSteelBallsOffhandFirstAndWaitsOutTheReload() {
        hold(dev, stack(ModItems.FLINTLOCK.get()));
        PlayRig.send(dev, new FlintlockItem.Fire());
        // Firing with no steel balls anywhere only tells Dev.
        assertEquals(List.of("No steel balls to shoot"), told(dev));
        host.tick(11);
        dev.setItemInHand(InteractionHand.OFF_HAND, stack(ModItems.STEEL_BALL.get()));
        dev.getInventory().setItem(10, new ItemStack(ModItems.STEEL_BALL.get(), 5));
        // Two Fire payloads in a row. The first takes the one off-hand ball before the inventory
        // stack; the second falls within the reload and fires nothing.
        PlayRig.send(dev, new FlintlockItem.Fire());
        PlayRig.send(dev, new FlintlockItem.Fire());
        assertTrue(dev.getOffhandItem().isEmpty() && dev.getInventory().getItem(10).getCount() == 5, "one shot per reload");
        assertEquals(1, level.getEntitiesOfClass(SteelBallEntity.class, dev.getBoundingBox().inflate(4)).size());
        host.tick(FlintlockItem.COOLDOWN + 1);
        // After the reload, an unconscious Dev cannot fire. Once conscious, his shot takes one
        // ball from slot 10.
        HakiServer.get(dev).setUnconscious(100);
        PlayRig.send(dev, new FlintlockItem.Fire());
        assertEquals(5, dev.getInventory().getItem(10).getCount(), "an unconscious player cannot shoot");
        HakiServer.get(dev).setUnconscious(0);
        PlayRig.send(dev, new FlintlockItem.Fire());
        assertEquals(4, dev.getInventory().getItem(10).getCount());
    }

    private ItemStack blade(Meito m) {
        return stack(MeitoServer.item(m));
    }

    @Test
    void cursedBladeInTheSelectedSlotBringsBadLuck() {
        // Slot 0 is the selected hotbar slot. Shodai Kitetsu there gives Unluck at amplifier 1,
        // and Nidai Kitetsu at amplifier 0.
        dev.getInventory().setItem(0, blade(Meito.SHODAI_KITETSU));
        host.tick(20);
        assertEquals(1, dev.getEffect(MobEffects.UNLUCK).getAmplifier());
        dev.removeAllEffects();
        dev.getInventory().setItem(0, blade(Meito.NIDAI_KITETSU));
        host.tick(20);
        assertEquals(0, dev.getEffect(MobEffects.UNLUCK).getAmplifier());
        dev.removeAllEffects();
        // Selecting slot 1 takes the blade out of hand, and no Unluck is applied.
        dev.getInventory().selected = 1;
        host.tick(40);
        assertNull(dev.getEffect(MobEffects.UNLUCK), "only the blade in hand curses");
    }

    @Test
    void bladeTraitsShapeMeleeHits() {
        ServerPlayer ann = host.addPlayer("Ann");
        hold(dev, blade(Meito.ENMA));
        host.tick(1);
        // Enma draws on its wielder: without armament haki, 15% more for 5 exhaustion.
        dev.attack(ann);
        // Taking 17 as the blow's base, 17 * 1.15 = 19.55 leaves Ann about 0.45 health.
        assertEquals(20 - 17 * 1.15F, ann.getHealth(), 0.01F);
        assertTrue(dev.getFoodData().getExhaustionLevel() >= 5F);
        // With armament and energy: 30% more, for 8% of the energy.
        HakiServer.get(dev).setLevel(HakiType.ARMAMENT, 1);
        float energy = HakiServer.get(dev).energy();
        ann.setHealth(20);
        // 20 ticks pass before the second blow. 17 * 1.3 = 22.1 is more than Ann's 20 health, so
        // she ends at 0.
        host.tick(20);
        dev.attack(ann);
        assertEquals(0, ann.getHealth(), 0.01F);
        assertEquals(energy - HakiServer.get(dev).maxEnergy() * 0.08F, HakiServer.get(dev).energy(), 0.01F);
        // A cursed blade bites a wielder too weak to master it (a new player, far below CURSE_MIN, is bitten every time).
        ServerPlayer bob = host.addPlayer("Bob");
        hold(bob, blade(Meito.NIDAI_KITETSU));
        host.tick(20);
        told(bob);
        bob.attack(host.addPlayer("Cid"));
        // The bite costs Bob 3 health.
        assertEquals(bob.getMaxHealth() - 3, bob.getHealth(), 0.01F);
        assertTrue(told(bob).contains("The cursed blade bites you"));
    }

    @Test
    void carriedBladesAreSentInFirstSeenOrder() {
        dev.getInventory().setItem(3, blade(Meito.YORU));
        dev.setItemInHand(InteractionHand.OFF_HAND, blade(Meito.ENMA));
        host.tick(5);
        // Within 5 ticks, a Carried payload names Dev and his blades in first-seen order: Yoru
        // from slot 3, then Enma from the off hand.
        assertEquals(dev.getId(), last(dev).entity());
        assertEquals(List.of(Meito.YORU.ordinal(), Meito.ENMA.ordinal()), last(dev).swords());
        dev.getInventory().setItem(0, blade(Meito.WADO_ICHIMONJI));
        host.tick(5);
        assertEquals(List.of(Meito.YORU.ordinal(), Meito.ENMA.ordinal(), Meito.WADO_ICHIMONJI.ordinal()), last(dev).swords(),
                "a new blade goes to the end, not by slot");
        // Clearing the sent payloads lets the next check prove that nothing new was sent.
        dev.connection.clearSent();
        host.tick(5);
        assertNull(last(dev), "nothing is resent while nothing changes");
        ServerPlayer ann = host.addPlayer("Ann");
        ann.connection.clearSent();
        host.tick(1);
        // Ann, who joins later, receives all three blades within one tick.
        assertEquals(3, last(ann).swords().size(), "a new watcher is told what Dev carries");
    }

    private static MeitoServer.Carried last(ServerPlayer p) {
        // Returns the most recent Carried payload sent to p, or null if none was sent.
        var sent = p.connection.sentPayloads().stream().filter(MeitoServer.Carried.class::isInstance).toList();
        return sent.isEmpty() ? null : (MeitoServer.Carried) sent.get(sent.size() - 1);
    }

    @Test
    void lootModifiersAddToChestsAtTheirChances() {
        // A data pack that replaces the global list, so the mod's own modifiers stay out of these rolls.
        host.server().getLootModifierManager().accept(LootModifierManager.INDEX,
                JsonParser.parseString("{'replace':true,'entries':[]}").getAsJsonObject());
        // steel puts a steel ingot in every ordinary chest and never in treasure; blade does the
        // reverse with a skillful meito. pick gives raw seastone, with min 3 above max 1.
        lootModifier("onepiece:steel", "{'type':'onepiece:chest_item','conditions':[],'item':'onepiece:steel_ingot',"
                + "'chance':1.0,'treasure_chance':0.0}");
        lootModifier("onepiece:blade", "{'type':'onepiece:skillful_blade','conditions':[],'chance':0.0,'treasure_chance':1.0}");
        lootModifier("onepiece:pick", "{'type':'onepiece:chest_pick','conditions':[],'items':['onepiece:raw_seastone'],"
                + "'chance':1.0,'treasure_chance':0.0,'min':3,'max':1}");
        var dungeon = roll("minecraft:chests/simple_dungeon");
        var treasure = roll("minecraft:chests/buried_treasure");
        assertTrue(dungeon.stream().anyMatch(s -> s.is(ModItems.STEEL_INGOT.get())));
        assertTrue(dungeon.stream().noneMatch(s -> s.getItem() instanceof MeitoItem));
        // A max below min is raised to min, so the count is exactly 3.
        assertTrue(dungeon.stream().anyMatch(s -> s.is(Materials.RAW_SEASTONE.get()) && s.getCount() == 3), "max is raised to min");
        assertTrue(treasure.stream().noneMatch(s -> s.is(ModItems.STEEL_INGOT.get()) || s.is(Materials.RAW_SEASTONE.get())));
        assertTrue(treasure.stream().anyMatch(s -> s.getItem() instanceof MeitoItem m && m.meito().grade == Meito.Grade.SKILLFUL));
        // The entity table gets none of the chest modifiers.
        assertTrue(roll("minecraft:entities/zombie").stream().noneMatch(s -> s.is(ModItems.STEEL_INGOT.get())), "chests only");
    }
}
