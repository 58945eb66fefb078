package net.cynelix.haki;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.cynelix.entity.PowerDummy;

/**
 * <h2>Knocked out, rather than killed.</h2>
 *
 * <p>A knocked-out player lies flat, cannot move, jump, attack or interact, and his
 * inventory can be looted by others until he wakes.
 */
public final class Unconscious {

    private static final ResourceLocation NO_MOVE =
            ResourceLocation.fromNamespaceAndPath("onepiece", "unconscious_move");
    private static final ResourceLocation NO_JUMP =
            ResourceLocation.fromNamespaceAndPath("onepiece", "unconscious_jump");

    private Unconscious() {}

    static void register() {
        NeoForge.EVENT_BUS.addListener(Unconscious::onAttack);
        NeoForge.EVENT_BUS.addListener(Unconscious::onInteractEntity);

        // A downed player cannot use items or touch blocks.
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.RightClickBlock e)
                -> blockIfOut(e.getEntity(), e));
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.RightClickItem e)
                -> blockIfOut(e.getEntity(), e));
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.LeftClickBlock e)
                -> blockIfOut(e.getEntity(), e));
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.EntityInteractSpecific e)
                -> blockIfOut(e.getEntity(), e));
        NeoForge.EVENT_BUS.addListener((BlockEvent.BreakEvent e)
                -> blockIfOut(e.getPlayer(), e));
        NeoForge.EVENT_BUS.addListener((LivingEntityUseItemEvent.Start e)
                -> blockIfOut(e.getEntity(), e));
    }

    /**
     * <h2>Knockout time in ticks, scaled by how badly the loser lost.</h2>
     *
     * <p>Three seconds, plus four seconds per point of power ratio past
     * {@link PowerLevel#KNOCKOUT_RATIO}, fifteen seconds at most.
     */
    public static int duration(float ratio) {
        // For example, a ratio of 3 gives 60 + 80 = 140 ticks. Any ratio at or below 2 gives 60
        // ticks, and a ratio of 5 or more gives 300.
        return 60 + (int) Math.min(240, Math.max(0, ratio - PowerLevel.KNOCKOUT_RATIO) * 80);
    }

    /** Is this player or dummy knocked out? */
    public static boolean isOut(LivingEntity entity) {
        if (entity instanceof Player player) return HakiServer.get(player).unconscious() > 0;
        if (entity instanceof PowerDummy dummy) return dummy.isUnconscious();
        return false;
    }

    /**
     * Knocks a player or dummy out for at least {@code ticks}. Other entities are left alone.
     */
    public static void knockOut(LivingEntity target, int ticks) {
        if (target instanceof PowerDummy dummy) {
            dummy.knockOut(ticks);
            return;
        }
        if (!(target instanceof ServerPlayer player)) return;
        HakiData data = HakiServer.get(player);
        // Read before the update, so only a fresh knockout triggers the effects below.
        boolean already = data.unconscious() > 0;
        // Keeps the longer remaining time, so a shorter knockout never cuts an existing one short.
        data.setUnconscious(Math.max(data.unconscious(), ticks));
        // A fresh knockout drops every active haki.
        if (!already) {
            data.setActive(HakiType.OBSERVATION, false);
            data.setActive(HakiType.ARMAMENT, false);
            // Conqueror is stopped through HakiServer instead of being flagged off like the other
            // two.
            if (data.isActive(HakiType.CONQUEROR)) HakiServer.stopConqueror(player, data);
            player.displayClientMessage(Component.translatable("haki.onepiece.knocked_out"), true);
            player.level().playSound(null, player.blockPosition(),
                    SoundEvents.PLAYER_HURT, SoundSource.PLAYERS, 1.0f, 0.6f);
            // Applied at once, so the player is held from the first moment rather than from the
            // next tick.
            applyBody(player);
        }
        // Synced even when a knockout is only extended.
        HakiServer.sync(player);
    }

    public static void wake(ServerPlayer player) {
        HakiData data = HakiServer.get(player);
        // Works whether or not the player is down.
        data.setUnconscious(0);
        releaseBody(player);
        HakiServer.sync(player);
    }

    /** Called each tick: keeps a downed player down, and times him back up. */
    static void tick(ServerPlayer player, HakiData data) {
        if (data.unconscious() <= 0) return;

        // Decrements first. The tick that reaches 0 releases the body and syncs, and the ticks
        // before it do not sync.
        data.setUnconscious(data.unconscious() - 1);
        if (data.unconscious() > 0) {
            // Reapplied on every tick while down, so the pose and the modifiers hold for the whole
            // knockout.
            applyBody(player);
            return;
        }
        releaseBody(player);
        HakiServer.sync(player);
    }

    /** Flat on the floor and unable to move: no movement, no jumping. */
    private static void applyBody(ServerPlayer player) {
        // The swimming pose is what lays the player flat.
        player.setForcedPose(Pose.SWIMMING);
        var speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        // ADD_MULTIPLIED_TOTAL with -1 multiplies the total by 0. Transient modifiers are not
        // saved, and addOrUpdate keeps repeated calls from stacking.
        if (speed != null) speed.addOrUpdateTransientModifier(new AttributeModifier(
                NO_MOVE, -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        var jump = player.getAttribute(Attributes.JUMP_STRENGTH);
        if (jump != null) jump.addOrUpdateTransientModifier(new AttributeModifier(
                NO_JUMP, -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    /** Only un-forces the pose this system sets. */
    static void releaseBody(ServerPlayer player) {
        // A pose forced to anything other than swimming is left in place.
        if (player.getForcedPose() == Pose.SWIMMING) {
            player.setForcedPose(null);
        }
        var speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) speed.removeModifier(NO_MOVE);
        var jump = player.getAttribute(Attributes.JUMP_STRENGTH);
        if (jump != null) jump.removeModifier(NO_JUMP);
    }

    /** Generic guard: cancels the event when the player is knocked out. */
    private static void blockIfOut(LivingEntity player, ICancellableEvent event) {
        // Null players are let through.
        if (player != null && isOut(player)) event.setCanceled(true);
    }

    /** Downed players land no blows. */
    private static void onAttack(AttackEntityEvent event) {
        blockIfOut(event.getEntity(), event);
    }

    private static void onInteractEntity(PlayerInteractEvent.EntityInteract event) {
        if (isOut(event.getEntity())) {
            event.setCanceled(true);
            return;
        }

        // Only a player can loot a downed player. Right-clicking one opens the loot screen.
        if (event.getTarget() instanceof ServerPlayer target && isOut(target)
                && event.getEntity() instanceof ServerPlayer looter) {
            openLoot(looter, target);
            // Success plus cancelling stops the normal entity interaction from running as well.
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }

    /**
     * <h2>The loot.</h2>
     *
     * <p>Opens a chest screen onto the downed player's <em>actual inventory</em>, so items
     * move in and out for real.
     */
    public static void openLoot(ServerPlayer looter, ServerPlayer target) {
        // Four rows show the first 36 slots of the player's inventory container.
        open(looter, target, target.getInventory(), 4, target.getDisplayName());
    }

    /** The same thing for a dummy's pockets. */
    public static void openLoot(ServerPlayer looter, PowerDummy dummy) {
        // The pockets container must hold at least the 27 slots a three-row chest shows.
        open(looter, dummy, dummy.pockets(), 3, Component.literal("Test Dummy"));
    }

    private static void open(ServerPlayer looter, LivingEntity target, Container container,
                             int rows, Component name) {
        // Every row count other than 4 gets the 9x3 type, so rows and type must be kept in step.
        var type = rows == 4 ? MenuType.GENERIC_9x4 : MenuType.GENERIC_9x3;
        looter.openMenu(new SimpleMenuProvider((id, inv, p) ->
                new ChestMenu(type, id, inv, container, rows) {
                    // 36 is 6 blocks, squared.
                    @Override
                    public boolean stillValid(Player player) {
                        // Closes once the target wakes, dies, or the looter walks off.
                        return target.isAlive() && isOut(target)
                                && player.distanceToSqr(target) < 36.0;
                    }
                }, Component.translatable("container.onepiece.loot", name)));
    }
}
