/*
 * Client tests for haki covering key packets, observation glow, ore markers, zoom, the red marking
 * of intruders and hunters, and unconsciousness. The haki helper writes the observation level and
 * switch on the server side and syncs them, and spawn places an entity along the player's x axis.
 * outline, fov and markers read results back through the level renderer hook, an FOV event and a
 * search for OreMarker entities. Tests alternate between setting state, ticking the client and
 * checking glow flags, poses, input and sent packets.
 */
package net.cynelix.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import net.cynelix.PlayRig;
import net.cynelix.entity.*;
import net.cynelix.fruit.FruitNetwork;
import net.cynelix.haki.*;
import net.cynelix.mixin.LevelRendererMixin;
import net.cynelix.profile.RaceTraits;
import net.cynelix.ship.IntruderView;
import net.cynelix.ship.ShipProtection;
import net.minecraft.client.player.Input;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.*;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.event.*;
import net.neoforged.neoforge.common.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class HakiClientTest {
    @RegisterExtension
    final ClientRig c = new ClientRig();

    /**
     * Writes the server-side observation level and switch, then syncs and delivers them so that
     * the client holds them before the next tick.
     */
    private void haki(int observation, boolean on) {
        HakiData haki = HakiServer.get(c.server);
        haki.setLevel(HakiType.OBSERVATION, observation);
        haki.setActive(HakiType.OBSERVATION, on);
        HakiServer.sync(c.server);
        c.deliver();
    }

    /**
     * Spawns the entity at the player's height, dx blocks along x.
     */
    private Entity spawn(EntityType<?> type, double dx) {
        Entity e = type.create(c.level);
        e.setPos(c.player.getX() + dx, c.player.getY(), c.player.getZ());
        c.level.addEntity(e);
        return e;
    }

    @Test
    void hakiKeysAndConquerorHoldChanges() {
        // Each haki key press sends one KeyPressed with the haki ordinal, even across two ticks.
        // Holding conqueror sends ConquerorHold(true) once, and opening a screen sends false.
        c.press(HakiClient.OBSERVATION_KEY);
        c.press(HakiClient.ARMAMENT_KEY);
        HakiClient.CONQUEROR_KEY.setDown(true);
        c.tick();
        c.tick();
        c.mc.setScreen(new WantedPosterScreen());
        c.tick();
        assertEquals(List.of(new HakiNetwork.KeyPressed(HakiType.OBSERVATION.ordinal()),
                new HakiNetwork.KeyPressed(HakiType.ARMAMENT.ordinal())), c.sent(HakiNetwork.KeyPressed.class));
        assertEquals(List.of(new HakiNetwork.ConquerorHold(true), new HakiNetwork.ConquerorHold(false)),
                c.sent(HakiNetwork.ConquerorHold.class), "a screen counts as letting go");
    }

    @Test
    void observationGlowsNearLifeAndSensedDummies() {
        Entity near = spawn(EntityType.SQUID, 20);
        Entity far = spawn(EntityType.SQUID, 30);
        haki(4, true);
        assertTrue(HakiClient.observationOn());
        assertEquals(4, HakiClient.observationLevel());
        c.tick();
        // Flag 6 is the entity's glowing flag: at level 4 a squid 20 blocks away glows, while one
        // 30 blocks away does not.
        assertTrue(near.getSharedFlag(6));
        assertFalse(far.getSharedFlag(6));

        Entity dummy = spawn(ModEntities.POWER_DUMMY.get(), 3);
        haki(5, true);
        c.tick();
        // The dummy only glows after an ObservationSense packet names it, even at level 5 and
        // three blocks away.
        assertFalse(dummy.getSharedFlag(6));
        c.receive(new HakiNetwork.ObservationSense(List.of(dummy.getId()), List.of((byte) 2)));
        c.tick();
        assertTrue(dummy.getSharedFlag(6));

        haki(5, false);
        c.tick();
        assertFalse(near.getSharedFlag(6) || dummy.getSharedFlag(6), "switching off clears the glow");
    }

    /** The outline colour the level renderer draws the entity in. */
    private static int outline(Entity e) throws Throwable {
        // Calls the level renderer hook with the team colour as the original operation, so the
        // result is either the mod's mark or the entity's team colour.
        return (int) PlayRig.hook(new LevelRendererMixin() {}, "onepiece$markedColour", e,
                (Operation<Integer>) a -> ((Entity) a[0]).getTeamColor());
    }

    @Test
    void intrudersAndHuntersAreMarkedRed() throws Throwable {
        Entity intruder = spawn(EntityType.SQUID, 40);
        Entity hunter = spawn(EntityType.SQUID, -40);
        Entity other = spawn(EntityType.SQUID, 2);
        // Intruder ids come from ship protection and hunter ids from race traits; both lists mark
        // their entities red, while the others keep the team colour 0xFFFFFF.
        c.receive(new ShipProtection.Intruders(List.of(intruder.getId())));
        c.receive(new RaceTraits.Hunters(List.of(hunter.getId())));
        c.tick();
        assertTrue(intruder.isCurrentlyGlowing() && hunter.isCurrentlyGlowing());
        assertEquals(IntruderView.RED, outline(intruder));
        assertEquals(IntruderView.RED, outline(hunter));
        assertFalse(other.isCurrentlyGlowing());
        assertEquals(0xFFFFFF, outline(other));

        // An empty list replaces the previous one, so the intruder loses its mark.
        c.receive(new ShipProtection.Intruders(List.of()));
        c.tick();
        assertFalse(intruder.isCurrentlyGlowing(), "gone from the deck, no longer marked");
    }

    @Test
    void unconsciousPlayerLiesStillAndCannotAct() {
        c.run("/fruit power Dev gum_gum");
        // Forty ticks of unconsciousness force the swimming pose, zero the movement and jump
        // input, cancel the attack key and block the fruit use key.
        HakiServer.get(c.server).setUnconscious(40);
        HakiServer.sync(c.server);
        c.deliver();
        c.tick();
        assertEquals(Pose.SWIMMING, c.player.getForcedPose());
        Input input = new Input();
        input.forwardImpulse = 1;
        input.jumping = true;
        NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(c.player, input));
        assertEquals(0, input.forwardImpulse);
        assertFalse(input.jumping);
        var attack = NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(0,
                c.mc.options.keyAttack, InteractionHand.MAIN_HAND));
        assertTrue(attack.isCanceled());
        c.press(FruitClient.USE_KEY);
        c.tick();
        assertTrue(c.sent(FruitNetwork.UseAbility.class).isEmpty());

        HakiServer.get(c.server).setUnconscious(1);
        HakiServer.sync(c.server);
        c.deliver();
        c.tick();
        assertNull(c.player.getForcedPose(), "a sync of 1 stands the player up next tick");
    }

    private double fov() {
        // Builds an FOV event at a base of 70 and returns what the handlers leave.
        var e = new ViewportEvent.ComputeFov(c.mc.gameRenderer, c.mc.gameRenderer.getMainCamera(), 1.0, 70, true);
        return NeoForge.EVENT_BUS.post(e).getFOV();
    }

    @Test
    void zoomNeedsObservationSix() {
        ObservationClient.ZOOM_KEY.setDown(true);
        // At level 5 the held zoom key changes nothing, so the FOV stays 70.
        haki(5, true);
        c.tick();
        assertEquals(70, fov(), 1e-6);
        haki(6, true);
        c.tick();
        c.tick();
        // Worked: the zoom factor goes from 1 to 2.5 to 3.25 over two ticks, so the FOV is 70 /
        // 3.25 ≈ 21.54.
        assertEquals(70 / 3.25, fov(), 1e-4, "halfway to 4x each tick");
        var scroll = new InputEvent.MouseScrollingEvent(0, 1, 0, 0, false, false, false);
        // Once zoomed, the scroll wheel event is cancelled.
        assertTrue(NeoForge.EVENT_BUS.post(scroll).isCanceled());
    }

    @Test
    void oreSenseMarksNearVeins() {
        // Two diamond ores are stacked three blocks east and two blocks below the player.
        BlockPos ore = c.player.blockPosition().offset(3, -2, 0);
        c.level.setBlock(ore, Blocks.DIAMOND_ORE.defaultBlockState(), 3);
        c.level.setBlock(ore.above(), Blocks.DIAMOND_ORE.defaultBlockState(), 3);
        haki(8, true);
        c.press(ObservationClient.ORE_KEY);
        c.tick();
        // At observation 8 the ore key marks nothing; at 9 it marks both ores with one marker
        // each, and a further press removes them.
        assertEquals(0, markers());
        haki(9, true);
        c.press(ObservationClient.ORE_KEY);
        c.tick();
        assertEquals(2, markers());
        c.press(ObservationClient.ORE_KEY);
        c.tick();
        assertEquals(0, markers());
    }

    private long markers() {
        // Counts the OreMarker entities that are not removed within 20 blocks of the player's box.
        return c.level.getEntitiesOfClass(OreMarker.class, c.player.getBoundingBox().inflate(20), e -> !e.isRemoved()).size();
    }
}
