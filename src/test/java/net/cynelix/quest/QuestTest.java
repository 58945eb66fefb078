/*
 * Covers the quest system on a plain test world: the /quest commands, login sync, kill counting
 * for a defeat step, conversations with a quest giver, server checks on chosen options, crewmates
 * and character damage. Every test starts a fresh host whose player is Dev, as the /quest list
 * output shows. The helpers wrap QuestServer.get, the /quest sample spawn, a right-click that
 * collects the Dialogue payloads sent, and a zombie kill with or without a player source.
 * Conversation tests read dialogue pages as translation keys rather than rendered text.
 */
package net.cynelix.quest;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import example.OnePieceHost;
import net.cynelix.PlayRig;
import net.cynelix.entity.*;
import net.cynelix.profile.ProfileServer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.*;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.*;

class QuestTest {
    OnePieceHost host;
    ServerPlayer p;
    ServerLevel level;

    @BeforeEach
    void start() {
        host = OnePieceHost.start();
        p = host.player();
        level = p.serverLevel();
    }

    QuestData data() {
        return QuestServer.get(p);
    }

    /** The test sailor that /quest sample puts next to the player. */
    CharacterEntity sailor() {
        host.run("/quest sample");
        // Takes the first character within 2 blocks of the player; this relies on /quest sample
        // having placed the sailor there.
        return level.getEntitiesOfClass(CharacterEntity.class, p.getBoundingBox().inflate(2)).get(0);
    }

    /** A right-click on the character; returns the conversations the player's client was sent. */
    List<QuestServer.Dialogue> talk(CharacterEntity npc, InteractionHand hand) {
        // Cleared first so only the dialogues produced by this click are returned.
        PlayRig.clear(p);
        p.interactOn(npc, hand);
        return PlayRig.sent(p, QuestServer.Dialogue.class);
    }

    static List<String> keys(List<Component> lines) {
        // Each line is expected to be translatable; a literal component makes the cast throw and
        // the test fail.
        return lines.stream().map(c -> ((TranslatableContents) c.getContents()).getKey()).toList();
    }

    /** A zombie killed by the source made from it. */
    void kill(boolean byPlayer) {
        var z = PlayRig.spawn(EntityType.ZOMBIE, level, p.getX() + 2, p.getY(), p.getZ());
        // With byPlayer false the source is the zombie's own generic damage, which names no
        // player.
        z.hurt(byPlayer ? p.damageSources().playerAttack(p) : z.damageSources().generic(), 1000F);
    }

    @Test
    void questCommandsStartFinishAndReset() {
        // run returns the printed lines in order: the quest announcement and objective, then the
        // command's count line.
        List<String> told = host.run("/quest start @s sample");
        assertEquals(List.of("Quest started: Sample Quest",
                "Objective: Defeat 3 zombies (0/3)", "Updated the quests of 1 player(s)"), told);
        assertEquals(0, data().step("sample"));
        // Taking it again changes nothing and says nothing about the quest.
        assertEquals(List.of("Updated the quests of 1 player(s)"), host.run("/quest start @s sample"));

        told = host.run("/quest finish @s sample");
        // The amount matches the 5000 added to the purse just below.
        assertTrue(told.contains("Reward: \u0e3f5,000"), told.toString());
        assertTrue(data().isDone("sample") && !data().isActive("sample"));
        assertEquals(5000, ProfileServer.get(p).purse());
        // Finishing the sample quest enrols its giver, test_sailor.
        assertEquals(List.of("test_sailor"), List.copyOf(data().crew()));
        // A quest already done pays nothing again.
        host.run("/quest finish @s sample");
        assertEquals(5000, ProfileServer.get(p).purse());

        host.run("/quest reset @s sample");
        // Reset clears both the done and active states, while the crew is left as it was.
        assertFalse(data().isDone("sample") || data().isActive("sample"));
        assertTrue(data().crew().contains("test_sailor"), "the crew stays");
        host.run("/quest crew remove @s test_sailor");
        assertTrue(data().crew().isEmpty());

        assertEquals(List.of("Unknown quest"), host.run("/quest start @s nope"));
        assertEquals(List.of("Unknown character"), host.run("/quest crew add @s nobody"));
        // Once the sailor is removed, Dev's listing is empty on all three counts.
        assertEquals(List.of("Dev: active [], done [], crew []"), host.run("/quest list"));
    }

    @Test
    void progressIsSyncedOnLogin() {
        // A joining player is sent exactly one Sync payload.
        assertEquals(1, PlayRig.sent(host.addPlayer("Other"), QuestServer.Sync.class).size());
    }

