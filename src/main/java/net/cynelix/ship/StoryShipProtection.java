/*
 * Cancels breaking, tool modification, placing, piston moves and bucket use, and strips blocks
 * from explosions, wherever MissLoveDuck reports a position. Breaking, tool use and explosions
 * test MissLoveDuck.protects, while placing, pistons and buckets test MissLoveDuck.within.
 * register hooks six listeners onto the NeoForge game bus. Each handler first requires a
 * ServerLevel, so client-side events pass through untouched. Refusals caused by a player show a
 * red action-bar message through refuse.
 */
package net.cynelix.ship;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.PistonEvent;
import net.cynelix.worldgen.MissLoveDuck;

/**
 * Keeps the protected ships intact. These guards act server-side.
 */
public final class StoryShipProtection {
    private StoryShipProtection() {
    }

    /**
     * Each call adds another copy of every listener, so it belongs in one-time setup.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(StoryShipProtection::onBreak);
        NeoForge.EVENT_BUS.addListener(StoryShipProtection::onPlace);
        NeoForge.EVENT_BUS.addListener(StoryShipProtection::onExplode);
        NeoForge.EVENT_BUS.addListener(StoryShipProtection::onPiston);
        NeoForge.EVENT_BUS.addListener(StoryShipProtection::onBucket);
        NeoForge.EVENT_BUS.addListener(StoryShipProtection::onTool);
    }

    /**
     * The player can be null for break or tool events, and then nothing is shown; the true flag
     * sends the text to the action bar instead of chat.
     */
    private static void refuse(Player player) {
        if (player != null) {
            player.displayClientMessage(Component.translatable("ship.onepiece.not_crew")
                    .withStyle(ChatFormatting.RED), true);
        }
    }

    private static void onBreak(BlockEvent.BreakEvent event) {
        if (event.getLevel() instanceof ServerLevel level
                && MissLoveDuck.protects(level, event.getPos())) {
            event.setCanceled(true);
            refuse(event.getPlayer());
        }
    }

    private static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getLevel() instanceof ServerLevel level
                && MissLoveDuck.within(level, event.getPos())) {
            event.setCanceled(true);
            // Placement by non-player entities is still cancelled, just without a message.
            if (event.getEntity() instanceof Player p) {
                refuse(p);
            }
        }
    }

    private static void onExplode(ExplosionEvent.Detonate event) {
        if (event.getLevel() instanceof ServerLevel level) {
            // Removing positions from the affected list lets the explosion go ahead for everything
            // else while sparing only the positions that protects accepts.
            event.getAffectedBlocks().removeIf(pos -> MissLoveDuck.protects(level, pos));
        }
    }

    private static void onPiston(PistonEvent.Pre event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        BlockPos at = event.getPos();
        // Cancels when either the piston's own position or the block 12 steps along its direction
        // is within; the positions in between are not tested. Example: a piston at x=0 facing east
        // checks x=0 and x=12.
        if (MissLoveDuck.within(level, at)
                || MissLoveDuck.within(level, at.relative(event.getDirection(), 12))) {
            event.setCanceled(true);
        }
    }

    private static void onBucket(PlayerInteractEvent.RightClickBlock event) {
        // Only BucketItem stacks are blocked; other right-click interactions in the area go
        // through.
        if (event.getLevel() instanceof ServerLevel level
                && event.getItemStack().getItem() instanceof BucketItem
                && MissLoveDuck.within(level, event.getPos())) {
            event.setCanceled(true);
            refuse(event.getEntity());
        }
    }

    private static void onTool(BlockEvent.BlockToolModificationEvent event) {
        if (event.getLevel() instanceof ServerLevel level
                && MissLoveDuck.protects(level, event.getPos())) {
            event.setCanceled(true);
            refuse(event.getPlayer());
        }
    }

    /** True when a position is under a protected ship's shield. */
    public static boolean shielded(ServerLevel level, BlockPos pos) {
        // Gives other code the same test that the break, tool and explosion guards use.
        return MissLoveDuck.protects(level, pos);
    }
}
