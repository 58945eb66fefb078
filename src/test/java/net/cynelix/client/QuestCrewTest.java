/*
 * Client tests for quest dialogue, crew recruitment, crew creation and the flag editor. npc spawns
 * a Koby character. talk has the client receive a two-page dialogue with the given options and
 * returns the DialogueScreen it opens. Tests then feed clicks and keys to the screen and check
 * which Choose packets went out, when the screen closes, and what the crew and flag state hold
 * after a round trip to the server.
 */
package net.cynelix.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.cynelix.entity.*;
import net.cynelix.profile.*;
import net.cynelix.quest.*;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.lwjgl.glfw.GLFW;

class QuestCrewTest {
    @RegisterExtension
    final ClientRig c = new ClientRig();

    /**
     * Spawns a Koby character dx blocks east at the player's height.
     */
    private CharacterEntity npc(double dx) {
        CharacterEntity npc = ModEntities.CHARACTER.get().create(c.level);
        npc.setCharacter(StoryCharacter.KOBY, null);
        npc.setPos(c.player.getX() + dx, c.player.getY(), c.player.getZ());
        c.level.addEntity(npc);
        return npc;
    }

    /**
     * Receives a two-page dialogue and returns its screen; the assertion fails if no
     * DialogueScreen opened.
     */
    private DialogueScreen talk(CharacterEntity npc, QuestServer.Option... options) {
        c.receive(new QuestServer.Dialogue(npc.getId(), Component.literal("Koby"),
                List.of(Component.literal("Hello there"), Component.literal("Well?")), List.of(options)));
        return assertInstanceOf(DialogueScreen.class, c.mc.screen);
    }

    @Test
    void dialogueTurnsPagesThenSendsThePick() {
        CharacterEntity npc = npc(3);
        DialogueScreen s = talk(npc, new QuestServer.Option(Component.literal("Join"), "recruit"),
                new QuestServer.Option(Component.literal("Later"), ""));
        s.mouseClicked(0, 0, 0); // finishes the line
        s.mouseClicked(0, 0, 0); // next page
        s.keyPressed(GLFW.GLFW_KEY_SPACE, 0, 0); // finishes it; two options: no auto-pick
        assertSame(s, c.mc.screen);
        c.click("Join");
        // Picking an option sends its action with the speaker's id, and the screen closes.
        assertEquals(List.of(new QuestServer.Choose(npc.getId(), "recruit")), c.sent(QuestServer.Choose.class));
        assertNull(c.mc.screen);

        talk(npc, new QuestServer.Option(Component.literal("Bye"), ""));
        // As with the clicks above, the first three presses finish the first line, turn the page
        // and finish the second; the fourth takes the lone option.
        for (int i = 0; i < 4; i++) c.mc.screen.keyPressed(GLFW.GLFW_KEY_ENTER, 0, 0);
        assertNull(c.mc.screen, "a single exit is picked by key");
        assertEquals(1, c.sent(QuestServer.Choose.class).size(), "an empty action tells the server nothing");

        talk(npc, new QuestServer.Option(Component.literal("Bye"), ""));
        // Moving the speaker 20 blocks away closes the screen on the next tick.
        npc.setPos(npc.getX() + 20, npc.getY(), npc.getZ());
        c.tick();
        assertNull(c.mc.screen, "walking away closes it");
    }

    @Test
    void recruitedCharactersHideTheirStrayCopy() {
        CharacterEntity npc = npc(3);
        assertTrue(npc.isPickable());
        // Adding Koby's id to the crew and syncing it makes the wandering Koby unpickable.
        QuestServer.get(c.server).crew().add(StoryCharacter.KOBY.id());
        QuestServer.sync(c.server);
        c.deliver();
        assertFalse(npc.isPickable());
    }

    @Test
    void creatingACrewFillsTheCrewPanel() {
        CrewClient.send(CrewServer.Action.CREATE, "Straw Hats");
        c.toServer();
        // After the round trip the client holds the crew name, the captain flag and Dev as the
        // single member.
        assertEquals("Straw Hats", CrewClient.crewName);
        assertTrue(CrewClient.captain);
        assertEquals(List.of("Dev"), CrewClient.MEMBERS.stream().map(CrewClient.Member::name).toList());
    }

    @Test
    void flagEditorPaintsFillsAndSaves() {
        // Only a 32 x 32 = 1024-byte pixel array opens the editor; five bytes open nothing.
        c.receive(new CrewServer.OpenFlag(new byte[5], true, ""));
        assertNull(c.mc.screen, "a malformed flag opens nothing");
        c.receive(new CrewServer.OpenFlag(new byte[32 * 32], true, ""));
        FlagEditorScreen s = assertInstanceOf(FlagEditorScreen.class, c.mc.screen);
        ClientRig.Ink ink = new ClientRig.Ink(c.mc);
        s.render(ink, -1, -1, 0);
        // The grid is found as the fill drawn in this colour, and its width divided by 32 gives
        // one cell's size in pixels.
        int[] grid = ink.fills.stream().filter(f -> f[4] == -725539).findFirst().orElseThrow();
        int cell = (grid[2] - grid[0]) / 32;
        s.mouseClicked(grid[0] + 1, grid[1] + 1, 0); // pixel (0,0) in the first colour
        c.click("flag.onepiece.fill");
        s.mouseClicked(grid[2] + 16 + 26 + 1, grid[1] + 26 + 1, 0); // palette colour 5
        // In fill mode with colour 5, clicking cell (10,10) floods the region still at 0: pixel 0
        // keeps 1, while pixels 1 and 1023 turn to 5.
        s.mouseClicked(grid[0] + 10 * cell + 1, grid[1] + 10 * cell + 1, 0);
        c.click("flag.onepiece.save");
        byte[] px = c.sent(CrewServer.SetFlag.class).get(0).pixels();
        assertArrayEquals(new byte[]{1, 5, 5}, new byte[]{px[0], px[1], px[1023]});

        c.toServer();
        assertNotNull(FlagTextures.get(CrewData.get(c.host.server()).flagKey(c.server.getUUID())),
                "the saved flag comes back as a texture");
    }
}