    @Test
    void defeatStepCountsOnlyKillsByAPlayer() {
        host.run("/quest start @s sample");
        kill(false);
        // A kill by the generic source leaves progress at 0.
        assertEquals(0, data().progress("sample"));
        PlayRig.clear(p);
        kill(true);
        assertEquals(1, data().progress("sample"));
        assertEquals(List.of("Objective: Defeat 3 zombies (1/3)"), PlayRig.told(p));
        kill(true);
        kill(true);
        // The third player kill ends the defeat step; the step advances to 1 and progress starts
        // over at 0.
        assertEquals(1, data().step("sample"), "the third kill moves on to the talk step");
        assertEquals(0, data().progress("sample"));
    }

    @Test
    void conversationOffersRemindsAndCompletes() {
        CharacterEntity npc = sailor();
        // An off-hand click yields no dialogue, so one right-click does not open the conversation
        // twice.
        assertTrue(talk(npc, InteractionHand.OFF_HAND).isEmpty());
        QuestServer.Dialogue offer = talk(npc, InteractionHand.MAIN_HAND).get(0);
        assertEquals(npc.getId(), offer.entity());
        assertEquals("Test Sailor", offer.speaker().getString());
        assertEquals(List.of("quest.onepiece.sample.offer.0", "quest.onepiece.sample.offer.1"), keys(offer.pages()));
        // Two options: accepting the sample quest, and an empty action.
        assertEquals(List.of("accept:sample", ""), offer.options().stream().map(QuestServer.Option::action).toList());

        // The client's choice payload, as if sent from the dialogue screen.
        PlayRig.send(p, new QuestServer.Choose(npc.getId(), "accept:sample"));
        assertTrue(data().isActive("sample"));
        assertEquals(List.of("quest.onepiece.sample.waiting.0"), keys(talk(npc, InteractionHand.MAIN_HAND).get(0).pages()));

        // Writing 1 into the first slot of the quest's array gives the step that three kills
        // reached above, so the next talk is the finishing one.
        data().active().get("sample")[0] = 1;
        assertEquals(List.of("quest.onepiece.sample.finish.0", "quest.onepiece.sample.finish.1"),
                keys(talk(npc, InteractionHand.MAIN_HAND).get(0).pages()));
        assertTrue(data().isDone("sample"));
        assertEquals(5000, ProfileServer.get(p).purse());
        // The giver joined the crew and no longer holds conversations.
        assertTrue(talk(npc, InteractionHand.MAIN_HAND).isEmpty());

        host.run("/quest crew remove @s test_sailor");
        assertEquals(List.of("quest.onepiece.sample.after.0"), keys(talk(npc, InteractionHand.MAIN_HAND).get(0).pages()));
    }

    @Test
    void choicesAreCheckedOnTheServer() {
        CharacterEntity npc = sailor();
        // Each of the next three choices is expected to be refused: an empty action, a quest this
        // sailor does not offer, and the player's own id as the entity.
        PlayRig.send(p, new QuestServer.Choose(npc.getId(), ""));
        PlayRig.send(p, new QuestServer.Choose(npc.getId(), "accept:koby"));
        PlayRig.send(p, new QuestServer.Choose(p.getId(), "accept:sample"));
        // Nine blocks east is too far for the server to take the choice; seven blocks, below, is
        // near enough.
        npc.moveTo(p.getX() + 9, p.getY(), p.getZ());
        PlayRig.send(p, new QuestServer.Choose(npc.getId(), "accept:sample"));
        assertTrue(data().active().isEmpty());
        npc.moveTo(p.getX() + 7, p.getY(), p.getZ());
        PlayRig.send(p, new QuestServer.Choose(npc.getId(), "accept:sample"));
        assertTrue(data().isActive("sample"));
    }

    @Test
    void crewmatesSpeakTheirOwnLinesAndLeaveWhenNotCurrent() {
        CharacterEntity mate = ModEntities.CHARACTER.get().create(level);
        // Giving the player's UUID as owner makes this Koby a crewmate rather than a quest giver.
        mate.setCharacter(StoryCharacter.KOBY, p.getUUID());
        mate.moveTo(p.getX() + 1, p.getY(), p.getZ());
        level.addFreshEntity(mate);
        String line = keys(talk(mate, InteractionHand.MAIN_HAND).get(0).pages()).get(0);
        // The crewmate speaks one of four lines, numbered 0 to 3.
        assertTrue(line.matches("crewmate\\.onepiece\\.koby\\.[0-3]"), line);
        // Not the roster's current Koby: it is sent away.
        host.tick(41);
        assertTrue(mate.isRemoved());

        assertEquals(List.of("Koby joined your crew", "Updated the quests of 1 player(s)"),
                host.run("/quest crew add @s koby"));
        // Adding a crewmate already present prints only the count line.
        assertEquals(List.of("Updated the quests of 1 player(s)"), host.run("/quest crew add @s koby"));
    }

    @Test
    void charactersOnlyDieToKill() {
        CharacterEntity npc = sailor();
        // hurt returns false for a player attack, while kill() still takes the character down.
        assertFalse(npc.hurt(p.damageSources().playerAttack(p), 50F));
        npc.kill();
        assertFalse(npc.isAlive());
    }
}
