/*
 * Handles the revive fruit on the server: death, the ghost phase, recovering the body, the
 * skeleton stage, leaving the body and the fighting abilities. A covered death is cancelled and
 * leaves a BodyEntity behind. The player becomes a ghost at their respawn point until tickBody
 * finds them beside the body, or bodyLost reports it destroyed; both paths end in revive, which
 * stores the decay stage. Per-player state lives in FruitData from FruitServer, while the static
 * GUARDS map carries the Soul Parade guard from soulParade to onDamage. Abilities enter through
 * use, share the slash and chill helpers, and run their later stages through RumbleServer.later.
 * register must run once for any of the listeners to fire.
 */
package net.cynelix.fruit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RespawnAnchorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.cynelix.entity.BodyEntity;
import net.cynelix.fx.ModParticles;

/** Server logic for Revive-Revive no Mi: ghost on death, body recovery, skeleton, soul-walk, and abilities. */
public final class ReviveServer {
    private ReviveServer() {}

    /**
     * Fixed ids let lightBody add or update the same modifier on each call without stacking it,
     * and remove it again by id.
     */
    private static final ResourceLocation LIGHT_JUMP = ResourceLocation.fromNamespaceAndPath("onepiece", "light_body_jump");
    private static final ResourceLocation LIGHT_FALL = ResourceLocation.fromNamespaceAndPath("onepiece", "light_body_fall");
    /**
     * Radius in blocks around the stored body position that soulTick allows during soul-walk;
     * soulTick compares squared distances against SOUL_RANGE squared (4096).
     */
    private static final double SOUL_RANGE = 64.0;
    /** player UUID -> tick the Soul Parade guard is active until. */
    private static final Map<UUID, Integer> GUARDS = new HashMap<>();

