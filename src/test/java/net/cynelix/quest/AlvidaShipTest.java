/*
 * Drives the Koby quest and the guarding of Alvida's ship in a world built with the mod's preset,
 * by ticking the server, running commands and querying entities around Miss Love Duck. Setup lays
 * a plank deck beside Alvida's spot and puts the player on it. The first test follows the quest
 * from start, through Alvida appearing and being defeated, to talking with Koby for the reward.
 * The second expects the ship to top its tagged crew back up to six and to remove a boar and a
 * second Koby spawned on it.
 */
package net.cynelix.quest;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import example.OnePieceHost;
import net.cynelix.PlayRig;
import net.cynelix.entity.*;
import net.cynelix.profile.ProfileServer;
import net.cynelix.worldgen.*;
import net.minecraft.core.*;
import net.minecraft.server.level.*;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.*;
import net.minecraft.world.level.biome.*;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.*;
import net.minecraft.world.level.levelgen.*;
import net.minecraft.world.phys.*;
import org.junit.jupiter.api.*;

/** The Koby quest on Miss Love Duck, in a world made with the mod's preset. */
class AlvidaShipTest {
    OnePieceHost host;
    ServerPlayer p;
    ServerLevel sea;
    DawnIsland dawn;

    @BeforeEach
    void start() {
        host = OnePieceHost.startOnePieceWorld();
        p = host.player();
        sea = host.server().overworld();
        // The island layout is what MissLoveDuck reads to place Alvida's spot and the ship's
        // bounds.
        dawn = DawnIsland.forLevel(sea);
        // The player stands on a patch of the top deck next to Alvida's spot.
        Vec3 deck = MissLoveDuck.alvidaSpot(dawn);
        // A 13 x 13 patch (spot ±6 on x and z) one block below the spot, so the player has footing
        // whatever the generated deck holds there.
        for (BlockPos b : BlockPos.betweenClosed(BlockPos.containing(deck.x - 6, deck.y - 1, deck.z - 6),
                BlockPos.containing(deck.x + 6, deck.y - 1, deck.z + 6))) {
            sea.setBlock(b, Blocks.OAK_PLANKS.defaultBlockState(), 3);
        }
        // Three blocks east of the spot, still on the patch; the empty set makes the coordinates
        // absolute.
        p.teleportTo(sea, deck.x + 3, deck.y, deck.z, Set.of(), 0, 0);
    }

    List<AlvidaEntity> alvidas() {
        // Inflated by 16 so an Alvida who has stepped off the hull still counts; the isAlive
        // filter makes a defeated one count as gone.
        return sea.getEntitiesOfClass(AlvidaEntity.class, MissLoveDuck.bounds(dawn).inflate(16), AlvidaEntity::isAlive);
    }

    @Test
    void kobyQuestOnAlvidasDeck() {
        // Ten ticks with no quest must not bring her out.
        host.tick(10);
        assertTrue(alvidas().isEmpty(), "no Alvida before the quest");
        host.run("/quest start @s koby");
        // Cleared so the told lines checked below come only from the ticks after the start.
        PlayRig.clear(p);
        host.tick(10);
        assertEquals(1, alvidas().size());
        assertTrue(PlayRig.told(p).contains("Alvida appears!"), PlayRig.told(p).toString());
        assertEquals(1, QuestServer.get(p).step("koby"), "reaching the deck is credited");
        host.tick(10);
        // More ticks with her alive must not add a second one.
        assertEquals(1, alvidas().size(), "one Alvida at a time");

        // A single 1000-point player attack; the step check right after expects this one hit to
        // end the fight.
        alvidas().get(0).hurt(p.damageSources().playerAttack(p), 1000F);
        assertEquals(2, QuestServer.get(p).step("koby"));
        assertTrue(ProfileServer.beat(p, "alvida"), "her treasure door now opens for him");
        host.tick(10);
        assertTrue(alvidas().isEmpty(), "she stays down once defeated");

        CharacterEntity koby = ModEntities.CHARACTER.get().create(sea);
        // A null owner, unlike the crewmate Koby in QuestTest that carries the player's UUID.
        koby.setCharacter(StoryCharacter.KOBY, null);
        koby.moveTo(p.getX() + 1, p.getY(), p.getZ());
        sea.addFreshEntity(koby);
        PlayRig.clear(p);
        // The dialogue is expected to carry three pages, and one click is expected to finish the
        // quest, enrol Koby and pay 500,000.
        p.interactOn(koby, InteractionHand.MAIN_HAND);
        assertEquals(3, PlayRig.sent(p, QuestServer.Dialogue.class).get(0).pages().size());
        assertTrue(QuestServer.get(p).isDone("koby"));
        assertTrue(QuestServer.get(p).crew().contains("koby"));
        assertEquals(500_000, ProfileServer.get(p).purse());
    }

    @Test
    void shipKeepsItsCrewAndKeepsOthersOff() {
        // A hundred ticks for the ship to muster its crew.
        host.tick(100);
        AABB around = MissLoveDuck.bounds(dawn).inflate(24);
        List<SeafarerEntity> crew = sea.getEntitiesOfClass(SeafarerEntity.class, around,
                m -> m.getTags().contains(AlvidaShip.CREW_TAG));
        assertEquals(6, crew.size());
        // After losing one man, another hundred ticks must bring the count back to six.
        crew.get(0).discard();
        host.tick(100);
        assertEquals(6, sea.getEntitiesOfClass(SeafarerEntity.class, around, m -> m.getTags().contains(AlvidaShip.CREW_TAG)).size());

        // A stray beast on the hull is turned away; a second Koby too (the ship was generated with hers).
        WildBeast boar = PlayRig.spawn(ModEntities.WILD_BOAR.get(), sea, p.getX(), p.getY(), p.getZ());
        // Checked at once after spawning: the beast must already be gone.
        assertTrue(sea.getEntity(boar.getId()) == null);
        // Counted before koby() runs, so this is the Koby generated with the ship.
        assertEquals(1, sea.getEntitiesOfClass(CharacterEntity.class, around, c -> StoryCharacter.KOBY.id().equals(c.character())).size());
        assertTrue(sea.getEntity(koby().getId()) == null);
    }

    /**
     * Spawns an ownerless Koby at the player's feet and returns it so its id can be looked up
     * afterwards.
     */
    CharacterEntity koby() {
        CharacterEntity k = ModEntities.CHARACTER.get().create(sea);
        k.setCharacter(StoryCharacter.KOBY, null);
        k.moveTo(p.getX(), p.getY(), p.getZ());
        sea.addFreshEntity(k);
        return k;
    }
}
