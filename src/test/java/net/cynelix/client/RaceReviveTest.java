/*
 * Client tests for race keys, mink sulong rendering, decay looks and a revived skeleton crossing
 * water. Race and sulong are set by profile commands, and the keys are checked by the RaceTraits
 * packets they send. drawn renders the player once and records each RenderType requested, so that
 * two renders can be compared. skipped reports whether the Pre render event was cancelled.
 */
package net.cynelix.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import example.OnePieceHost;
import net.cynelix.fruit.*;
import net.cynelix.profile.*;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.event.*;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class RaceReviveTest {
    @RegisterExtension
    final ClientRig c = new ClientRig();

    @Test
    void raceSyncDrivesTheRaceKeys() {
        int me = c.player.getId();
        c.run("/profile race Dev mink");
        // For a mink outside sulong the calm key sends nothing, while the electro key sends
        // ToggleElectro.
        assertEquals(Race.MINK, RaceClient.race(me));
        c.press(RaceClient.CALM_KEY);
        c.press(RaceClient.ELECTRO_KEY);
        c.tick();
        assertTrue(c.sent(RaceTraits.CalmSulong.class).isEmpty());
        assertEquals(1, c.sent(RaceTraits.ToggleElectro.class).size());

        c.run("/profile sulong Dev");
        // Once the sulong command has run, the calm key sends CalmSulong.
        assertTrue(RaceClient.sulong(me));
        c.press(RaceClient.CALM_KEY);
        c.tick();
        assertEquals(1, c.sent(RaceTraits.CalmSulong.class).size());

        c.run("/profile race Dev lunarian");
        c.host.tick(20); // the server re-checks race traits once a second
        c.deliver();
        // For a lunarian the same key sends ToggleFlame and no second ToggleElectro.
        c.press(RaceClient.ELECTRO_KEY);
        c.tick();
        assertEquals(1, c.sent(RaceTraits.ToggleFlame.class).size());
        assertEquals(1, c.sent(RaceTraits.ToggleElectro.class).size());

        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertFalse(RaceClient.sulong(me), "replicated flags go with the connection");
    }

    /** The buffers the player's renderer, with the mod's layers, asks for to draw Dev. */
    private List<RenderType> drawn() {
        // Wraps the buffer source so that each requested RenderType is recorded in order,
        // duplicates included.
        List<RenderType> drawn = new ArrayList<>();
        c.mc.getEntityRenderDispatcher().getRenderer(c.player).render(c.player, 0, 0, new PoseStack(),
                t -> { drawn.add(t); return c.mc.renderBuffers().bufferSource().getBuffer(t); }, 0);
        return drawn;
    }

    @Test
    void aMinkInSulongIsDrawnWithItsFur() {
        var dispatcher = c.mc.getEntityRenderDispatcher();
        dispatcher.onResourceManagerReload(c.mc.getResourceManager());
        // Posts AddLayers on the mod bus so the mod's layers are attached to the freshly reloaded
        // renderers.
        OnePieceHost.modBus().post(new EntityRenderersEvent.AddLayers(dispatcher.renderers, dispatcher.getSkinMap(),
                dispatcher.context()));
        c.run("/profile race Dev mink");
        List<RenderType> calm = drawn();
        c.run("/profile sulong Dev");
        List<RenderType> sulong = drawn();
        // The fur meshes come last, in the white of the mink's ears and tail.
        assertEquals(calm.size() + 1, sulong.size());
        assertSame(sulong.get(sulong.size() - 2), sulong.get(sulong.size() - 1));
    }

    @Test
    void decayLooksHideSkinOrPlayer() {
        c.mc.getEntityRenderDispatcher().onResourceManagerReload(c.mc.getResourceManager());
        PlayerRenderer r = (PlayerRenderer) c.mc.getEntityRenderDispatcher().getRenderer(c.player);
        // Look 3 hides the head without cancelling the render, and the Post event shows it again.
        c.receive(new FruitNetwork.Look(c.player.getId(), 3));
        assertFalse(skipped(r));
        assertFalse(r.getModel().head.visible, "the skeleton shows instead of the skin");
        NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Post(c.player, r, 0, new PoseStack(), c.mc.renderBuffers().bufferSource(), 0));
        assertTrue(r.getModel().head.visible);
        // Look 4 cancels the player render, and look 0 renders normally again.
        c.receive(new FruitNetwork.Look(c.player.getId(), 4));
        assertTrue(skipped(r));
        c.receive(new FruitNetwork.Look(c.player.getId(), 0));
        assertFalse(skipped(r));
    }

    private boolean skipped(PlayerRenderer r) {
        return NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(c.player, r, 0, new PoseStack(),
                c.mc.renderBuffers().bufferSource(), 0)).isCanceled();
    }

    @Test
    void revivedSkeletonSprintsOverWater() {
        c.run("/fruit power Dev revive_revive");
        // Syncs the revive state for revive_revive before the player is placed on water.
        FruitServer.get(c.server).setRevive(2, 3, null);
        FruitServer.sync(c.server);
        c.deliver();
        BlockPos below = c.player.blockPosition().below();
        // Water fills the block below, and the player starts 0.7 up inside it, moving down at 0.3.
        c.level.setBlock(below, Blocks.WATER.defaultBlockState(), 3);
        c.player.setPos(c.player.getX(), below.getY() + 0.7, c.player.getZ());
        c.player.setDeltaMovement(0.2, -0.3, 0);
        c.player.setSprinting(true);
        c.tick();
        // While sprinting, the player stands on the water: on ground, with no vertical speed and
        // lifted above 0.8.
        assertTrue(c.player.onGround());
        assertEquals(0, c.player.getDeltaMovement().y, 1e-9);
        assertTrue(c.player.getY() > below.getY() + 0.8);

        // Walking, inside the water block and moving up at 0.1, the next tick sends the player
        // downward.
        c.player.setSprinting(false);
        c.player.setOnGround(false);
        c.player.setPos(c.player.getX(), below.getY() + 0.5, c.player.getZ());
        c.player.updateInWaterStateAndDoFluidPushing();
        c.player.setDeltaMovement(0, 0.1, 0);
        c.tick();
        assertTrue(c.player.getDeltaMovement().y < 0, "walking, a fruit user sinks again");
    }
}