    /**
     * Subscribes every listener below to the NeoForge event bus. Calling it twice would register
     * each handler twice.
     */
    static void register() {
        NeoForge.EVENT_BUS.addListener(ReviveServer::onDeath);
        // HIGH priority lets onDamage cancel ghost, skeleton and guarded hits before
        // normal-priority listeners see the event.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, ReviveServer::onDamage);
        NeoForge.EVENT_BUS.addListener(ReviveServer::onDrink);

        // Ghosts can't be targeted by mobs, can't pick up items and can't interact
        NeoForge.EVENT_BUS.addListener((LivingChangeTargetEvent e) -> {
            // A mob whose next target would be a ghost keeps its old target, because the change is
            // cancelled.
            if (ghost(e.getNewAboutToBeSetTarget())) e.setCanceled(true);
        });
        NeoForge.EVENT_BUS.addListener((ItemEntityPickupEvent.Pre e) -> {
            if (ghost(e.getPlayer())) e.setCanPickup(TriState.FALSE);
        });
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.EntityInteractSpecific e) -> block(e.getEntity(), e));
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.RightClickItem e) -> block(e.getEntity(), e));
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.RightClickBlock e) -> block(e.getEntity(), e));
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.EntityInteract e) -> block(e.getEntity(), e));
        // Hits on a BodyEntity are left through, so a ghost can still strike a body. Every other
        // attack by a ghost is cancelled.
        NeoForge.EVENT_BUS.addListener((AttackEntityEvent e) -> {
            if (!(e.getTarget() instanceof BodyEntity)) block(e.getEntity(), e);
        });
        NeoForge.EVENT_BUS.addListener((BlockEvent.BreakEvent e) -> block(e.getPlayer(), e));
        NeoForge.EVENT_BUS.addListener((BlockEvent.EntityPlaceEvent e) -> block(e.getEntity(), e));
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.LeftClickBlock e) -> block(e.getEntity(), e));
    }

    /**
     * True only for a Player whose FruitData reports the ghost state. Null and non-player entities
     * fail the instanceof check and return false.
     */
    private static boolean ghost(Entity entity) {
        return entity instanceof Player p && FruitServer.get(p).ghost();
    }

    /**
     * Shared cancel helper for the interaction and block listeners. Events from non-ghosts pass
     * through unchanged.
     */
    private static void block(Entity entity, ICancellableEvent event) {
        if (ghost(entity)) event.setCanceled(true);
    }

    /** Skeleton phase = revived and decayed to bones. */
    static boolean skeleton(FruitData data) {
        // Needs both a revive and decay of at least 3. Decay 3 comes from bodyLost, or from
        // findBody when the body had reached 3.
        return data.revived() && data.decay() >= 3;
    }

    /**
     * Appearance id:
     * 0 = Human/Fresh, 1-2 = Decayed, 3 = Skeleton, 4 = Ghost/Spirit
     */
    public static int look(FruitData data) {
        // Ghost wins over every other state. A revived player reports their decay stage, so 0 to
        // 3, and anyone else reports 0.
        if (data.ghost()) return 4; // Spirit
        return data.revived() ? data.decay() : 0;
    }

    /** Broadcast appearance to all trackers (including self). */
    static void sendLook(ServerPlayer player, FruitData data) {
        // Recomputes the look id from current data, so call it after any change to the ghost,
        // revive or decay state.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new FruitNetwork.Look(player.getId(), look(data)));
    }

    /** True if the main hand holds a sword. */
    public static boolean holdingSword(Player player) {
        ItemStack stack = player.getMainHandItem();
        // The tag check also covers modded swords that do not extend SwordItem.
        return stack.getItem() instanceof SwordItem || stack.is(ItemTags.SWORDS);
    }

    /** Sprinting skeletons can run across the surface of water. */
    public static boolean onWater(Player player) {
        // Samples the block 0.2 below the feet, so the player must stand on the water surface
        // rather than in it. A sprinting, unmounted skeleton qualifies; being fully under water
        // does not.
        return player.isSprinting() && !player.isPassenger() && skeleton(FruitServer.get(player))
                && player.level().getFluidState(
                        BlockPos.containing(player.getX(), player.getY() - 0.2, player.getZ())).is(FluidTags.WATER)
                && !player.isUnderWater();
    }

    // ===== Passive =====

    private static void onDeath(LivingDeathEvent event) {
        // Only the first covered death turns into a ghost, because a non-zero reviveState skips
        // the rest. Deaths from sources tagged as bypassing invulnerability go through as normal
        // deaths.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        FruitData data = FruitServer.get(player);
        if (!data.has(DevilFruit.REVIVE_REVIVE) || data.reviveState() != 0) return;
        if (event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return; // /kill etc is final

        // Cancelling the event stops the death. Health, fire, effects and fall distance are then
        // reset by hand, since no respawn happens.
        event.setCanceled(true);
        ServerLevel level = player.serverLevel();

        // Mode 0 and a starting decay of 0. The body's UUID is stored in FruitData next, so
        // tickBody and findBody only accept this one body.
        BodyEntity body = BodyEntity.create(player, 0, 0);
        level.addFreshEntity(body);

        // Soul leaves the body.
        particles(level, ParticleTypes.SOUL, player.position().add(0, 1, 0), 30, 0.5);
        // Played at the death spot, before toSpawn moves the player. The second soul sound below
        // uses the new position after the teleport.
        level.playSound(null, player.blockPosition(), SoundEvents.SOUL_ESCAPE.value(),
                SoundSource.PLAYERS, 1.5f, 0.8f);

        player.setHealth(player.getMaxHealth());
        player.clearFire();
        player.removeAllEffects();
        // Cleared so the teleport to spawn does not carry over fall damage built up before death.
        player.fallDistance = 0;
        data.setRevive(1, 0, body.getUUID());
        toSpawn(player);
        ghostEffects(player);

        player.sendSystemMessage(Component.translatable("fruit.onepiece.revive.ghost"));
        player.serverLevel().playSound(null, player.blockPosition(),
                SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS, 1f, 0.6f);
        FruitServer.sync(player);
    }

    /** Move the player to their bed / respawn anchor / spawn, vanilla-style. */
    private static void toSpawn(ServerPlayer player) {
        // Picks a spot the way a vanilla respawn would. A bed gives a free stand-up spot next to
        // it, a respawn anchor its own stand-up search, and a forced respawn the bottom centre of
        // the saved position.
        MinecraftServer server = player.getServer();
        ServerLevel spawnLevel = server.getLevel(player.getRespawnDimension());
        BlockPos pos = player.getRespawnPosition();
        if (spawnLevel != null && pos != null) {
            BlockState state = spawnLevel.getBlockState(pos);
            Optional<Vec3> at = Optional.empty();
            if (state.getBlock() instanceof BedBlock) {
                at = BedBlock.findStandUpPosition(EntityType.PLAYER, spawnLevel, pos,
                        state.getValue(BedBlock.FACING), player.getRespawnAngle());
            } else if (state.getBlock() instanceof RespawnAnchorBlock) {
                at = RespawnAnchorBlock.findStandUpPosition(EntityType.PLAYER, spawnLevel, pos);
            } else if (player.isRespawnForced()) {
                at = Optional.of(Vec3.atBottomCenterOf(pos));
            }
            // An obstructed bed or anchor, or a spawn block that is gone, leaves at empty. The
            // player then falls through to world spawn instead.
            if (at.isPresent()) {
                Vec3 place = at.get();
                player.teleportTo(spawnLevel, place.x, place.y, place.z, player.getRespawnAngle(), 0);
                return;
            }
        }
        ServerLevel overworld = server.overworld();
        BlockPos world = overworld.getSharedSpawnPos();
        // Uses the top of the motion-blocking heightmap without leaves at world spawn. The 0.5
        // offsets centre the player on the block.
        int y = overworld.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, world.getX(), world.getZ());
        player.teleportTo(overworld, world.getX() + 0.5, y, world.getZ() + 0.5, player.getYRot(), 0);
    }

    private static void ghostEffects(ServerPlayer player) {
        // Re-applies an infinite, ambient, particle-free invisibility whenever none is present or
        // less than 100 ticks remain. tick calls this every ghost tick so other code cannot strip
        // the invisibility for long.
        if (!player.hasEffect(MobEffects.INVISIBILITY)
                || player.getEffect(MobEffects.INVISIBILITY).getDuration() < 100) {
            player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, -1, 0, true, false, false));
        }
    }

    /** Player reached their own body: move into it and revive. */
    public static void findBody(ServerPlayer player, BodyEntity body) {
        FruitData data = FruitServer.get(player);
        // Needs the ghost state, the exact body recorded at death, and mode 0; a projection body
        // from leaveBody does not revive anyone.
        if (!data.ghost() || !body.getUUID().equals(data.body()) || body.mode() != 0) return;
        // Read before discard, because the body's decay becomes the player's decay stage in
        // revive.
        int decay = body.decay();
        if (player.level() != body.level()) return;
        player.teleportTo(body.getX(), body.getY(), body.getZ());
        body.discard();
        revive(player, data, decay);
    }

    private static void revive(ServerPlayer player, FruitData data, int decay) {
        // State 2 with the carried decay and no body UUID. From now on tickBody discards any
        // leftover body that still points at this player.
        data.setRevive(2, decay, null);
        player.removeEffect(MobEffects.INVISIBILITY);
        player.setHealth(player.getMaxHealth());

        ServerLevel level = player.serverLevel();
        particles(level, ParticleTypes.SOUL_FIRE_FLAME, player.position().add(0, 1, 0), 40, 0.4);
        particles(level, ParticleTypes.SOUL, player.position().add(0, 1, 0), 20, 0.6);
        level.playSound(null, player.blockPosition(), SoundEvents.SOUL_ESCAPE.value(),
                SoundSource.PLAYERS, 1.5f, 1.4f);
        level.playSound(null, player.blockPosition(), SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 0.6f, 0.8f);
        // The message key depends on the stage, so decay 2 selects the key ending in back.2.
        player.sendSystemMessage(Component.translatable("fruit.onepiece.revive.back." + decay));
        player.sendSystemMessage(Component.translatable("fruit.onepiece.revive.unlocked"));
        FruitServer.sync(player);
    }

    // ===== Body lifecycle =====

    public static void tickBody(BodyEntity body) {
        // Runs from the body's own tick. The owner is looked up among online players, so a
        // logged-off owner reads as null.
        UUID owner = body.owner();
        ServerPlayer player = owner == null || body.getServer() == null
                ? null : body.getServer().getPlayerList().getPlayer(owner);

        // A projection lives only while its owner is online and soul-walking; soulMode below 0
        // means soul-walk has ended.
        if (body.mode() == 1) { // projection
            if (player == null || FruitServer.get(player).soulMode() < 0) body.discard();
            return;
        }
        // A normal body of an offline owner is kept, so it is still there when they log back in.
        if (player == null) return; // owner offline: leave it
        FruitData data = FruitServer.get(player);
        if (!data.ghost() || !body.getUUID().equals(data.body())) {
            body.discard(); // ghost state already gone
            return;
        }
        // Revives the ghost once it stands within about 1.41 blocks of the body in the same level,
        // because the squared distance must be below 2.0.
        if (player.level() != body.level() || player.distanceToSqr(body) >= 2.0) return;
        findBody(player, body);
    }

    /**
     * Called when a body is destroyed. Only the owner's current body while they are still a ghost
     * counts, so stale or projection bodies change nothing.
     */
    public static void bodyLost(BodyEntity body) {
        UUID owner = body.owner();
        if (owner == null || body.getServer() == null) return;
        ServerPlayer player = body.getServer().getPlayerList().getPlayer(owner);
        if (player == null) return;
        FruitData data = FruitServer.get(player);
        if (!data.ghost() || !body.getUUID().equals(data.body())) return;
        // Body destroyed: revive straight into the skeleton stage.
        revive(player, data, 3);
    }

    /** Ghost, skeleton and soul-walk upkeep. */
    static void tick(ServerPlayer player, FruitData data) {
        // Ghosts stay invisible and never burn.
        if (data.ghost()) {
            // Runs every tick, so invisibility and the fire reset are re-applied at once. The soul
            // particle only shows every 40 ticks.
            ghostEffects(player);
            player.setRemainingFireTicks(0);
            if (player.tickCount % 40 == 0) {
                particles(player.serverLevel(), ParticleTypes.SOUL, player.position().add(0, 1.2, 0), 1, 0.3);
            }
        }

        boolean bones = skeleton(data);
        // The attribute modifiers are refreshed once a second, so going into or out of the
        // skeleton stage takes effect within 20 ticks.
        if (player.tickCount % 20 == 0) lightBody(player, bones);

        if (bones) {
            player.getFoodData().setFoodLevel(20); // skeletons never go hungry
            player.setAirSupply(player.getMaxAirSupply());
            // Zeroing the server's floating counter each tick while the skeleton runs on water
            // keeps the movement check from counting that time as flying.
            if (onWater(player)) player.connection.aboveGroundTickCount = 0;
        }
        // soulMode is the saved game mode id during soul-walk and negative otherwise.
        if (data.soulMode() >= 0) soulTick(player, data);
    }

    /**
     * Adds 0.12 jump strength and 4 blocks of safe fall distance while on is true, and removes
     * both otherwise. Transient modifiers are not saved, so tick rebuilds them after a relog.
     */
    private static void lightBody(ServerPlayer player, boolean on) {
        AttributeInstance jump = player.getAttribute(Attributes.JUMP_STRENGTH);
        AttributeInstance fall = player.getAttribute(Attributes.SAFE_FALL_DISTANCE);
        if (jump != null) {
            if (on) jump.addOrUpdateTransientModifier(new AttributeModifier(LIGHT_JUMP, 0.12, AttributeModifier.Operation.ADD_VALUE));
            else jump.removeModifier(LIGHT_JUMP);
        }
        if (fall != null) {
            if (on) fall.addOrUpdateTransientModifier(new AttributeModifier(LIGHT_FALL, 4.0, AttributeModifier.Operation.ADD_VALUE));
            else fall.removeModifier(LIGHT_FALL);
        }
    }

    private static void onDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        FruitData data = FruitServer.get(player);
        DamageSource src = event.getSource();
        // Ghosts take no damage except from sources tagged as bypassing invulnerability, which the
        // death handler also lets kill them.
        if (data.ghost() && !src.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            event.setCanceled(true);
            return;
        }
        // Skeletons ignore lightning, drowning and starvation damage, on top of the full air and
        // food that tick keeps up.
        if (skeleton(data) && (src.is(DamageTypeTags.IS_LIGHTNING)
                || src.is(DamageTypes.LIGHTNING_BOLT)
                || src.is(DamageTypes.DROWN) || src.is(DamageTypes.STARVE))) {
            event.setCanceled(true);
            return;
        }
        Integer until = GUARDS.get(player.getUUID());
        // The guard is active up to and including the stored tick of the player's own tickCount. One
        // more than 40 ticks ahead was left by an earlier body (before a respawn or relog).
        if (until == null || player.tickCount > until || until - player.tickCount > 40) return;
        // Only living attackers other than the player can trip the guard; environmental damage is
        // never blocked here.
        if (!(src.getEntity() instanceof LivingEntity attacker) || attacker == player) return;
        // Soul Parade guard: a blow from the front is blocked and the attacker chilled.
        Vec3 toThem = attacker.position().subtract(player.position()).multiply(1, 0, 1);
        Vec3 look = player.getLookAngle().multiply(1, 0, 1);
        // Both vectors are flattened to the horizontal plane. A dot product above 0.2 means the
        // attacker stands within about 78 degrees of where the player faces. Near-zero vectors,
        // such as an attacker straight above, are not guarded.
        if (toThem.lengthSqr() <= 1.0e-4 || look.lengthSqr() <= 1.0e-4
                || toThem.normalize().dot(look.normalize()) <= 0.2) return;
        event.setCanceled(true);
        int level = data.level(DevilFruit.REVIVE_REVIVE);
        // Direct entity equal to the attacker means a melee hit, so only melee gets the
        // counter-slash. Projectiles are blocked and chilled but not struck back. At level 5 the
        // counter deals 3.5.
        if (src.getDirectEntity() == attacker) // melee: counter-slash
            slash(player, data, attacker, 2 + 0.3f * level, 0.6);
        chill(player, attacker, 120);
        sound(player, player.position(), SoundEvents.SHIELD_BLOCK, 1f, 0.8f);
        sound(player, player.position(), SoundEvents.GLASS_BREAK, 0.6f, 1.6f);
    }

    /** Skeletons heal and regenerate from drinking milk. */
    private static void onDrink(LivingEntityUseItemEvent.Finish event) {
        // Applies only to a skeleton finishing a milk bucket. Other players get vanilla milk
        // unchanged.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !event.getItem().is(Items.MILK_BUCKET)
                || !skeleton(FruitServer.get(player))) return;
        player.heal(8);
        // The bucket's own effect clearing has already run by the time this event fires. The
        // regeneration is queued for one tick later so it is not also wiped.
        net.cynelix.fruit.RumbleServer.later(player, 1, p ->
                p.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 1)));
        player.displayClientMessage(Component.translatable("fruit.onepiece.revive.milk"), true);
    }

    // ===== Soul-walk =====

    /** Leave the body behind in spirit form. {@code data.revived()} must be true. */
    static boolean leaveBody(ServerPlayer player, FruitData data) {
        // Refuses if the player was never revived or is already soul-walking; false tells the
        // caller nothing happened.
        if (!data.revived() || data.soulMode() >= 0) return false;

        // Mode 1 marks a projection; it takes the player's current look id so it looks like them.
        BodyEntity proj = BodyEntity.create(player, 1, look(data));
        player.serverLevel().addFreshEntity(proj);
        // Saves the game mode id, position and dimension name so returnToBody can restore them.
        // soulMode at or above 0 is what marks soul-walk as active.
        data.setSoul(player.gameMode.getGameModeForPlayer().getId(), player.getX(),
                player.getY(), player.getZ(), player.level().dimension().location().toString());
        player.setGameMode(GameType.SPECTATOR);
        particles(player.serverLevel(), ParticleTypes.SOUL_FIRE_FLAME, player.getEyePosition(), 20, 0.3);
        FruitServer.sync(player);
        return true;
    }

    /** End soul-walk: snap back to the body. */
    public static void returnToBody(ServerPlayer player) {
        FruitData data = FruitServer.get(player);
        if (data.soulMode() < 0) return;
        // Holds x, y and z as saved by leaveBody.
        double[] at = data.soulBody();
        // An empty dimension string falls back to the overworld. A dimension that is not loaded
        // falls back to the player's current level.
        ServerLevel level = player.getServer().getLevel(ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.parse(data.soulDim().isEmpty() ? "minecraft:overworld" : data.soulDim())));
        if (level == null) level = player.serverLevel();

        // Remove the left-behind body.
        for (BodyEntity b : level.getEntitiesOfClass(BodyEntity.class,
                new AABB(at[0], at[1], at[2], at[0], at[1], at[2]).inflate(4),
                b -> b.mode() == 1 && player.getUUID().equals(b.owner())))
            b.discard();

        GameType mode = GameType.byId(data.soulMode());
        // Cleared before the teleport, so from here on soulMode reads -1. tickBody discards any
        // remaining projection, and tick stops running soulTick.
        data.setSoul(-1, 0, 0, 0, "");
        // Spectator mode may have attached the camera to another entity. It is reset so the
        // teleport moves the player's own view.
        if (player.getCamera() != player) player.setCamera(player);
        player.teleportTo(level, at[0], at[1], at[2], player.getYRot(), player.getXRot());
        // A saved spectator mode would leave the player stuck as a spectator, so it becomes
        // survival. Any other saved mode is restored as it was.
        player.setGameMode(mode == GameType.SPECTATOR ? GameType.SURVIVAL : mode);
        particles(level, ParticleTypes.SOUL_FIRE_FLAME, new Vec3(at[0], at[1] + 1.5, at[2]), 15, 0.3);
    }

    /** The projection took a hit: snap back and feel it. */
    public static void projectionBodyHit(BodyEntity body, net.minecraft.world.damagesource.DamageSource src,
                                         float amount) {
        UUID owner = body.owner();
        var player = owner == null || body.getServer() == null
                ? null : body.getServer().getPlayerList().getPlayer(owner);
        // An orphan projection with no online owner just disappears.
        if (player == null) { body.discard(); return; }
        // Ends the active form first, then passes the same damage source and amount to the player.
        FruitServer.endForm(player);
        player.hurt(src, amount);
    }

    private static void soulTick(ServerPlayer player, FruitData data) {
        // Stops spectators from locking their view onto other entities while soul-walking.
        if (player.getCamera() != player) player.setCamera(player);
        double[] o = data.soulBody();
        // Leaving the saved dimension, or going over 64 blocks from the body, ends soul-walk. The
        // dimension check compares the same string form that leaveBody stored.
        boolean away = !player.level().dimension().location().toString().equals(data.soulDim())
                || player.distanceToSqr(o[0], o[1], o[2]) > SOUL_RANGE * SOUL_RANGE;
        if (away) {
            player.displayClientMessage(Component.translatable("fruit.onepiece.revive.too_far"), true);
            FruitServer.endForm(player);
            return;
        }
        if (player.tickCount % 2 == 0) {
            particles(player.serverLevel(), ParticleTypes.SOUL_FIRE_FLAME, player.getEyePosition(), 2, 0.15);
        }
    }

    // ===== Dispatch =====

    static void use(ServerPlayer player, FruitData data, Ability ability, int level) {
        // Abilities not listed here do nothing in this class.
        switch (ability) {
            case FUBUKI_GIRI -> fubukiGiri(player, data, level);
            case COLD_SOUL -> coldSoul(player, data, level);
            case SOUL_PARADE -> soulParade(player);
            case HITOYOGIRI -> hitoyogiri(player, data, level);
            case EISBAHN -> eisbahn(player, data, level);
            case ICE_WALL -> iceWall(player);
            case SWALLOW_BANDEROLE -> swallowBanderole(player, data, level);
            case YAHAZU_GIRI -> yahazuGiri(player, data, level);
            case ORCHESTRA -> orchestra(player, data, level);
            default -> { }
        }
    }

    // ===== Shared strike helpers =====

    /** Freezes and slows the target, with frost winds swirling around it. */
    private static void chill(ServerPlayer player, LivingEntity target, int ticks) {
        // Sets frozen ticks to at least the freeze threshold plus ticks, so the target is fully
        // frozen and stays so while the count runs down. Targets that cannot freeze still get the
        // slowness.
        if (target.canFreeze())
            target.setTicksFrozen(Math.max(target.getTicksFrozen(),
                    target.getTicksRequiredToFreeze() + ticks));
        // Amplifier 4 is Slowness V.
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, 4));
        Vec3 c = target.position().add(0, target.getBbHeight() / 2, 0);
        ServerLevel sl = player.serverLevel();
        double rad = target.getBbWidth() * 0.7 + 0.3;
        // Eight gusts 45 degrees apart around the target. The direction (-sin, cos) is tangent to
        // the circle so the particles swirl. The height offset i % 3 - 1 cycles -1, 0, 1 times 0.3
        // of the target's height.
        for (int i = 0; i < 8; i++) { // winds circling the target
            double a = i * Math.PI / 4;
            Vec3 at = c.add(Math.cos(a) * rad, (i % 3 - 1) * target.getBbHeight() * 0.3,
                    Math.sin(a) * rad);
            gust(sl, at, new Vec3(-Math.sin(a), 0.1, Math.cos(a)), 0.25);
        }
        wisp(sl, c, 18, target.getBbWidth() * 0.5);
    }

    /** Ability hit on a non-friendly target that grants mastery; returns whether it landed. */
    private static boolean slash(ServerPlayer player, FruitData data, LivingEntity target,
                                 float damage, double knockback) {
        // Returns false for self and for targets FruitServer counts as friendly. Mastery only
        // comes from hits that land.
        if (target == player || FruitServer.friendly(player, target)) return false;
        // Resetting invulnerableTime lets multi-hit abilities like Hitoyogiri land every cut, even
        // inside the target's hurt cooldown.
        target.invulnerableTime = 0;
        // The static flag marks this hurt call as an ability hit for the duration of the call. The
        // finally block clears it even if hurt throws, so later ordinary hits are not tagged.
        FruitServer.abilityHit = true;
        boolean hurt;
        try {
            hurt = target.hurt(player.damageSources().playerAttack(player), damage);
        } finally {
            FruitServer.abilityHit = false;
        }
        if (!hurt) return false;
        // The knockback direction runs from the target toward the player, which pushes the target
        // away from the player.
        if (knockback > 0)
            target.knockback(knockback, player.getX() - target.getX(), player.getZ() - target.getZ());
        // Each landed hit adds 3 mastery; a true result from addMastery triggers
        // FruitServer.levelUp.
        if (data.addMastery(DevilFruit.REVIVE_REVIVE, 3)) FruitServer.levelUp(player, DevilFruit.REVIVE_REVIVE, data);
        return true;
    }

    /** {@link #slash} plus the cold: the standard aftermath of this fruit for anything living. */
    private static void slashChill(ServerPlayer player, FruitData data, LivingEntity target,
                                   float damage, double knockback, int chill) {
        // Chill is applied only when the slash landed, so friendly or immune targets are not
        // frozen.
        if (slash(player, data, target, damage, knockback)) chill(player, target, chill);
    }

    private static List<LivingEntity> near(ServerPlayer player, AABB box) {
        // Skips the user, dead entities and spectators, including players soul-walking in
        // spectator mode.
        return player.level().getEntitiesOfClass(LivingEntity.class, box,
                e -> e != player && e.isAlive() && !e.isSpectator());
    }

    /** Sends the sturdy ground along a path to nearby players as a temporary frost floor. */
    private static void iceFloor(ServerPlayer player, Vec3 from, Vec3 to) {
        Level level = player.level();
        // Only the horizontal path is walked; height is interpolated from from.y to to.y along it.
        // For a path 8 long, d steps 0, 0.5, ..., 8, which gives 17 steps times 3 lanes, so 51
        // samples.
        Vec3 path = to.subtract(from).multiply(1, 0, 1);
        double len = path.length();
        Vec3 dir = len < 1.0e-3 ? Vec3.ZERO : path.scale(1 / len);
        Vec3 side = new Vec3(-dir.z, 0, dir.x);
        Map<BlockPos, BlockState> was = new HashMap<>();
        for (double d = 0; d <= len; d += 0.5) { // 3-wide strip along the run
            for (int w = -1; w <= 1; w++) {
                Vec3 at = from.add(dir.scale(d)).add(side.scale(w))
                        .add(0, (to.y - from.y) * (len < 1.0e-3 ? 0 : d / len), 0);
                // Starts half a block below the sample, then sinks up to 3 more blocks through
                // replaceable blocks such as air or grass to reach the ground.
                BlockPos p = BlockPos.containing(at.x, at.y - 0.5, at.z); // settle into the ground
                for (int i = 0; i < 3 && level.getBlockState(p).canBeReplaced(); i++) p = p.below();
                BlockState state = level.getBlockState(p);
                // Keeps only blocks with a sturdy top face and replaceable space above. The map
                // also drops duplicate positions hit by neighbouring samples.
                if (was.containsKey(p) || !state.isFaceSturdy(level, p, Direction.UP)
                        || !level.getBlockState(p.above()).canBeReplaced()) continue;
                was.put(p.immutable(), state);
            }
        }
        // No packet is sent when nothing qualified.
        if (was.isEmpty()) return;
        // Only a list of positions and 200 is sent to players within 96 blocks; no block is
        // changed on the server here.
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayersNear(player.serverLevel(), null,
                player.getX(), player.getY(), player.getZ(), 96,
                new FruitNetwork.FrostFloor(new java.util.ArrayList<>(was.keySet()), 200));
    }

    private static void wisp(ServerLevel level, Vec3 at, int count, double spread) {
        // With a non-zero count, the spread values are random offsets on each axis.
        level.sendParticles(ModParticles.FROST_WISP.get(), at.x, at.y, at.z, count,
                spread, spread, spread, 0.01);
    }

    private static void gust(ServerLevel level, Vec3 at, Vec3 dir, double speed) {
        // A count of 0 makes the particle packet treat the offset as a motion direction scaled by
        // speed, so gusts fly along dir.
        level.sendParticles(ModParticles.FROST_GUST.get(), at.x, at.y, at.z, 0,
                dir.x, dir.y, dir.z, speed);
    }

    private static void particles(ServerLevel level, ParticleOptions type, Vec3 at, int count, double spread) {
        level.sendParticles(type, at.x, at.y, at.z, count, spread, spread, spread, 0.02);
    }

    private static void sound(ServerPlayer player, Vec3 at, SoundEvent sound, float volume, float pitch) {
        player.level().playSound(null, BlockPos.containing(at), sound, SoundSource.PLAYERS, volume, pitch);
    }

    /** Sheathing sound. */
    private static void sheathe(ServerPlayer player) {
        sound(player, player.position(), SoundEvents.ARMOR_EQUIP_IRON.value(), 1f, 1.6f);
    }

    /** Turns still water around a point into frosted ice and puffs frost off sturdy ground. */
    private static void frost(ServerPlayer player, Vec3 at, int radius) {
        Level level = player.level();
        BlockPos centre = BlockPos.containing(at);
        // Scans a box 2 below to 1 above the centre, then keeps only positions within radius of
        // the centre. Radius 2 checks a 5 by 4 by 5 box.
        for (BlockPos p : BlockPos.betweenClosed(centre.offset(-radius, -2, -radius),
                centre.offset(radius, 1, radius))) {
            if (p.distSqr(centre) > radius * radius) continue;
            BlockState state = level.getBlockState(p);
            // Only water source blocks open to air above freeze; flowing water is left alone.
            if (state.is(Blocks.WATER) && state.getFluidState().isSource()
                    && level.getBlockState(p.above()).isAir()) {
                level.setBlockAndUpdate(p, Blocks.FROSTED_ICE.defaultBlockState());
                // The scheduled tick, 60 to 120 ticks away, starts the frosted ice's own aging, so
                // it melts back like frost-walker ice.
                level.scheduleTick(p.immutable(), Blocks.FROSTED_ICE,
                        Mth.nextInt(player.getRandom(), 60, 120));
            } else if (state.isFaceSturdy(level, p, Direction.UP)
                    && level.getBlockState(p.above()).isAir()
                    && player.getRandom().nextInt(3) == 0) {
                wisp(player.serverLevel(), Vec3.atCenterOf(p.above()).add(0, -0.4, 0), 2, 0.3);
            }
        }
    }

    // ===== Abilities =====

    /** Fubuki Giri: a dash, a draw, a line of carved ice. */
    private static void fubukiGiri(ServerPlayer player, FruitData data, int level) {
        Vec3 start = player.position();
        Vec3 look = player.getLookAngle().multiply(1, 0, 1);
        // Looking straight up or down leaves no horizontal look, so the direction is taken from
        // the yaw alone.
        look = look.lengthSqr() < 1.0e-4
                ? Vec3.directionFromRotation(0, player.getYRot()) : look.normalize();
        Vec3 last = start;
        // Probes every half block up to 8 blocks and stops at the first spot where the player's
        // box would collide. last is the furthest free spot and stays at start if even 0.5 is
        // blocked.
        for (double d = 0.5; d <= 8; d += 0.5) { // lands in the clear, not in rock
            Vec3 at = start.add(look.scale(d));
            if (!player.level().noCollision(player, player.getBoundingBox().move(at.subtract(start)))) break;
            last = at;
        }
        Set<LivingEntity> passed = new HashSet<>();
        Vec3 path = last.subtract(start);
        double len = path.length();
        for (LivingEntity e : near(player, new AABB(start, last).inflate(2))) {
            Vec3 rel = e.position().subtract(start);
            // Projects each entity onto the dash segment, clamped to its ends. Entities within 1.8
            // blocks of that nearest point are marked before the player moves.
            double along = len < 1.0e-3 ? 0 : Mth.clamp(rel.dot(path) / len, 0, len);
            if (e.position().distanceTo(start.add(len < 1.0e-3 ? Vec3.ZERO : path.scale(along / len))) <= 1.8)
                passed.add(e);
        }
        for (double d = 0; d <= len; d += 0.5) { // frost trail along the dash
            Vec3 at = start.add(look.scale(d)).add(0, 1, 0);
            gust(player.serverLevel(), at, look, 0.5);
            gust(player.serverLevel(), at.add(0, 0.6, 0), look, 0.35);
            wisp(player.serverLevel(), at, 3, 0.3);
        }
        // The frost floor and effects are sent before the teleport, while the player still stands
        // at start.
        iceFloor(player, start, last);
        net.cynelix.fruit.RumbleServer.bolt(player, 16, start.add(0, 1, 0), last.add(0, 1, 0), 10, 0.5f);
        player.teleportTo(last.x, last.y, last.z);
        sound(player, start, SoundEvents.PLAYER_ATTACK_SWEEP, 1f, 1.4f);

        Vec3 dashDir = look;
        Vec3 end = last;
        // The draw: the blade is sheathed, then the strike runs the whole dash line.
        net.cynelix.fruit.RumbleServer.later(player, 8, p -> {
            sheathe(p);
            net.cynelix.fruit.RumbleServer.bolt(p, 16,
                    start.add(0, 1, 0), end.add(0, 1, 0), 26, 1.2f);
            for (LivingEntity e : passed) {
                if (!e.isAlive()) continue;
                Vec3 c = e.position().add(0, e.getBbHeight() / 2, 0);
                net.cynelix.fruit.RumbleServer.bolt(p, 15, c, c.add(dashDir.scale(0.05)),
                        16, e.getBbHeight() * 0.7f + 0.6f);
            }
            sound(p, p.position(), SoundEvents.PLAYER_HURT_FREEZE, 1f, 1f);
            for (LivingEntity e : passed) if (e.isAlive())
                slashChill(p, data, e, 5 + 0.5f * level, 0.3, 100);
        });
    }

    /** Cold Soul: a soul-fire ray that chills what it crosses; the user arrives at its end. */
    private static void coldSoul(ServerPlayer player, FruitData data, int level) {
        Vec3 start = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // The ray is a fixed 12 blocks and ignores blocks. Targets count if their centre lies
        // within 1.5 blocks of it.
        Vec3 end = start.add(look.scale(12));
        for (double d = 0; d <= 12; d += 0.5)
            particles(player.serverLevel(), ParticleTypes.SOUL_FIRE_FLAME, start.add(look.scale(d)), 2, 0.15);
        net.cynelix.fruit.RumbleServer.bolt(player, 19, start, end, 14, 1f);

        for (LivingEntity e : near(player, new AABB(start, end).inflate(1.5))) {
            Vec3 c = e.position().add(0, e.getBbHeight() / 2, 0);
            double along = Mth.clamp(c.subtract(start).dot(look), 0, 12);
            if (c.distanceTo(start.add(look.scale(along))) <= 1.5)
                slashChill(player, data, e, 3 + 0.4f * level, 0, 160);
        }

        // The ray is the soul's path: you arrive where your reach ended.
        Vec3 to = end.subtract(0, player.getEyeHeight(), 0);
        player.teleportTo(to.x, to.y, to.z);
        sound(player, start, SoundEvents.SOUL_ESCAPE.value(), 1f, 1.2f);
        sound(player, end, SoundEvents.PLAYER_HURT_FREEZE, 1f, 0.8f);
    }

    /** Soul Parade: a short frontal guard (handled in onDamage). */
    private static void soulParade(ServerPlayer player) {
        // Guard lasts 40 ticks of the player's own tickCount; onDamage reads this entry.
        GUARDS.put(player.getUUID(), player.tickCount + 40);
        sound(player, player.position(), SoundEvents.ARMOR_EQUIP_IRON.value(), 1f, 0.7f);
        Vec3 front = player.getEyePosition().add(player.getLookAngle());
        net.cynelix.fruit.RumbleServer.bolt(player, 20,
                front.subtract(0, 0.3, 0), front.subtract(0, 0.3, 0).add(player.getLookAngle().scale(0.05)),
                40, 1.3f);
        for (int i = 0; i < 8; i++) { // ring of wind in front
            double a = i * Math.PI / 4;
            // Eight gusts on a 0.5 radius ring in the local x and y plane, each moving tangent to
            // the ring.
            gust(player.serverLevel(), front.add(Math.cos(a) * 0.5, Math.sin(a) * 0.5, 0),
                    new Vec3(-Math.sin(a), Math.cos(a), 0), 0.2);
        }
        wisp(player.serverLevel(), front, 16, 0.4);
    }

    /** Hitoyogiri: three quick cuts on the looked-at target, each one chilling it. */
    private static void hitoyogiri(ServerPlayer player, FruitData data, int level) {
        // Needs a living entity within 5 blocks along the look line; otherwise the player gets a
        // no-target message and nothing happens.
        EntityHitResult hit = FruitServer.lookEntity(player, 5, 0.6);
        if (hit == null || !(hit.getEntity() instanceof LivingEntity target)) {
            player.displayClientMessage(Component.translatable("fruit.onepiece.no_target"), true);
            return;
        }
        for (int i = 0; i < 3; i++) {
            int n = i;
            // Cuts land at delays of 1, 5 and 9 ticks. Their heights step down through 0.75, 0.55
            // and 0.35 of the target's height, and each cut deals 2 plus 0.3 per level.
            net.cynelix.fruit.RumbleServer.later(player, 1 + i * 4, p -> {
                // Each cut checks the target again, so a target that dies early skips the
                // remaining cuts.
                if (!target.isAlive()) return;
                Vec3 c = target.position().add(0, target.getBbHeight() * (0.75 - n * 0.2), 0);
                Vec3 facing = c.subtract(p.getEyePosition()).multiply(1, 0, 1);
                if (facing.lengthSqr() < 1.0e-4) facing = p.getLookAngle();
                net.cynelix.fruit.RumbleServer.bolt(p, 14, c, c.add(facing.normalize().scale(0.05)),
                        14, target.getBbWidth() * 0.8f + 0.9f);
                sound(p, c, SoundEvents.PLAYER_ATTACK_SWEEP, 0.8f, 1.5f + n * 0.1f);
                slashChill(p, data, target, 2 + 0.3f * level, 0.1, 60);
                // The last stroke is the finishing draw.
                if (n == 2) sheathe(p);
            });
        }
    }

    /** Eisbahn: frosts the ground around the user and chills and slows everything standing on it. */
    private static void eisbahn(ServerPlayer player, FruitData data, int level) {
        // At level 5 the radius is 7.5. frost gets the truncated 7, while the hit test below uses
        // the full 7.5.
        double radius = 6 + 0.3 * level;
        frost(player, player.position(), (int) radius);
        net.cynelix.fruit.RumbleServer.bolt(player, 17, player.position().add(0, 0.1, 0),
                player.position().add(0, 0.2, 0), 40, (float) radius);
        sound(player, player.position(), SoundEvents.PLAYER_ATTACK_SWEEP, 1f, 0.8f);
        sound(player, player.position(), SoundEvents.GLASS_BREAK, 1f, 0.6f);
        for (int i = 0; i < 40; i++) { // wind spreading out from the user
            double a = i * Math.PI / 20;
            Vec3 out = new Vec3(Math.cos(a), 0, Math.sin(a));
            gust(player.serverLevel(), player.position().add(out.scale(1)).add(0, 0.2, 0), out, 0.7);
            wisp(player.serverLevel(), player.position().add(out.scale(radius * 0.7)).add(0, 0.2, 0), 3, 0.4);
        }
        for (LivingEntity e : near(player, player.getBoundingBox().inflate(radius, 2, radius))) {
            // Only targets on the ground within the horizontal radius are hit; jumping or flying
            // entities escape.
            if (!e.onGround() || e.position().subtract(player.position()).horizontalDistance() > radius) continue;
            slashChill(player, data, e, 2 + 0.2f * level, 0, 140);
            // On the rink: everyone barely moves. Friend and foe alike.
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 6));
        }
        sheathe(player);
    }

    /** Ice Wall: a 7-wide, 4-high packed ice wall ahead of the user that thaws after 300 ticks. */
    private static void iceWall(ServerPlayer player) {
        Vec3 look = player.getLookAngle().multiply(1, 0, 1);
        look = look.lengthSqr() < 1.0e-4
                ? Vec3.directionFromRotation(0, player.getYRot()) : look.normalize();
        Vec3 side = new Vec3(-look.z, 0, look.x);
        Vec3 base = player.position().add(look.scale(3));
        Level level = player.level();
        List<BlockPos> placed = new ArrayList<>();
        List<BlockState> was = new ArrayList<>();
        // Seven columns from -3 to 3 across the look, set 3 blocks in front of the player.
        for (int w = -3; w <= 3; w++) {
            BlockPos column = BlockPos.containing(base.add(side.scale(w)));
            BlockPos ground = column;
            // Each column may sink up to 4 blocks while the block below is replaceable, so the
            // wall sits on the ground.
            for (int i = 0; i < 4 && level.getBlockState(ground.below()).canBeReplaced(); i++)
                ground = ground.below(); // drop down to the ground
            for (int h = 0; h < 4; h++) {
                BlockPos p = ground.above(h);
                BlockState state = level.getBlockState(p);
                if (!state.canBeReplaced()) continue;
                placed.add(p.immutable());
                // Saves the fluid for source blocks so water returns after the thaw. Any other
                // replaceable block, such as grass, is saved as air.
                was.add(state.getFluidState().isSource()
                        ? state.getFluidState().createLegacyBlock() : Blocks.AIR.defaultBlockState());
                level.setBlockAndUpdate(p, Blocks.PACKED_ICE.defaultBlockState());
                wisp(player.serverLevel(), Vec3.atCenterOf(p), 2, 0.4);
            }
        }
        net.cynelix.fruit.RumbleServer.bolt(player, 14, base.add(0, 1, 0), base.add(0, 1, 0).add(look.scale(0.05)), 16, 3.8f);
        sound(player, base, SoundEvents.GLASS_PLACE, 1.5f, 0.6f);
        sheathe(player);
        // Both lists share the same index. After 300 ticks only positions that still hold packed
        // ice get their old state back, so blocks players changed in the meantime stay as they
        // are.
        net.cynelix.fruit.RumbleServer.later(player, 300, p -> { // the thaw
            for (int i = 0; i < placed.size(); i++)
                if (level.getBlockState(placed.get(i)).is(Blocks.PACKED_ICE))
                    level.setBlockAndUpdate(placed.get(i), was.get(i));
            level.playSound(null, placed.isEmpty() ? p.blockPosition() : placed.get(0),
                    SoundEvents.GLASS_BREAK, SoundSource.BLOCKS, 1f, 0.7f);
        });
    }

    /** Swallow Banderole: a leap toward the looked-at target or point, landing in a frosted cut. */
    private static void swallowBanderole(ServerPlayer player, FruitData data, int level) {
        EntityHitResult hit = FruitServer.lookEntity(player, 16, 1.0);
        // Aims at the looked-at entity within 16 blocks, or else at the end point of the look
        // line.
        Vec3 to = hit != null ? hit.getEntity().position() : FruitServer.lookEnd(player, 16);
        Vec3 jump = to.subtract(player.position());
        double dist = jump.horizontalDistance();
        Vec3 flatJump = jump.multiply(1, 0, 1);
        Vec3 flat = flatJump.lengthSqr() < 1.0e-4 ? Vec3.ZERO : flatJump.normalize();
        // Horizontal speed is 0.35 plus 0.11 per block, capped at 2.2, so a 10 block jump gives
        // 1.45. Lift is 0.55 plus 0.08 per block of upward rise.
        player.setDeltaMovement(flat.scale(Math.min(2.2, 0.35 + dist * 0.11))
                .add(0, 0.55 + Math.max(0, jump.y) * 0.08, 0));
        // hurtMarked makes the server send the new velocity to the client, so the leap happens
        // there too.
        player.hurtMarked = true;
        player.fallDistance = 0;
        sound(player, player.position(), SoundEvents.PLAYER_ATTACK_SWEEP, 1f, 1.2f);
        Vec3 from = player.position();
        net.cynelix.fruit.RumbleServer.later(player, 10, p -> { // the landing strike
            // The strike lands on the target's current position if it is alive, otherwise 1.5
            // blocks past where the player is after ten ticks. At level 5, everything within 2.5
            // blocks takes 13.5.
            Vec3 at = hit != null && hit.getEntity().isAlive()
                    ? hit.getEntity().position() : p.position().add(flat.scale(1.5));
            iceFloor(p, from, at);
            net.cynelix.fruit.RumbleServer.bolt(p, 15, at.add(0, 1, 0),
                    at.add(0, 1, 0).add(flat.scale(0.05)), 18, 2.4f);
            particles(p.serverLevel(), ParticleTypes.SWEEP_ATTACK, at.add(0, 1, 0), 2, 0.3);
            sound(p, at, SoundEvents.PLAYER_HURT_FREEZE, 1.2f, 0.8f);
            sheathe(p);
            frost(p, at, 2);
            p.fallDistance = 0;
            for (LivingEntity e : near(p, new AABB(at, at).inflate(2.5)))
                slashChill(p, data, e, 9 + 0.9f * level, 0.4, 160);
        });
    }

    /** Yahazu Giri: a leap up, then a long slash along the look line at whatever it reaches. */
    private static void yahazuGiri(ServerPlayer player, FruitData data, int level) {
        // Keeps horizontal speed but replaces vertical speed with 1, so the leap is the same
        // whether the player was falling or rising.
        player.setDeltaMovement(player.getDeltaMovement().multiply(1, 0, 1).add(0, 1, 0));
        player.hurtMarked = true;
        player.fallDistance = 0;
        sound(player, player.position(), SoundEvents.PLAYER_ATTACK_SWEEP, 1f, 0.9f);
        net.cynelix.fruit.RumbleServer.later(player, 6, p -> {
            // The aim is taken after the 6 tick rise, from the new eye position, out to 24 blocks.
            EntityHitResult hit = FruitServer.lookEntity(p, 24, 1.0);
            Vec3 eye = p.getEyePosition();
            Vec3 end = hit != null ? hit.getLocation() : FruitServer.lookEnd(p, 24);
            Vec3 d = end.subtract(eye);
            net.cynelix.fruit.RumbleServer.bolt(p, 15, eye, end, 12, 2.8f);
            // Marks the track every 0.7 blocks. When the end equals the eye, only the t = 0 step
            // runs.
            for (double t = 0; t <= d.length(); t += 0.7) { // the slash's track
                Vec3 at = eye.add(d.normalize().scale(t));
                particles(p.serverLevel(), ParticleTypes.SOUL_FIRE_FLAME, at, 1, 0.05);
                gust(p.serverLevel(), at, d.normalize(), 0.4);
                wisp(p.serverLevel(), at, 2, 0.15);
            }
            sheathe(p);
            if (hit != null && hit.getEntity() instanceof LivingEntity target) {
                particles(p.serverLevel(), ParticleTypes.SWEEP_ATTACK,
                        target.position().add(0, target.getBbHeight() / 2, 0), 2, 0.2);
                // Only the entity on the look line is struck, for 11 plus 1.1 per level.
                slashChill(p, data, target, 11 + 1.1f * level, 0.5, 120);
            }
        });
    }

    /**
     * The treble-clef outline as points in a flat plane (x right, y up), used by
     * {@link #orchestra}.
     */
    public static List<Vec3> clefShape() {
        // The five strokes total 41 + 15 + 11 + 17 + 9 = 93 points, in the order the clef is
        // drawn. They can be scaled and placed in any plane.
        List<Vec3> clef = new ArrayList<>();
        for (int i = 0; i <= 40; i++) { // the spiral
            // The spiral turns through 3.2 pi radians while its radius grows from 0.25 to 0.85,
            // with y stretched by 1.1.
            double a = i / 40.0 * Math.PI * 3.2;
            double r = 0.25 + 0.60 * i / 40.0;
            clef.add(new Vec3(Math.cos(a + Math.PI) * r, Math.sin(a + Math.PI) * r * 1.1, 0));
        }
        for (int i = 0; i <= 14; i++) { // the stem rising to the top
            clef.add(new Vec3(0.55 - 0.45 * i / 14.0, -0.30 + 2.10 * i / 14.0, 0));
        }
        for (int i = 0; i <= 10; i++) { // the top loop
            double a = i / 10.0 * Math.PI;
            clef.add(new Vec3(0.10 + Math.cos(a) * 0.35 * -1, 1.8 + Math.sin(a) * 0.35, 0));
        }
        for (int i = 0; i <= 16; i++) { // the long down stroke
            clef.add(new Vec3(-0.25 + 0.30 * i / 16.0, 1.8 - 3.0 * i / 16.0, 0));
        }
        for (int i = 0; i <= 8; i++) { // the bottom hook
            double a = i / 8.0 * Math.PI;
            clef.add(new Vec3(0.05 - Math.cos(a) * 0.3, -1.2 - Math.sin(a) * 0.3, 0));
        }
        return clef;
    }

    /** Orchestra: draws a clef in the air, then strikes everything in a cone ahead. */
    private static void orchestra(ServerPlayer player, FruitData data, int level) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 flat = look.multiply(1, 0, 1);
        flat = flat.lengthSqr() < 1.0e-4 ? Vec3.directionFromRotation(0, player.getYRot()) : flat.normalize();
        Vec3 right = new Vec3(-flat.z, 0, flat.x);
        Vec3 up = new Vec3(0, 1, 0);
        // The clef is centred 3.5 blocks ahead on the flat look and 0.4 below eye level, upright
        // in the plane spanned by right and up.
        Vec3 centre = eye.add(flat.scale(3.5)).add(0, -0.4, 0);

        List<Vec3> clef = clefShape();

        net.cynelix.fruit.RumbleServer.bolt(player, 18, centre, centre.add(flat.scale(0.05)), 46, 1.2f);
        // Draws every third point, so 31 of the 93, scaled by 1.2.
        for (int i = 0; i < clef.size(); i += 3) { // the clef drawn on the air
            Vec3 c = clef.get(i);
            wisp(player.serverLevel(), centre.add(right.scale(c.x * 1.2)).add(up.scale(c.y * 1.2)), 1, 0.05);
        }
        sound(player, eye, SoundEvents.PLAYER_ATTACK_SWEEP, 1.2f, 0.7f);

        net.cynelix.fruit.RumbleServer.later(player, 6, p -> { // a short pause, then the strike
            sheathe(p);
            sound(p, centre, SoundEvents.PLAYER_HURT_FREEZE, 1.5f, 0.6f);
            sound(p, centre, SoundEvents.GLASS_BREAK, 1.2f, 0.5f);
            // Searches around the player's position at strike time, but measures from the eye and
            // look saved at cast. Turning during the 6 tick pause does not move the cone.
            for (LivingEntity e : near(p, p.getBoundingBox().inflate(8))) {
                Vec3 to = e.position().add(0, e.getBbHeight() / 2, 0).subtract(eye);
                // The cone holds entities whose centre is within 8 blocks and less than about 66
                // degrees off the look, where the dot product is above 0.4.
                if (to.length() > 8 || to.normalize().dot(look) <= 0.4) continue;
                // At level 5 each hit deals 19.5 and chills for 200 ticks. A strong 60 tick slow
                // follows, which also reaches entities the slash refused.
                slashChill(p, data, e, 13 + 1.3f * level, 0.8, 200);
                e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 6));
            }
        });
    }
}
