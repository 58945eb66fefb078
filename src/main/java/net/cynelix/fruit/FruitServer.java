/*
 * Runs the server side of fruit powers. Each player's fruit state lives in a serializable
 * attachment that is copied on death, and sync and the GearVisual packet push every change to the
 * owner and to anyone watching. Player events clear forms and pending moves on logout, dimension
 * change and respawn. A per-tick handler applies the sea weakness, counts down cooldowns and form
 * timers, grants mastery and plays out multi-tick moves kept in the shared BARRAGES map. use runs
 * an ability through a fixed chain of checks, then runs a Gum-Gum move here, passes it to
 * RumbleServer, FlameServer, ReviveServer or OpeServer, or toggles a form through setGear, which
 * handles recovery cooldowns, timers, scale and effects; register must run on the mod bus first.
 */
package net.cynelix.fruit;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.cynelix.profile.RacePowers;

/**
 * Authoritative devil-fruit logic. Powerless in water; gear auto-expires.
 */
public final class FruitServer {

    /**
     * Deferred register for attachment types in the mod namespace; it takes effect only once
     * register hands it the mod event bus, and FRUIT's supplier resolves only after that.
     */
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "onepiece");

    /**
     * Per-player fruit state, created empty through FruitData's no-argument constructor and saved
     * with the player. copyOnDeath carries it onto the respawned player entity, so fruit levels
     * survive a death.
     */
    public static final Supplier<AttachmentType<FruitData>> FRUIT = ATTACHMENTS.register(
            "devil_fruit", () -> AttachmentType.serializable(FruitData::new).copyOnDeath().build());

    /** Eating a second fruit is lethal unless the rules allow several. */
    public static final ResourceKey<DamageType> TWO_FRUITS = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("onepiece", "devil_fruits"));

    /**
     * Fixed id for the size modifier; applyGear adds, updates and removes the modifier by this id,
     * so at most one gear size change is attached at a time.
     */
    private static final ResourceLocation GEAR_SCALE =
            ResourceLocation.fromNamespaceAndPath("onepiece", "gear_scale");

    /** A stamp lands at the end of its ~0.5s swing, not when it is called. */
    private static final int STAMP_TICKS = 10;

    /**
     * A move that plays out over several ticks; {@code at} carries where a delayed blow lands.
     */
    private record Barrage(Ability move, int ticks, Vec3 at) {

        /**
         * A barrage with no landing point; only the stamp and the whip store one, and stampLands
         * returns early when it is null.
         */
        Barrage(Ability move, int ticks) {
            this(move, ticks, null);
        }
    }

    /**
     * One pending move per player. Starting a new barrage, stamp or whip replaces the one in
     * progress. The map is not saved, and entries are dropped on logout, dimension change, death,
     * respawn, going powerless and when the count runs out.
     */
    private static final java.util.Map<java.util.UUID, Barrage> BARRAGES = new java.util.HashMap<>();

    /** Ticks between the Bazooka windup and the blow. */
    private static final int BAZOOKA_WINDUP = 9;
    private static final int WHIP_SPIN = 10;
    private static final int WHIP_SWEEP = 12;

    private FruitServer() {
    }

    // ---- Registration ----

    /** Registers the attachment type and the event listeners. */
    public static void register(net.neoforged.bus.api.IEventBus modBus) {
        // Binds the attachment register to the mod bus; FRUIT has no registered type until this
        // has run.
        ATTACHMENTS.register(modBus);
        // FruitRules is set up before any listener is added; the handlers below read repeats,
        // multiple and the Gum-Gum chance from it.
        FruitRules.init();
        // Leaving the server ends any form and barrage.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                (net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent e) -> {
                    // The spirit is sent back to its body first. Then the gear is cleared on the
                    // data directly, which skips setGear, so no recovery cooldown is charged and
                    // no sound plays.
                    if (e.getEntity() instanceof ServerPlayer logged) {
                        ReviveServer.returnToBody(logged);
                        get(logged).setGear(null);
                        // applyGear with null removes the size modifier; potion effects already
                        // given run out on their own within their 45 ticks.
                        applyGear(logged, null);
                        // Entries leave the barrage map only when dropped or when their count runs
                        // out, so the pending move is removed here. No sync is sent because the
                        // player is leaving.
                        BARRAGES.remove(logged.getUUID());
                    }
                });
        // Changing dimension ends any form and barrage too.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                (net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent e) -> {
                    if (e.getEntity() instanceof ServerPlayer moved) {
                        // Same clean-up as logout, but the player stays online, so a sync follows
                        // and the client and new watchers see the base form.
                        ReviveServer.returnToBody(moved);
                        get(moved).setGear(null);
                        applyGear(moved, null);
                        BARRAGES.remove(moved.getUUID());
                        sync(moved);
                    }
                });
        // Respawning starts in base form.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                (net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerRespawnEvent e) -> {
                    // Respawn also lets OpeServer reset its own state before the form is cleared
                    // and the fresh state is synced.
                    if (e.getEntity() instanceof ServerPlayer reborn) {
                        ReviveServer.returnToBody(reborn);
                        OpeServer.respawn(reborn);
                        get(reborn).setGear(null);
                        applyGear(reborn, null);
                        BARRAGES.remove(reborn.getUUID());
                        sync(reborn);
                    }
                });
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                (net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent e) -> {
                    // On join the client gets the full saved data loaded with the player, plus the
                    // gear visual for watchers.
                    if (e.getEntity() instanceof ServerPlayer joined) sync(joined);
                });
        // A player who starts seeing another learns their form and look.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                (net.neoforged.neoforge.event.entity.player.PlayerEvent.StartTracking e) -> {
                    // Both players must be server players. The seen player's form goes only to the
                    // newly tracking player, as the gear ordinal or -1 for no form, followed by
                    // its look.
                    if (e.getTarget() instanceof ServerPlayer seen
                            && e.getEntity() instanceof ServerPlayer seer) {
                        FruitData gearData = get(seen);
                        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(seer,
                                new FruitNetwork.GearVisual(seen.getId(),
                                        gearData.gear() == null ? -1 : gearData.gear().ordinal()));
                        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(seer,
                                new FruitNetwork.Look(seen.getId(), ReviveServer.look(get(seen))));
                    }
                });
        // The remaining game-bus listeners are method references; each one checks entity type and
        // side itself.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(FruitServer::onTick);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(FruitServer::onDamage);
        // Fires for every entity leaving any level; onItemGone filters down to fruit items.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(FruitServer::onItemGone);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(FruitServer::openShanksChest);
        // Each other fruit server registers its own listeners after these; only RumbleServer also
        // needs the mod bus.
        RumbleServer.register(modBus);
        ReviveServer.register();
        LogiaServer.register();
        FlameServer.register();
        OpeServer.register();
    }

    // ---- Data and unique fruits (see FruitWorldData) ----

    public static FruitData get(Player player) {
        // The platform creates the attachment from its factory on first access, so this never
        // returns null for a player.
        return player.getData(FRUIT);
    }

    public static void sync(ServerPlayer player) {
        // Sends the look first, then the owner's full serialized data, then the gear visual; call
        // this after any server change a client must show.
        FruitData data = get(player);
        ReviveServer.sendLook(player, data);
        // Only the owner receives the full NBT; watchers get just the gear ordinal, or -1 when no
        // form is active.
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                new FruitNetwork.Sync(data.serializeNBT(player.registryAccess())));
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new FruitNetwork.GearVisual(player.getId(), data.gear() == null ? -1 : data.gear().ordinal()));
    }

    /** Picks a random loot fruit that is still available (any, when repeats are allowed), or null. */
    static DevilFruit pickFindable(MinecraftServer server, RandomSource random) {
        // Repeats are read from the overworld's rules, whatever level the loot comes from.
        boolean repeats = net.cynelix.fruit.FruitRules.repeats(server.overworld());
        FruitWorldData world = FruitWorldData.get(server);
        java.util.List<DevilFruit> options = new java.util.ArrayList<>();
        for (DevilFruit fruit : DevilFruit.values()) {
            // With repeats on, every fruit marked randomLoot qualifies whatever its state;
            // otherwise only AVAILABLE ones, so FOUND and EATEN fruits are left out.
            if (fruit.randomLoot() && (repeats
                    || world.state(fruit) == FruitWorldData.State.AVAILABLE)) options.add(fruit);
        }
        // Uniform pick: with three qualifying fruits each has a one-in-three chance. With none
        // qualifying it returns null, and callers must handle that.
        return options.isEmpty() ? null : options.get(random.nextInt(options.size()));
    }

    /** Marks a fruit as found, unless repeats are allowed. */
    static void markFound(MinecraftServer server, DevilFruit fruit) {
        // With repeats on, fruit states are never changed here, so every fruit stays findable.
        if (net.cynelix.fruit.FruitRules.repeats(server.overworld())) return;
        FruitWorldData.get(server).setState(fruit, FruitWorldData.State.FOUND);
    }

    /**
     * A found fruit must stay findable: if its dropped item is destroyed or discarded,
     * the fruit reverts to available.
     */
    private static void onItemGone(net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent event) {
        // Only item entities on the server side are handled.
        if (!(event.getEntity() instanceof net.minecraft.world.entity.item.ItemEntity item)
                || event.getLevel().isClientSide()) return;
        // Only a non-empty stack of a fruit item counts, so an item entity whose stack was used up
        // does not revert the fruit.
        if (!(item.getItem().getItem() instanceof DevilFruitItem fruitItem) || item.getItem().isEmpty()) return;
        net.minecraft.world.entity.Entity.RemovalReason reason = item.getRemovalReason();
        // Only KILLED and DISCARDED revert the fruit; an item unloaded with its chunk or moved to
        // another dimension still exists and stays FOUND.
        if (reason != net.minecraft.world.entity.Entity.RemovalReason.KILLED
                && reason != net.minecraft.world.entity.Entity.RemovalReason.DISCARDED) return;
        MinecraftServer server = item.getServer();
        // An entity with no running server has no world data to update.
        if (server == null) return;
        FruitWorldData world = FruitWorldData.get(server);
        // Only FOUND reverts; a fruit already EATEN stays eaten even if another copy of its item
        // is destroyed.
        if (world.state(fruitItem.fruit()) == FruitWorldData.State.FOUND)
            world.setState(fruitItem.fruit(), FruitWorldData.State.AVAILABLE);
    }

    /** Shanks' chest on Dawn Island: each player's own treasure, with a chance at the Gum-Gum fruit. */
    private static void openShanksChest(
            net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock event) {
        // Only a server player clicking the exact chest position stored for this level's Dawn
        // Island is intercepted; forLevel gives null where there is none.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        net.cynelix.worldgen.DawnIsland dawn = net.cynelix.worldgen.DawnIsland.forLevel(player.serverLevel());
        if (dawn == null || !event.getPos().equals(net.cynelix.worldgen.DawnIslandFeature.shanksChest(dawn))) return;
        // The block there must still hold a chest block entity; a broken or replaced chest falls
        // back to normal interaction.
        if (!(player.level().getBlockEntity(event.getPos())
                instanceof net.minecraft.world.level.block.entity.ChestBlockEntity)) return;
        // Sneaking with something in hand is left to normal handling, so players can still place
        // blocks against the chest.
        if (player.isShiftKeyDown() && !player.getMainHandItem().isEmpty()) return;
        // Cancelling stops the chest's own menu from opening, and the SUCCESS result reports the
        // click as handled.
        event.setCanceled(true);
        event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);

        FruitWorldData world = FruitWorldData.get(player.server);
        FruitWorldData.ShanksChest mine = world.shanksChest(player.getUUID());
        if (mine == null) {                                  // every player gets their own chest
            // A new chest gets its treasure once, when it is created; later opens reuse the saved
            // items.
            mine = world.newShanksChest(player.getUUID());
            fillShanksTreasure(mine, player.getRandom());
        }
        // The Gum-Gum roll happens once per chest, whether or not the player takes anything.
        if (!mine.rolled) {
            mine.rolled = true;
            // Once a chest hands out the fruit and markFound sets it FOUND, later rolls skip it
            // until it is available again, unless repeats are on.
            boolean free = net.cynelix.fruit.FruitRules.repeats(player.serverLevel())
                    || world.state(DevilFruit.GUM_GUM) == FruitWorldData.State.AVAILABLE;
            // nextInt(chance) == 0 is a one-in-chance roll: with a chance of 4, one new chest in
            // four on average gets the fruit.
            if (free && player.getRandom().nextInt(
                    net.cynelix.fruit.FruitRules.gumGumChance(player.serverLevel())) == 0) {
                // The middle slot, which fillShanksTreasure leaves free, is preferred; otherwise
                // the index indexOf finds, and slot 13 again when that is -1.
                int at = mine.items.get(13).isEmpty() ? 13 : mine.items.indexOf(ItemStack.EMPTY);
                if (at < 0) at = 13;
                mine.items.set(at, new ItemStack(net.cynelix.fruit.FruitItems.GUM_GUM_FRUIT.get()));
                markFound(player.server, DevilFruit.GUM_GUM);
            }
            // Saves the new chest, its treasure and the rolled flag even when no fruit was placed.
            world.setDirty();
        }

        // A per-player container backed by the saved chest; every change is saved at once.
        FruitWorldData.ShanksChest chest = mine;
        net.minecraft.world.level.block.entity.BlockEntity be = player.level().getBlockEntity(event.getPos());
        // The container is a copy for this one menu; the saved items change only through
        // setChanged once ready is set.
        net.minecraft.world.SimpleContainer box = new net.minecraft.world.SimpleContainer(27) {
            // Stays false while the slots are filled below. setItem calls setChanged, and a
            // copy-out after the first slot would overwrite the saved chest with a box that is
            // still mostly empty.
            private boolean ready;

            @Override
            public void setChanged() {
                super.setChanged();
                if (!ready) return;
                // Copies all 27 slots, not just the changed one, and copies each stack so the
                // saved list never shares stack objects with the open menu.
                for (int i = 0; i < 27; i++) chest.items.set(i, getItem(i).copy());
                world.setDirty();
            }

            @Override
            public void startOpen(net.minecraft.world.entity.player.Player opener) {
                // ChestMenu calls startOpen when the menu is built, after the slots were filled,
                // so saving starts only from then.
                ready = true;
                // Treasure chest block entities hear about each opener through openShared and each
                // closer through closeShared.
                if (be instanceof net.cynelix.block.TreasureChestBlockEntity treasure)
                    treasure.openShared();
            }

            @Override
            public void stopOpen(net.minecraft.world.entity.player.Player opener) {
                if (be instanceof net.cynelix.block.TreasureChestBlockEntity treasure)
                    treasure.closeShared();
            }
        };
        // Filling happens before openMenu builds the menu, while ready is still false.
        for (int i = 0; i < 27; i++) box.setItem(i, mine.items.get(i).copy());
        // Three rows of nine match the 27 slots of the container; the title comes from a
        // translation key.
        player.openMenu(new net.minecraft.world.SimpleMenuProvider(
                (containerId, inventory, opener) ->
                        net.minecraft.world.inventory.ChestMenu.threeRows(containerId, inventory, box),
                Component.translatable("container.onepiece.shanks_chest")));
        // Treasure chests handle their own opening; any other chest gets the opening sound.
        if (!(be instanceof net.cynelix.block.TreasureChestBlockEntity))
            player.level().playSound(null, event.getPos(),
                    net.minecraft.sounds.SoundEvents.CHEST_OPEN,
                    net.minecraft.sounds.SoundSource.BLOCKS, 0.5F, 1.0F);
    }

    /** Fills the chest with a few distinct weighted treasures, leaving the middle slot free. */
    private static void fillShanksTreasure(FruitWorldData.ShanksChest chest,
            net.minecraft.util.RandomSource r) {
        // {item, min count, max count, weight}
        Object[][] pool = {
                {net.minecraft.world.item.Items.GOLD_INGOT, 2, 7, 10},
                {net.minecraft.world.item.Items.GOLD_NUGGET, 6, 20, 10},
                {net.minecraft.world.item.Items.EMERALD, 1, 5, 8},
                {net.minecraft.world.item.Items.IRON_INGOT, 2, 6, 7},
                {net.minecraft.world.item.Items.HONEY_BOTTLE, 1, 3, 7},
                {net.minecraft.world.item.Items.COOKED_COD, 2, 6, 6},
                {net.minecraft.world.item.Items.BREAD, 2, 5, 6},
                {net.minecraft.world.item.Items.GUNPOWDER, 2, 6, 6},
                {net.minecraft.world.item.Items.PAPER, 2, 5, 4},
                {net.minecraft.world.item.Items.STRING, 2, 6, 4},
                {net.minecraft.world.item.Items.PRISMARINE_SHARD, 2, 6, 4},
                {net.minecraft.world.item.Items.AMETHYST_SHARD, 2, 5, 3},
                {net.minecraft.world.item.Items.EXPERIENCE_BOTTLE, 1, 4, 4},
                {net.minecraft.world.item.Items.COMPASS, 1, 1, 4},
                {net.minecraft.world.item.Items.MAP, 1, 1, 3},
                {net.minecraft.world.item.Items.SPYGLASS, 1, 1, 2},
                {net.minecraft.world.item.Items.DIAMOND, 1, 2, 2},
                {net.minecraft.world.item.Items.GOLDEN_APPLE, 1, 1, 2},
                {net.minecraft.world.item.Items.NAUTILUS_SHELL, 1, 1, 1},
                {net.minecraft.world.item.Items.NAME_TAG, 1, 1, 1},
                {net.minecraft.world.item.Items.SADDLE, 1, 1, 1},
        };
        // The weights sum to 95 for this pool; a roll below the total selects one entry.
        int total = 0;
        for (Object[] entry : pool) total += (int) entry[3];
        java.util.List<Integer> slots = new java.util.ArrayList<>();
        // Slot 13, the middle of three rows of nine, is left out so the Gum-Gum roll can place the
        // fruit there.
        for (int i = 0; i < 27; i++) if (i != 13) slots.add(i);
        // Collections.shuffle needs a java.util.Random, so one is seeded from the game's
        // RandomSource to keep the slot order tied to it.
        java.util.Collections.shuffle(slots, new java.util.Random(r.nextLong()));
        java.util.Set<Object> picked = new java.util.HashSet<>();
        // Five to eight distinct items, since nextInt(4) gives 0 to 3.
        int finds = 5 + r.nextInt(4);
        // guard caps the tries at 100, because duplicate rolls are thrown away; after too many
        // duplicates the chest holds fewer finds.
        for (int n = 0, guard = 0; n < finds && guard < 100; guard++) {
            // Subtracts weights in order until the roll goes negative: 25 leaves 15 after gold
            // ingots, 5 after nuggets and -3 after emeralds, so emeralds are chosen.
            int roll = r.nextInt(total);
            for (Object[] entry : pool) {
                roll -= (int) entry[3];
                if (roll >= 0) continue;
                if (picked.add(entry[0])) {                 // each item appears at most once per chest
                    // Count is uniform from min to max inclusive: 2 to 7 gold ingots is 2 +
                    // nextInt(6).
                    int count = (int) entry[1] + r.nextInt((int) entry[2] - (int) entry[1] + 1);
                    // n advances only on a new item, so finds fill the shuffled slots in order
                    // without gaps.
                    chest.items.set(slots.get(n++), new ItemStack((Item) entry[0], count));
                }
                // The inner loop stops at the chosen entry whether it was new or not, so one roll
                // gives at most one item.
                break;
            }
        }
    }

    // ---- Eating ----

    public static void eat(ServerPlayer player, DevilFruit fruit) {
        FruitData data = get(player);
        net.minecraft.server.level.ServerLevel level = player.serverLevel();
        // When several fruits are not allowed, holding any fruit makes eating fatal, even a second
        // bite of the same fruit. The TWO_FRUITS type is looked up in the registry, and
        // registryOrThrow and getHolderOrThrow throw if it is absent.
        if (data.hasAny() && !FruitRules.multiple(level)) {
            DamageSource cause = new DamageSource(level.registryAccess()
                    .registryOrThrow(net.minecraft.core.registries.Registries.DAMAGE_TYPE)
                    .getHolderOrThrow(TWO_FRUITS));
            // Damage is Float.MAX_VALUE, and the early return means no power is granted.
            player.hurt(cause, Float.MAX_VALUE);
            return;
        }
        // Only a new fruit starts at level 1; eating one already held, which is possible when
        // several fruits are allowed, keeps its level.
        if (!data.has(fruit)) data.setLevel(fruit, 1);
        // Without repeats the fruit becomes EATEN, which keeps it out of loot picks and out of
        // onItemGone's revert.
        if (!FruitRules.repeats(level)) FruitWorldData.get(player.server).setState(fruit, FruitWorldData.State.EATEN);
        player.displayClientMessage(Component.translatable(
                "fruit.onepiece.eaten." + fruit.id(), fruit.displayName()), false);
        player.displayClientMessage(Component.translatable("fruit.onepiece.eaten_hint"), false);
        net.minecraft.server.level.ServerLevel eaten = (net.minecraft.server.level.ServerLevel) player.level();
        // A null player argument means nobody nearby is excluded from hearing the sounds.
        eaten.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.PLAYER_BURP,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 0.6F);
        eaten.playSound(null, player.blockPosition(),
                net.minecraft.sounds.SoundEvents.UI_TOAST_CHALLENGE_COMPLETE,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.8F, 1.0F);
        // sync runs last so the client sees the new level together with the messages.
        sync(player);
    }

    // ---- Sea curse: no powers in the sea or while drained by seastone ----

    public static boolean powerless(Player player) {
        // Either cause counts; use checks inSea again to choose which message to show.
        return inSea(player) || net.cynelix.material.Seastone.drained(player);
    }

    /** In water, not riding anything, and either submerged or off the ground. */
    public static boolean inSea(Player player) {
        // Players standing on the water are not in the sea.
        if (net.cynelix.fruit.ReviveServer.onWater(player)) return false;
        // Wading on the ground with the head above water keeps powers, and so does riding anything
        // such as a boat. Being submerged, or in water while off the ground, removes them.
        return player.isInWater() && !player.isPassenger()
                && (player.isUnderWater() || !player.onGround());
    }

    // ---- Tick: weakness, gear upkeep, duration, auto-expiry ----

    private static void onTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        FruitData data = get(player);
        // Players without a fruit skip everything here, including barrage processing.
        if (!data.hasAny()) return;
        // Cooldowns count down every tick, even while powerless.
        data.tickCooldowns();
        boolean dirty = false;

        if (powerless(player)) {
            // Slowness II and Weakness II for 30 ticks are reapplied every tick, so they last 1.5
            // seconds after the player leaves the sea or drain.
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 1, true, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 30, 1, true, false, true));
            if (data.gear() != null) {
                setGear(player, data, null);        // no forms while powerless
                dirty = true;
            }
            // Any pending move is dropped, so no barrage beat or delayed blow lands while
            // powerless.
            BARRAGES.remove(player.getUUID());
        }
        // The other fruit servers tick after the weakness step; FlameServer ticks only for holders
        // of FLAME_FLAME.
        RumbleServer.tick(player, data);
        net.cynelix.fruit.ReviveServer.tick(player, data);
        if (data.has(DevilFruit.FLAME_FLAME)) net.cynelix.fruit.FlameServer.tick(player, data);
        // Gear Fourth's bouncing must not count as flying.
        if (data.gear() == Ability.GEAR_FOURTH) player.connection.aboveGroundTickCount = 0;

        // Barrages and delayed blows play out over their remaining ticks. A dead player's barrage
        // is dropped.
        if (!player.isAlive()) BARRAGES.remove(player.getUUID());
        // The count is read before acting, so a 30-count Gatling beats on counts 30, 28 down to 2,
        // fifteen beats, and is removed after count 1.
        Barrage barrage = BARRAGES.get(player.getUUID());
        if (barrage != null) {
            int ticks = barrage.ticks();
            int level = data.level(DevilFruit.GUM_GUM);
            switch (barrage.move()) {
                case GATLING -> { if (ticks % 2 == 0) gatlingHit(player, data); }
                // Bazooka, stamp and whip act only on their last count: a Bazooka queued with 9
                // lands on the ninth tick after use.
                case BAZOOKA -> { if (ticks == 1) bazooka(player, data, level); }
                case GIGANT_STAMP -> { if (ticks == 1) stampLands(player, data, level, barrage.at()); }
                case DAWN_WHIP -> { if (ticks == 1) whipLands(player, data, level, barrage.at()); }
                // Jet Gatling volleys on every count, thirty in all. Elephant Gatling volleys on
                // 30, 27 down to 3 and Kong Organ on 40, 36 down to 4, ten each. Damage uses the
                // Gum-Gum level and a fixed gear multiplier: level 10 Jet Gatling deals (0.5 +
                // 0.6) × 1.3 = 1.43.
                case JET_GATLING -> volley(player, data, (0.5F + 0.06F * level) * gearPower(Ability.GEAR_SECOND), 7.0, 0.6, 0.25, 0);
                case ELEPHANT_GATLING -> { if (ticks % 3 == 0) volley(player, data, (1.2F + 0.15F * level) * gearPower(Ability.GEAR_THIRD), 9.0, 0.55, 0.6, 1); }
                case KONG_ORGAN -> { if (ticks % 4 == 0) volley(player, data, (1.2F + 0.12F * level) * gearPower(Ability.GEAR_FOURTH), 10.0, 0.55, 0.8, 3); }
                default -> { }
            }
            // Records are immutable, so each tick stores a new Barrage one count lower; at 1 or
            // below the entry is removed.
            if (ticks <= 1) BARRAGES.remove(player.getUUID());
            else BARRAGES.put(player.getUUID(), new Barrage(barrage.move(), ticks - 1, barrage.at()));
        }

        // Gear upkeep
        if (data.gear() != null) {
            // The form timer drops by one tick. At zero the form ends with ranOutOfTime set, which
            // charges the full recovery.
            data.tickGear();
            if (data.gearTicks() <= 0) {
                player.displayClientMessage(Component.translatable("fruit.onepiece.gear_over", data.gear().displayName()), true);
                setGear(player, data, null, true);
                dirty = true;
            }
        }

        // Every second: mastery from the active gear, and a refresh of its effects.
        if (player.tickCount % 20 == 0) {
            if (data.gear() != null) {
                // One mastery point per second for the form's own fruit; levelUp runs when
                // addMastery reports a new level.
                if (data.addMastery(data.gear().fruit(), 1.0F)) {
                    levelUp(player, data.gear().fruit(), data);
                }
                // Re-stamp form effects in case something cleared them (milk, etc.).
                applyGear(player, data.gear());
            }
            dirty = true;
        }
        // All changes from this tick go out in a single sync.
        if (dirty) sync(player);
    }

    // ---- Rubber body: lightning, falls and blunt hits do nothing to Gum-Gum users,
    // unless an Armament Haki user strikes (lightning never gets through). ----

    private static void onDamage(net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
        // Only players holding the Gum-Gum fruit are handled.
        if (!(event.getEntity() instanceof Player player) || !get(player).has(DevilFruit.GUM_GUM)) return;
        DamageSource source = event.getSource();
        // Damage that bypasses invulnerability, such as falling out of the world, is never
        // stopped.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return;
        boolean lightning = source.is(DamageTypes.LIGHTNING_BOLT) || source.is(DamageTypeTags.IS_LIGHTNING);
        // Lightning counts as blunt, and unlike the rest it is never let through by Armament Haki.
        boolean blunt = lightning || source.is(DamageTypeTags.IS_FALL) || isBlunt(source);
        // Armament Haki gets through rubber, except against lightning.
        if (!lightning && source.getEntity() instanceof ServerPlayer armed
                && net.cynelix.haki.HakiServer.get(armed).isActive(net.cynelix.haki.HakiType.ARMAMENT)) blunt = false;
        // Cancelling removes the whole hit; falls are silent, other blocked hits play a slime
        // bounce.
        if (blunt) {
            event.setCanceled(true);
            if (!source.is(DamageTypeTags.IS_FALL))
                player.level().playSound(null, player.blockPosition(),
                        net.minecraft.sounds.SoundEvents.SLIME_JUMP,
                        net.minecraft.sounds.SoundSource.PLAYERS, 0.8F, 0.7F);
        }
    }

    /** Blunt damage: non-arrow projectiles that are neither fire nor explosions, and bladeless melee. */
    private static boolean isBlunt(DamageSource source) {
        // The direct entity is whatever touched the player: a projectile, or the attacker itself
        // for melee.
        net.minecraft.world.entity.Entity projectile = source.getDirectEntity();
        // Arrows, including thrown tridents since they extend AbstractArrow, are never blunt.
        if (projectile instanceof net.minecraft.world.entity.projectile.AbstractArrow) return false;
        if (projectile instanceof net.minecraft.world.entity.projectile.Projectile)
            return !source.is(DamageTypeTags.IS_FIRE) && !source.is(DamageTypeTags.IS_EXPLOSION);
        // Melee means the direct entity is the attacker. Fists and any item other than a sword,
        // axe, trident or shears count as blunt.
        if (projectile instanceof net.minecraft.world.entity.LivingEntity kicker && projectile == source.getEntity()) {
            net.minecraft.world.item.ItemStack held = kicker.getMainHandItem();
            // A Mink in Sulong form hits through rubber bare-handed.
            if (held.isEmpty() && kicker instanceof ServerPlayer mink && RacePowers.sulong(mink)) return false;
            return !(held.getItem() instanceof net.minecraft.world.item.SwordItem)
                    && !(held.getItem() instanceof net.minecraft.world.item.AxeItem)
                    && !(held.getItem() instanceof net.minecraft.world.item.TridentItem)
                    && !(held.getItem() instanceof net.minecraft.world.item.ShearsItem);
        }
        // Damage with no direct entity, or whose direct entity is neither a projectile nor the
        // attacker, is not blunt.
        return false;
    }

    // ---- Use an ability ----

    public static void use(ServerPlayer player, int slot) {
        FruitData data = get(player);
        Ability[] bar = data.bar();
        // A slot outside the bar gives no ability instead of an exception.
        Ability ability = slot >= 0 && slot < bar.length ? bar[slot] : null;
        // Empty slots, passives, locked abilities and dead players end silently.
        if (ability == null || ability.passive() || !data.unlocked(ability) || !player.isAlive()) return;
        // Unconscious players can't use abilities.
        if (net.cynelix.haki.HakiServer.get(player).unconscious() > 0) return;
        // The message tells whether the sea or seastone is the cause.
        if (powerless(player)) {
            player.displayClientMessage(Component.translatable(inSea(player) ? "fruit.onepiece.sea" : "fruit.onepiece.seastone"), true);
            return;
        }
        // Form moves need their form.
        if (ability.form() != null && data.gear() != ability.form()) {
            player.displayClientMessage(Component.translatable("fruit.onepiece.needs_form",
                    ability.displayName(), ability.form().displayName()), true);
            return;
        }
        // Base moves are locked in forms that don't keep them. Room moves are cast inside Room.
        if (!ability.isGear() && ability.form() == null && data.gear() != null
                && !data.gear().keepsBaseMoves()
                && !(ability.needsRoom() && data.gear() == Ability.ROOM)) return;
        // Using the active gear again dismisses it.
        if (ability.isGear() && data.gear() == ability) {
            // This comes before the sword, room and cooldown checks, so an active form can always
            // be dismissed; setGear charges its recovery.
            setGear(player, data, null);
            sync(player);
            return;
        }
        // Sword moves need a sword in hand.
        if (ability.needsSword() && !net.cynelix.fruit.ReviveServer.holdingSword(player)) {
            player.displayClientMessage(Component.translatable("fruit.onepiece.needs_sword", ability.displayName()), true);
            return;
        }
        // Room moves need an open room.
        if (ability.needsRoom() && !net.cynelix.fruit.OpeServer.ready(player)) return;
        // Cooldowns are kept in ticks and shown rounded up to whole seconds: 21 ticks show as 2
        // seconds.
        if (data.cooldown(ability) > 0) {
            player.displayClientMessage(Component.translatable("fruit.onepiece.cooldown",
                    ability.displayName(), (data.cooldown(ability) + 19) / 20), true);
            return;
        }
        // The level of the ability's own fruit, passed to every handler below.
        int level = data.level(ability.fruit());
        switch (ability) {
            // Barrages start now and play out over the following ticks (see onTick).
            case GATLING, JET_GATLING, ELEPHANT_GATLING, KONG_ORGAN -> {
                // Kong Organ runs 40 counts and the others 30; putting the entry replaces any
                // pending move of this player.
                BARRAGES.put(player.getUUID(), new Barrage(ability,
                        ability == Ability.KONG_ORGAN ? 40 : 30));
                player.level().playSound(null, player.blockPosition(),
                        net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_SWEEP,
                        net.minecraft.sounds.SoundSource.PLAYERS, 1.0F,
                        ability == Ability.JET_GATLING ? 1.7F : ability == Ability.GATLING ? 1.4F : 0.8F);
            }
            // Bazooka winds up first; the blow lands when its barrage runs out.
            case BAZOOKA -> {
                Vec3 lookB = player.getLookAngle();
                // The windup arm is drawn back five blocks behind the look direction, mirrored
                // vertically and raised 0.3.
                stretch(player, 2, player.getEyePosition().subtract(lookB.x * 5.0,
                        lookB.y * 2.0 - 0.3, lookB.z * 5.0), 18, 0);
                // The blow itself waits BAZOOKA_WINDUP counts in the barrage map.
                BARRAGES.put(player.getUUID(), new Barrage(ability, BAZOOKA_WINDUP));
                player.level().playSound(null, player.blockPosition(),
                        net.minecraft.sounds.SoundEvents.FISHING_BOBBER_THROW,
                        net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 0.5F);
            }
            // A stamp lands where it was called, after a visible windup.
            case GIGANT_STAMP -> gigantStamp(player, data, level);
            // The whip lands after its sweep.
            case DAWN_WHIP -> dawnWhip(player, data, level);
            case PISTOL -> pistol(player, data, level);
            case GRAB -> grab(player, level);
            case ROCKET -> rocket(player, level);
            case JET_PISTOL -> jetPistol(player, data, level);
            case JET_BAZOOKA -> jetBazooka(player, data, level);
            case ELEPHANT_GUN -> elephantGun(player, data, level);
            case KONG_GUN -> kongGun(player, data, level);
            case CULVERIN -> culverin(player, data, level);
            case BAJRANG_GUN -> bajrangGun(player, data, level);
            case RUBBER_WORLD -> rubberWorld(player, data, level);
            case VARI, LIGHTNING_TRAVEL, EL_THOR, KARI, HINO, KITEN, SANGO, JAMBOULE,
                    MAMARAGAN, RAIGO, MAX_VARI -> RumbleServer.use(player, data, ability, level);
            case HIKEN, KAGERO, HIGAN, ENJOMO, HOTARUBI, KYOKAEN, SHIRANUI,
                    JUJIKA, HIBASHIRA, ENTEI -> net.cynelix.fruit.FlameServer.use(player, data, ability, level);
            case FUBUKI_GIRI, COLD_SOUL, SOUL_PARADE, HITOYOGIRI, EISBAHN, ICE_WALL,
                    SWALLOW_BANDEROLE, YAHAZU_GIRI, ORCHESTRA ->
                    ReviveServer.use(player, data, ability, level);
            case SHAMBLES, AMPUTATE, SCAN, TAKT, COUNTER_SHOCK, MES,
                    INJECTION_SHOT, RADIO_KNIFE, GAMMA_KNIFE, K_ROOM,
                    SHOCK_WILLE, PUNCTURE_WILLE, PERENNIAL_YOUTH ->
                    net.cynelix.fruit.OpeServer.use(player, data, ability, level);
            // Anything not listed is passed to setGear as a form toggle.
            default -> setGear(player, data, ability); // everything else is a form toggle
        }
        // Forms, an armed Hotarubi and a pending Perennial Youth set no cooldown here.
        boolean free = ability.isGear() || (ability == Ability.HOTARUBI && net.cynelix.fruit.FlameServer.armed(player))
                || (ability == Ability.PERENNIAL_YOUTH && net.cynelix.fruit.OpeServer.pending(player));
        // The free check runs after the move, so FlameServer.armed and OpeServer.pending see the
        // state the move just left.
        if (!free) data.setCooldown(ability, ability.cooldown());
        // Mastery grows by half the ability's cost for every use that passed the checks, even one
        // that hit nothing.
        if (data.addMastery(ability.fruit(), ability.cost() * 0.5F)) levelUp(player, ability.fruit(), data);
        sync(player);
        // Both fruit and Haki data are sent after every use that passed the checks.
        net.cynelix.haki.HakiServer.sync(player);
    }

    // ================= Geometry helpers =================

    /** Gear multiplies power: Second ×1.3, Third ×1.6, Fourth ×2.0, any other form ×2.2. */
    private static float gearPower(Ability gear) {
      // No form means no scaling.
      if (gear == null) return 1.00F;
      return switch (gear) {
        case GEAR_SECOND -> 1.30F;
        case GEAR_THIRD -> 1.60F;
        case GEAR_FOURTH -> 2.00F;
        default -> 2.20F;
      };
    }

    /** Stretch style bits from the active gear: 1 = giant (Third/Fifth), 2 = Gear Fourth. */
    private static int style(net.cynelix.fruit.FruitData data) {
      Ability gear = data.gear();
      int style = 0;
      // Bits are ORed, but only one form is active at a time, so the result is 0, 1 or 2.
      if (gear == Ability.GEAR_THIRD || gear == Ability.GEAR_FIFTH) style |= 1;
      if (gear == Ability.GEAR_FOURTH) style |= 2;
      return style;
    }

    /** Draw a rubber stretch from the player to {@code to}; {@code arms} picks which arm(s). */
    private static void stretch(ServerPlayer player, int arms, Vec3 to, int ticks, int style) {
        // Visual only: the packet carries the endpoint, lifetime in ticks and style, and no game
        // state changes.
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new FruitNetwork.Stretch(player.getId(), arms, to.x, to.y, to.z, ticks, style));
    }

    /** First living entity along the look ray (block-clipped), or null. */
    static net.minecraft.world.phys.EntityHitResult lookEntity(ServerPlayer player, double range, double fatness) {
        // The ray is first cut at the first solid block, ignoring fluids, so entities behind walls
        // are not found.
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(range));
        net.minecraft.world.phys.BlockHitResult block = player.level().clip(new net.minecraft.world.level.ClipContext(
                eye, end, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, player));
        if (block.getType() != net.minecraft.world.phys.HitResult.Type.MISS) end = block.getLocation();
        // Candidates come from the player's box stretched along the ray and grown by 1 + fatness
        // on every side.
        net.minecraft.world.phys.AABB area = player.getBoundingBox().expandTowards(end.subtract(eye)).inflate(1.0 + fatness);
        // Only living, non-spectator entities other than the player qualify, and the squared
        // length of the clipped ray limits the distance; null when none lies on the ray.
        return net.minecraft.world.entity.projectile.ProjectileUtil.getEntityHitResult(player, eye, end, area,
                e -> e instanceof LivingEntity && e.isAlive() && e != player && !e.isSpectator(), eye.distanceToSqr(end));
    }

    /** Position of the entity in view, or else the end of the look ray. */
    static Vec3 aimPoint(ServerPlayer player, double range) {
        // Uses fatness 0.8 and returns the entity's feet position, not the point where the ray met
        // it.
        net.minecraft.world.phys.EntityHitResult hit = lookEntity(player, range, 0.8);
        return hit != null ? hit.getEntity().position() : lookEnd(player, range);
    }

    /** Far end of the look ray, clipped by blocks. */
    static Vec3 lookEnd(ServerPlayer player, double range) {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(range));
        net.minecraft.world.phys.BlockHitResult block = player.level().clip(new net.minecraft.world.level.ClipContext(
                eye, end, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, player));
        // The block hit point, or the full-range end when the ray meets nothing.
        return block.getType() == net.minecraft.world.phys.HitResult.Type.MISS ? end : block.getLocation();
    }

    /**
     * Set while an ability deals damage, so other handlers can tell ability hits apart.
     */
    public static boolean abilityHit;

    private static boolean abilityHurt(ServerPlayer player, LivingEntity target, float amount) {
      // The flag is static and set only while hurt runs; finally clears it even if hurt throws, so
      // only damage dealt inside this call sees it true.
      abilityHit = true;
      try {
        // Ability damage is a normal player-attack source from this player.
        return target.hurt(player.damageSources().playerAttack(player), amount);
      } finally {
        abilityHit = false;
      }
    }

    /**
     * Own pets, crewmates and allied crews are never struck.
     */
    static boolean friendly(ServerPlayer player, net.minecraft.world.entity.Entity other) {
        // Mobs owned by this player count as friends.
        if (other instanceof net.minecraft.world.entity.OwnableEntity owned
                && player.getUUID().equals(owned.getOwnerUUID())) return true;
        // Players are friends only when both have crews and these are the same crew or the other
        // crew's id is in this crew's allies; a player without a crew is never a friend.
        if (other instanceof Player mate) {
            net.cynelix.profile.CrewData crews = net.cynelix.profile.CrewData.get(player.server);
            net.cynelix.profile.CrewData.Crew crew = crews.crewOf(player.getUUID());
            net.cynelix.profile.CrewData.Crew theirs = crews.crewOf(mate.getUUID());
            return crew != null && theirs != null && (crew == theirs || crew.allies.contains(theirs.id));
        }
        // Everything else, including mobs owned by other players, is fair game.
        return false;
    }

    private static void hit(ServerPlayer player, LivingEntity target, float dmg, double knockback, FruitData data) {
        if (friendly(player, target)) return;
        // Clearing invulnerableTime lets beats on consecutive ticks land instead of being
        // swallowed by the usual immunity after a hit.
        target.invulnerableTime = 0;
        if (abilityHurt(player, target, dmg)) {
            // The x and z given point from target to player, and knockback pushes the opposite
            // way, away from the player.
            target.knockback(knockback, player.getX() - target.getX(), player.getZ() - target.getZ());
            // Each landed hit gives three Gum-Gum mastery, whichever move dealt it.
            if (data.addMastery(DevilFruit.GUM_GUM, 3.0F)) levelUp(player, DevilFruit.GUM_GUM, data);
        }
    }

    // ================= Abilities =================

    /** Pistol: a stretched punch. Giant gears fatten it and hit everything around the impact. */
    private static void pistol(ServerPlayer player, FruitData data, int level) {
        // At level 5: reach 16 blocks and 7 damage, 9.1 in Gear Second.
        double reach = 10.0 + 1.2 * level;
        float dmg = (4.0F + 0.6F * level) * gearPower(data.gear());
        boolean giant = data.gear() == Ability.GEAR_THIRD || data.gear() == Ability.GEAR_FIFTH;
        // Giant forms widen the search to 1.5.
        net.minecraft.world.phys.EntityHitResult ray = lookEntity(player, reach, giant ? 1.5 : 0.3);
        Vec3 to = ray != null ? ray.getLocation() : lookEnd(player, reach);
        stretch(player, 0, to, 10, style(data));
        player.level().playSound(null, player.blockPosition(),
                net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_STRONG,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 0.8F);
        // A miss still shows the arm and plays the sound.
        if (ray == null) return;
        if (giant) {
            // In giant forms every living entity within 3 blocks of the hit point is struck, the
            // target included; hit skips friends.
            for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class,
                    new net.minecraft.world.phys.AABB(to, to).inflate(3.0),
                    e2 -> e2 != player && e2.isAlive())) hit(player, e, dmg, 1.5, data);
        } else if (ray.getEntity() instanceof LivingEntity target) {
            hit(player, target, dmg, 1.0, data);
        }
    }

    /** Grab: pull the entity in view toward the player. */
    private static void grab(ServerPlayer player, int level) {
        // Reach is 12 blocks plus the level.
        net.minecraft.world.phys.EntityHitResult ray = lookEntity(player, 12 + level, 0.3);
        Vec3 to = ray != null ? ray.getLocation() : lookEnd(player, 12 + level);
        stretch(player, 1, to, 12, style(get(player)));
        player.level().playSound(null, player.blockPosition(),
                net.minecraft.sounds.SoundEvents.FISHING_BOBBER_THROW,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 0.6F);
        if (ray == null) return;
        Entity target = ray.getEntity();
        // The target's motion is replaced: 1.6 along the line toward the player plus 0.35 up.
        // hurtMarked makes the server send the new velocity to clients.
        Vec3 pull = player.position().subtract(target.position()).normalize().scale(1.6).add(0.0, 0.35, 0.0);
        target.setDeltaMovement(pull);
        target.hurtMarked = true;
    }

    /** Rocket: launch yourself toward the block you look at. */
    private static void rocket(ServerPlayer player, int level) {
        // At level 4 the reach is 30 blocks.
        double reach = 24.0 + 1.5 * level;
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(reach));
        net.minecraft.world.phys.BlockHitResult ray = player.level().clip(new net.minecraft.world.level.ClipContext(
                eye, end, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, player));
        // With no block in reach there is a message and arms reaching to the ray's end, but no
        // movement.
        if (ray.getType() == net.minecraft.world.phys.HitResult.Type.MISS) {
            player.displayClientMessage(Component.translatable("fruit.onepiece.nothing_to_grab"), true);
            stretch(player, 2, end, 10, style(get(player))); // the arms reach into empty air
            return;
        }
        Vec3 to = ray.getLocation();
        double distance = to.distanceTo(eye);
        // Speed grows with distance and caps at 3.2: 10 blocks gives 2.1, and from 20 blocks on it
        // is 3.2.
        Vec3 pull = to.subtract(eye).normalize().scale(Math.min(3.2, 1.0 + distance * 0.11)).add(0.0, 0.35, 0.0);
        player.setDeltaMovement(pull);
        player.hurtMarked = true;
        player.fallDistance = 0.0F;             // reset the fall distance before the flight
        stretch(player, 2, to, 12, style(get(player)));
        player.level().playSound(null, player.blockPosition(),
                net.minecraft.sounds.SoundEvents.FIREWORK_ROCKET_LAUNCH,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 0.8F);
    }

    /** One Gatling beat: two random fists, and hits in a short forward cone. */
    private static void gatlingHit(ServerPlayer player, FruitData data) {
        int level = data.level(DevilFruit.GUM_GUM);
        // At level 10 with no form: 1.4 damage per beat to each target.
        float dmg = (0.6F + 0.08F * level) * gearPower(data.gear());
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // Two fists burst out this beat.
        var r = player.getRandom();
        for (int a = 0; a < 2; a++) {
            // Each fist ends 4 to 6 blocks ahead, scattered up to a block sideways and 0.75
            // vertically; it is only drawn.
            Vec3 to = eye.add(look.scale(4.0 + r.nextDouble() * 2.0))
                    .add((r.nextDouble() - 0.5) * 2.0, (r.nextDouble() - 0.5) * 1.5, (r.nextDouble() - 0.5) * 2.0);
            stretch(player, a, to, 4, style(data));
        }
        for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(6.0), e2 -> e2 != player && e2.isAlive())) {
            Vec3 to = e.position().add(0.0, e.getBbHeight() / 2.0F, 0.0).subtract(eye);
            // Targets count when their body middle is within 6.5 blocks of the eye and the dot
            // with the look exceeds 0.6, about 53 degrees off center.
            if (to.length() <= 6.5 && to.normalize().dot(look) > 0.6) hit(player, e, dmg, 0.2, data);
        }
        // The sound follows tickCount, not the beat count, so it plays at most every fourth tick.
        if (player.tickCount % 4 == 0) {
            player.level().playSound(null, player.blockPosition(),
                    net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_WEAK,
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.8F, 1.2F);
        }
    }

    /** Bazooka: a two-handed blow that hits a short forward cone hard. */
    private static void bazooka(ServerPlayer player, FruitData data, int level) {
        // At level 10 in Gear Second: (6 + 9) × 1.3 = 19.5 damage.
        float dmg = (6.0F + 0.9F * level) * gearPower(data.gear());
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        stretch(player, 2, eye.add(look.scale(5.0)), 10, style(data));
        player.level().playSound(null, player.blockPosition(),
                net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(),
                net.minecraft.sounds.SoundSource.PLAYERS, 0.6F, 1.3F);
        for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(6.0), e2 -> e2 != player && e2.isAlive())) {
            Vec3 to = e.position().add(0.0, e.getBbHeight() / 2.0F, 0.0).subtract(eye);
            // The cone reaches 6 blocks with a dot above 0.5, 60 degrees off center, and knockback
            // 3.
            if (to.length() <= 6.0 && to.normalize().dot(look) > 0.5) hit(player, e, dmg, 3.0, data);
        }
    }

    /** Hits everything in a forward cone. */
    private static void cone(ServerPlayer player, FruitData data, double reach, double dotMin,
            float dmg, double knockback) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(reach), e2 -> e2 != player && e2.isAlive())) {
            // Distance and angle run from the eye to each body's middle height; the search box is
            // the player's box grown by reach.
            Vec3 to = e.position().add(0.0, e.getBbHeight() / 2.0F, 0.0).subtract(eye);
            if (to.length() <= reach && to.normalize().dot(look) > dotMin)
                hit(player, e, dmg, knockback, data);
        }
    }

    /** Damages and knocks back every living thing near a point; returns everything in range. */
    private static java.util.List<LivingEntity> blast(ServerPlayer player, FruitData data, Vec3 at,
            double reach, float dmg, double knockback) {
        // Distance runs from each entity's feet to the point, plus the entity's width as slack: a
        // 0.6 wide mob is caught up to reach + 0.6.
        var hitList = player.level().getEntitiesOfClass(LivingEntity.class,
                new net.minecraft.world.phys.AABB(at, at).inflate(reach),
                e -> e != player && e.isAlive() && e.position().distanceTo(at) <= reach + e.getBbWidth());
        // Friends are skipped.
        for (LivingEntity e : hitList) {
            if (friendly(player, e)) continue;
            e.invulnerableTime = 0;
            if (abilityHurt(player, e, dmg)) {
                // Knockback pushes away from the blast point, not from the player.
                e.knockback(knockback, at.x - e.getX(), at.z - e.getZ());
                if (data.addMastery(DevilFruit.GUM_GUM, 3.0F)) levelUp(player, DevilFruit.GUM_GUM, data);
            }
        }
        // The list also holds friends and entities that were not hurt, so callers that move
        // targets must check friendly again.
        return hitList;
    }

    /**
     * One barrage beat: two fists of the given style at random points ahead, and a cone hit.
     */
    private static void volley(ServerPlayer player, FruitData data, float dmg,
            double reach, double dotMin, double knockback, int style) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        var r = player.getRandom();
        for (int a = 0; a < 2; a++) {
            // Fists end 60 to 90 percent of reach ahead, with the same scatter as a Gatling beat.
            Vec3 to = eye.add(look.scale(reach * (0.6 + r.nextDouble() * 0.3)))
                    .add((r.nextDouble() - 0.5) * 2.0, (r.nextDouble() - 0.5) * 1.5,
                            (r.nextDouble() - 0.5) * 2.0);
            stretch(player, a, to, 4, style);
        }
        cone(player, data, reach, dotMin, dmg, knockback);
        if (player.tickCount % 4 == 0) {
            player.level().playSound(null, player.blockPosition(),
                    net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_WEAK,
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.8F,
                    style == 0 ? 1.4F : 0.8F);
        }
    }

    /** Sends a burst of a particle at a point. */
    static void puff(ServerPlayer player, net.minecraft.core.particles.ParticleOptions particle, Vec3 at,
            int count, double spread) {
        ((net.minecraft.server.level.ServerLevel) player.level()).sendParticles(particle,
                at.x, at.y, at.z, count, spread, spread * 0.5, spread, 0.02);
    }

    /** Jet Pistol: a fast, long punch with knockback. */
    private static void jetPistol(ServerPlayer player, FruitData data, int level) {
        // Damage uses the Gear Second multiplier whatever the current form: level 10 gives (4 + 6)
        // × 1.3 = 13.
        double reach = 16.0 + 1.2 * level;
        net.minecraft.world.phys.EntityHitResult ray = lookEntity(player, reach, 0.4);
        Vec3 to = ray != null ? ray.getLocation() : lookEnd(player, reach);
        stretch(player, 0, to, 6, 0);
        puff(player, net.minecraft.core.particles.ParticleTypes.CLOUD, player.getEyePosition(), 4, 0.3);
        player.level().playSound(null, player.blockPosition(),
                net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_CRIT,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 1.5F);
        if (ray != null && ray.getEntity() instanceof LivingEntity target)
            hit(player, target, (4.0F + 0.6F * level) * gearPower(Ability.GEAR_SECOND), 1.2, data);
    }

    /** Jet Bazooka: a two-handed blow down the line of fire. */
    private static void jetBazooka(ServerPlayer player, FruitData data, int level) {
        Vec3 eye = player.getEyePosition();
        stretch(player, 2, eye.add(player.getLookAngle().scale(7.0)), 6, 0);
        puff(player, net.minecraft.core.particles.ParticleTypes.CLOUD, eye, 6, 0.4);
        player.level().playSound(null, player.blockPosition(),
                net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(),
                net.minecraft.sounds.SoundSource.PLAYERS, 0.6F, 1.6F);
        // A 7-block cone with a dot above 0.5 and knockback 4.
        cone(player, data, 7.0, 0.5, (6.0F + 0.9F * level) * gearPower(Ability.GEAR_SECOND), 4.0);
    }

    /** Elephant Gun (Gear Third): a giant fist that blasts everything around the impact. */
    private static void elephantGun(ServerPlayer player, FruitData data, int level) {
        double reach = 14 + level;
        // Reach is 14 plus the level, searched with width 1.5.
        net.minecraft.world.phys.EntityHitResult ray = lookEntity(player, reach, 1.5);
        Vec3 to = ray != null ? ray.getLocation() : lookEnd(player, reach);
        stretch(player, 0, to, 14, 1);
        player.level().playSound(null, player.blockPosition(),
                net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(),
                net.minecraft.sounds.SoundSource.PLAYERS, 0.7F, 1.1F);
        puff(player, net.minecraft.core.particles.ParticleTypes.EXPLOSION, to, 2, 1.0);
        // Everything within 3.5 blocks of the impact takes Gear Third damage, even when only a
        // block was hit: level 10 gives (7 + 9) × 1.6 = 25.6.
        blast(player, data, to, 3.5, (7.0F + 0.9F * level) * gearPower(Ability.GEAR_THIRD), 2.5);
    }

    /** Gigant Stamp (Gear Third): a stomp at the aimed spot. The blow lands
     *  ~0.5s later (see {@link #stampLands}). */
    private static void gigantStamp(ServerPlayer player, FruitData data, int level) {
        // The point is fixed now, up to 16 blocks away, so moving during the windup does not move
        // the blow.
        Vec3 to = aimPoint(player, 16.0);
        stretch(player, 0, to, 20, 5);
        player.level().playSound(null, player.blockPosition(),
                net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_SWEEP,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 0.5F);
        // Replaces any pending move; onTick calls stampLands on the tenth tick.
        BARRAGES.put(player.getUUID(), new Barrage(Ability.GIGANT_STAMP, STAMP_TICKS, to));
    }

    private static void stampLands(ServerPlayer player, FruitData data, int level, Vec3 to) {
        // Only a barrage built without a point has a null at.
        if (to == null) return;
        player.level().playSound(null, net.minecraft.core.BlockPos.containing(to),
                net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(),
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 0.8F);
        puff(player, net.minecraft.core.particles.ParticleTypes.EXPLOSION, to, 4, 1.5);
        puff(player, net.minecraft.core.particles.ParticleTypes.CLOUD, to, 20, 2.0);
        // A 4-block blast with little knockback, then each non-friend in range is pushed 0.9
        // upward on top of its current motion.
        for (LivingEntity e : blast(player, data, to, 4.0,
                (6.0F + 0.8F * level) * gearPower(Ability.GEAR_THIRD), 0.5)) {
            if (friendly(player, e)) continue;
            e.setDeltaMovement(e.getDeltaMovement().add(0.0, 0.9, 0.0));  // tossed upward
            e.hurtMarked = true;
        }
    }

    /** Kong Gun (Gear Fourth): a huge punch that launches its target, with a weaker splash around it. */
    private static void kongGun(ServerPlayer player, FruitData data, int level) {
        double reach = 12 + level;
        net.minecraft.world.phys.EntityHitResult ray = lookEntity(player, reach, 1.0);
        Vec3 to = ray != null ? ray.getLocation() : lookEnd(player, reach);
        stretch(player, 0, to, 12, 3);
        player.level().playSound(null, player.blockPosition(),
                net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(),
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 0.7F);
        puff(player, net.minecraft.core.particles.ParticleTypes.EXPLOSION, to, 3, 1.0);
        // At level 10: (9 + 10) × 2.0 = 38 to the direct target, and 40 percent of that, 15.2, as
        // splash.
        float dmg = (9.0F + 1.0F * level) * gearPower(Ability.GEAR_FOURTH);
        if (ray != null && ray.getEntity() instanceof LivingEntity point && !friendly(player, point)) {
            hit(player, point, dmg, 1.0, data);
            // The target's motion is replaced by three times the look direction plus 0.6 up.
            point.setDeltaMovement(player.getLookAngle().scale(3.0).add(0.0, 0.6, 0.0));
            point.hurtMarked = true;
        }
        blast(player, data, to, 3.0, dmg * 0.4F, 2.0);   // splash around the impact
    }

    /** Culverin (Gear Fourth): a homing punch at the best-placed foe in view. */
    private static void culverin(ServerPlayer player, FruitData data, int level) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        net.minecraft.world.entity.LivingEntity best = null;
        // Lowest score wins; the maximum start means any candidate beats it.
        double bestScore = Double.MAX_VALUE;
        for (net.minecraft.world.entity.LivingEntity e : player.level().getEntitiesOfClass(
                net.minecraft.world.entity.LivingEntity.class,
                player.getBoundingBox().inflate(24.0),
                e2 -> e2 != player && e2.isAlive() && !e2.isSpectator() && !friendly(player, e2))) {
            Vec3 to = e.position().add(0.0, e.getBbHeight() / 2.0, 0.0).subtract(eye);
            double distance = to.length();
            // Scores trade distance against centering: a foe 10 blocks away dead ahead scores 10 ×
            // 1 = 10, while one 6 blocks away at dot 0.5 scores 6 × 1.5 = 9 and is picked.
            double dot = to.normalize().dot(look);
            // A dot below 0.25 is more than about 75 degrees off the look.
            if (distance > 24.0 || dot < 0.25) continue;            // must be somewhere in view
            double score = distance * (2.0 - dot);                  // near and centered wins
            if (score < bestScore) { bestScore = score; best = e; }
        }
        if (best == null) {
            player.displayClientMessage(Component.translatable("fruit.onepiece.no_target"), true);
            stretch(player, 1, eye.add(look.scale(12.0)), 10, 3);   // the punch goes out anyway
            return;
        }
        Vec3 to = best.position().add(0.0, best.getBbHeight() / 2.0, 0.0);
        stretch(player, 1, to, 12, 3);
        player.level().playSound(null, player.blockPosition(),
                net.minecraft.sounds.SoundEvents.TRIDENT_RIPTIDE_1.value(),
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 0.7F);
        // Level 10 deals (6 + 7) × 2.0 = 26 with knockback 2.
        hit(player, best, (6.0F + 0.7F * level) * gearPower(Ability.GEAR_FOURTH), 2.0, data);
    }

    /** Bajrang Gun (Gear Fifth): a huge fist at the aimed spot that throws everyone around it outward. */
    private static void bajrangGun(ServerPlayer player, FruitData data, int level) {
        // Aims up to 30 blocks, at an entity's feet or the end of the ray.
        Vec3 to = aimPoint(player, 30.0);
        stretch(player, 0, to, 20, 1);
        player.level().playSound(null, net.minecraft.core.BlockPos.containing(to),
                net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(),
                net.minecraft.sounds.SoundSource.PLAYERS, 2.0F, 0.6F);
        player.level().playSound(null, player.blockPosition(),
                net.minecraft.sounds.SoundEvents.NOTE_BLOCK_BASEDRUM.value(),
                net.minecraft.sounds.SoundSource.PLAYERS, 1.2F, 0.5F);
        puff(player, net.minecraft.core.particles.ParticleTypes.EXPLOSION_EMITTER, to, 1, 0.0);
        puff(player, net.minecraft.core.particles.ParticleTypes.CLOUD, to, 40, 3.0);
        // The blast itself has no knockback because motion is set afterwards; level 10 deals (10 +
        // 12) × 2.2 = 48.4.
        for (LivingEntity e : blast(player, data, to, 6.0,
                (10.0F + 1.2F * level) * gearPower(Ability.GEAR_FIFTH), 0.0)) {
            if (friendly(player, e)) continue;
            // The push is horizontal only; an entity almost exactly at the center gets no sideways
            // push, just the 0.8 lift.
            Vec3 away = e.position().subtract(to).multiply(1.0, 0.0, 1.0);
            away = away.lengthSqr() < 1.0E-4 ? new Vec3(0.0, 0.0, 0.0) : away.normalize().scale(2.0);
            e.setDeltaMovement(away.add(0.0, 0.8, 0.0));
            e.hurtMarked = true;
        }
    }

    /** Dawn Whip: a long sweep out at hip height; the blow lands later (see {@link #whipLands}). */
    private static void dawnWhip(ServerPlayer player, FruitData data, int level) {
        Vec3 hip = player.position().add(0.0, 0.75, 0.0);
        // Looking straight up or down leaves almost no horizontal part, so the body's yaw gives
        // the heading instead.
        Vec3 ahead = player.getLookAngle().multiply(1.0, 0.0, 1.0);
        ahead = ahead.lengthSqr() < 1.0E-4
                ? Vec3.directionFromRotation(0.0F, player.getYRot()) : ahead.normalize();
        // The whip's end is 8 blocks ahead at hip height, 0.75 above the feet.
        Vec3 at = hip.add(ahead.scale(8.0));
        stretch(player, 0, at, 22, 12);
        player.level().playSound(null, player.blockPosition(),
                net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_SWEEP,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.8F, 1.4F);
        // Lands after 14 counts through onTick, replacing any pending move.
        BARRAGES.put(player.getUUID(), new Barrage(Ability.DAWN_WHIP, 14, at));
    }

    /** The whip lands: hits everything in a wide arc ahead. */
    private static void whipLands(ServerPlayer player, FruitData data, int level, Vec3 at) {
        Vec3 hip = player.position().add(0.0, 0.75, 0.0);
        // The heading is recomputed from the stored end point to the current hip, so the blow
        // keeps aiming at the original spot if the player turned.
        Vec3 ahead = at.subtract(hip).multiply(1.0, 0.0, 1.0);
        ahead = ahead.lengthSqr() < 1.0E-4
                ? Vec3.directionFromRotation(0.0F, player.getYRot()) : ahead.normalize();
        player.level().playSound(null, player.blockPosition(),
                net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_SWEEP,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.2F, 0.6F);
        // Seven particles from -1.2 to 1.2 radians around the heading, 4.5 blocks out.
        for (int i = -3; i <= 3; i++)     // sweep particles along the arc
            puff(player, net.minecraft.core.particles.ParticleTypes.SWEEP_ATTACK,
                    hip.add(ahead.yRot(i * 0.4F).scale(4.5)), 1, 0.0);
        for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(8.0, 3.0, 8.0),
                e2 -> e2 != player && e2.isAlive())) {
            Vec3 to = e.position().subtract(player.position()).multiply(1.0, 0.0, 1.0);
            double d = to.length();
            // Anything within half a block is always hit; others need to be within 8 blocks and no
            // more than about 72 degrees off the heading, a dot of 0.3.
            if (d > 8.0 || (d > 0.5 && to.normalize().dot(ahead) < 0.3)) continue;
            // Level 10 deals (6 + 7) × 2.2 = 28.6 with knockback 3.
            hit(player, e, (6.0F + 0.7F * level) * gearPower(Ability.GEAR_FIFTH), 3.0, data);
        }
    }

    /** Rubber World: a shockwave that throws nearby foes up, and bounces the user up too. */
    private static void rubberWorld(ServerPlayer player, FruitData data, int level) {
        Vec3 at = player.position();
        player.level().playSound(null, player.blockPosition(),
                net.minecraft.sounds.SoundEvents.SLIME_BLOCK_FALL,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.5F, 0.5F);
        player.level().playSound(null, player.blockPosition(),
                net.minecraft.sounds.SoundEvents.NOTE_BLOCK_BASEDRUM.value(),
                net.minecraft.sounds.SoundSource.PLAYERS, 1.2F, 0.7F);
        // Rings of dust around the user.
        for (int i = 0; i < 24; i++) {
            // Twenty-four angles 15 degrees apart, each with puffs at radii 3, 6.5 and 10, which
            // makes 72 puffs.
            double angle = i * Math.PI / 12.0;
            for (double r = 3.0; r <= 10.0; r += 3.5)
                puff(player, net.minecraft.core.particles.ParticleTypes.CLOUD,
                        at.add(Math.cos(angle) * r, 0.1, Math.sin(angle) * r), 1, 0.1);
        }
        for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(10.0, 3.0, 10.0),
                e2 -> e2 != player && e2.isAlive())) {
            // Range is horizontal, 10 blocks around the starting position, within the search box's
            // 3 blocks up or down.
            if (friendly(player, e) || e.position().subtract(at).horizontalDistance() > 10.0) continue;
            // No knockback here, because motion is set just below; level 10 deals (2 + 3) × 2.2 =
            // 11.
            hit(player, e, (2.0F + 0.3F * level) * gearPower(Ability.GEAR_FIFTH), 0.0, data);
            // Horizontal motion keeps 30 percent and vertical motion is replaced by 1.3 upward.
            e.setDeltaMovement(e.getDeltaMovement().multiply(0.3, 0.0, 0.3).add(0.0, 1.3, 0.0));
            e.hurtMarked = true;
        }
        // The user bounces up as well.
        player.setDeltaMovement(player.getDeltaMovement().add(0.0, 1.0, 0.0));
        // hurtMarked makes the upward push reach the player's own client.
        player.hurtMarked = true;
    }

    /**
     * Gear Fourth bounce: resets the fall distance and shows a push-off below the player.
     */
    public static void boundBoost(ServerPlayer player) {
        FruitData data = get(player);
        // Does nothing unless the player is in Gear Fourth and has powers.
        if (data.gear() != Ability.GEAR_FOURTH || powerless(player)) return;
        player.fallDistance = 0.0F;
        Vec3 look = player.getLookAngle();
        stretch(player, 2, player.position().add(look.x * 0.3, -2.5, look.z * 0.3), 6, 3);
        puff(player, net.minecraft.core.particles.ParticleTypes.CLOUD, player.position(), 6, 0.4);
        player.level().playSound(null, player.blockPosition(),
                net.minecraft.sounds.SoundEvents.FIREWORK_ROCKET_BLAST,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.7F, 0.6F);
    }

    /** Transformation duration by form and mastery (seconds). */
    public static int gearSeconds(Ability gear, int level) {
        // Four extra seconds per level past the form's unlock level.
        int bonus = 4 * Math.max(0, level - gear.level());
        // Three levels past the unlock level, Gear Second lasts 60 + 12 = 72 seconds, which
        // setGear turns into 1440 ticks.
        return switch (gear) {
            case GEAR_SECOND -> 60 + bonus;
            case GEAR_THIRD -> 45 + bonus;
            case GEAR_FOURTH -> 30 + bonus;
            case AMARU -> 30 + bonus;
            case SOUL_PROJECTION -> 60 + bonus;
            case ROOM -> 45 + bonus;
            default -> 25 + bonus;
        };
    }

    /** Full recovery cooldown of a form, in seconds. */
    public static int gearRecovery(Ability gear) {
        // In seconds; setGear multiplies by 20. Forms not listed, such as Gear Fifth and Amaru,
        // take 60.
        return switch (gear) {
            case GEAR_SECOND, SOUL_PROJECTION, ROOM -> 20;
            case GEAR_THIRD -> 30;
            case GEAR_FOURTH -> 45;
            default -> 60;
        };
    }

    /** Ends the active form, if any. */
    static void endForm(ServerPlayer player) {
        FruitData data = get(player);
        // No form means nothing to end and no sync.
        if (data.gear() == null) return;
        setGear(player, data, null);
        sync(player);
    }

    /** Activate a gear (or another form), or deactivate the current one. */
    private static void setGear(ServerPlayer player, FruitData data, Ability newGear) {
      // A voluntary change, so recovery follows the time spent in the form.
      setGear(player, data, newGear, false);
    }

    /**
     * Leaving a form owes its recovery: one that {@code ranOutOfTime} pays the full recovery,
     * otherwise half the time it was in use, at least its base cooldown and at most the full recovery.
     */
    private static void setGear(ServerPlayer player, FruitData data, Ability newGear, boolean ranOutOfTime) {
      Ability old = data.gear();
      // Re-entering the same form charges nothing; use dismisses a form instead of passing it
      // again.
      if (old != null && old != newGear) {
        // Gear Third's full recovery is 600 ticks. Leaving after 400 ticks in use owes max(base
        // cooldown, min(600, 200)), so 200 unless the base cooldown is longer; running out owes
        // 600.
        int used = data.gearFull() - data.gearTicks();
        int full = gearRecovery(old) * 20;
        data.setCooldown(old, ranOutOfTime ? full : Math.max(old.cooldown(), Math.min(full, used / 2)));
      }
      // Leaving Soul Projection returns the spirit to its body.
      if (old == Ability.SOUL_PROJECTION && newGear != old) net.cynelix.fruit.ReviveServer.returnToBody(player);
      // Soul Projection fails if the spirit cannot leave the body.
      if (newGear == Ability.SOUL_PROJECTION && old != newGear
              && !net.cynelix.fruit.ReviveServer.leaveBody(player, data)) return;
      // Leaving Room closes it.
      if (old == Ability.ROOM && newGear != old) net.cynelix.fruit.OpeServer.closeRoom(player);
      // Reached only when Soul Projection was not requested or the spirit could leave; from here
      // the new form is recorded.
      data.setGear(newGear);
      // Timer length uses the raw level of the form's own fruit, and re-entering the same form
      // restarts it.
      if (newGear != null) data.startGearTimer(gearSeconds(newGear, data.rawLevel(newGear.fruit())) * 20);
      // A new Room lasts as long as the form.
      if (newGear == Ability.ROOM && old != newGear)
        net.cynelix.fruit.OpeServer.openRoom(player, data, data.gearTicks());
      // Size and effects apply at once; onTick re-applies the effects every second.
      applyGear(player, newGear);
      if (newGear == null) {
        player.serverLevel().playSound(null, player.blockPosition(),
                net.minecraft.sounds.SoundEvents.FIRE_EXTINGUISH,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.6F, 1.2F);
      } else {
        // A sound per form.
        net.minecraft.core.BlockPos at = player.blockPosition();
        net.minecraft.sounds.SoundEvent sound = switch (newGear) {
            case GEAR_SECOND -> net.minecraft.sounds.SoundEvents.LAVA_EXTINGUISH;
            case GEAR_THIRD -> net.minecraft.sounds.SoundEvents.PLAYER_BREATH;
            case GEAR_FOURTH -> net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_NETHERITE.value();
            case AMARU -> net.minecraft.sounds.SoundEvents.LIGHTNING_BOLT_THUNDER;
            case SOUL_PROJECTION -> net.minecraft.sounds.SoundEvents.SOUL_ESCAPE.value();
            case ROOM -> net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_RESONATE;
            default -> net.minecraft.sounds.SoundEvents.NOTE_BLOCK_BASEDRUM.value();
        };
        // Gear Fifth shares the default sound at a lower pitch.
        player.serverLevel().playSound(null, at, sound, net.minecraft.sounds.SoundSource.PLAYERS, 1.2F, newGear == Ability.GEAR_FIFTH ? 0.6F : 1.0F);
        player.displayClientMessage(newGear.displayName(), true);
      }
      // Tell the player and everyone watching about the form change.
      net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
              new FruitNetwork.GearVisual(player.getId(), newGear == null ? -1 : newGear.ordinal()));
    }

    private static void effect(ServerPlayer player, net.minecraft.core.Holder<MobEffect> type, int amplifier) {
        // 45 ticks outlasts the 20-tick refresh in onTick, so effects never lapse while the form
        // lasts; they are ambient, hidden as particles, but show an icon.
        player.addEffect(new MobEffectInstance(type, 45, amplifier, true, false, true));
    }

    private static void applyGear(ServerPlayer player, Ability gear) {
      // Gear size is a scale attribute modifier under a fixed id, so it follows dismissal,
      // death and re-application by replacement instead of accumulating.
      net.minecraft.world.entity.ai.attributes.AttributeInstance scale = player.getAttribute(Attributes.SCALE);
      // ADD_MULTIPLIED_BASE adds a share of the base: Gear Fourth gives 1.35 times base size, Gear
      // Fifth 1.15 and Amaru 2. Other forms and no form remove the modifier.
      double size = gear == Ability.GEAR_FOURTH ? 0.35 : gear == Ability.GEAR_FIFTH ? 0.15
              : gear == Ability.AMARU ? 1.0 : 0.0;
      if (scale != null) {
        if (size > 0.0) scale.addOrUpdateTransientModifier(new AttributeModifier(GEAR_SCALE, size,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        else scale.removeModifier(GEAR_SCALE);
      }
      // With no form only the size is reset; effects already given wear off by themselves.
      if (gear == null) return;
      switch (gear) {
        case GEAR_SECOND -> {
          effect(player, MobEffects.MOVEMENT_SPEED, 2);
          effect(player, MobEffects.DAMAGE_BOOST, 0);
          effect(player, MobEffects.JUMP, 1);
        }
        case GEAR_THIRD -> effect(player, MobEffects.DAMAGE_BOOST, 1);
        case GEAR_FOURTH -> {
          // Strength III, Resistance I, Jump Boost III and Slow Falling.
          effect(player, MobEffects.DAMAGE_BOOST, 2);
          effect(player, MobEffects.DAMAGE_RESISTANCE, 0);
          effect(player, MobEffects.JUMP, 2);
          effect(player, MobEffects.SLOW_FALLING, 0);
        }
        case AMARU -> {
          effect(player, MobEffects.DAMAGE_BOOST, 2);
          effect(player, MobEffects.DAMAGE_RESISTANCE, 1);
          effect(player, MobEffects.MOVEMENT_SPEED, 1);
        }
        case ROOM -> { /* no effects */ }
        // Forms not listed, such as Gear Fifth and Soul Projection, get this strongest set.
        default -> {
          effect(player, MobEffects.DAMAGE_BOOST, 2);
          effect(player, MobEffects.DAMAGE_RESISTANCE, 1);
          effect(player, MobEffects.MOVEMENT_SPEED, 1);
          effect(player, MobEffects.JUMP, 2);
        }
      }
    }

    // ---- Level-up: unlocks announce themselves ----

    /** Announces a level-up and every ability unlocked at the new level. */
    static void levelUp(ServerPlayer player, DevilFruit fruit, FruitData data) {
        // The level-up line goes to the action bar, while each unlock below goes to chat.
        player.displayClientMessage(Component.translatable("fruit.onepiece.level_up",
                fruit.displayName(), data.rawLevel(fruit)), true);
        player.level().playSound(null, player.blockPosition(),
                net.minecraft.sounds.SoundEvents.PLAYER_LEVELUP,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.6F, 1.2F);
        // The profile is told the new raw level before unlocks are listed.
        net.cynelix.profile.ProfileServer.onLevelUp(player, data.rawLevel(fruit));
        for (Ability a : fruit.abilities()) {
            // Only abilities whose unlock level equals the new raw level are announced.
            if (a.level() != data.rawLevel(fruit)) continue;
            player.sendSystemMessage(a.form() == null
                    ? Component.translatable("fruit.onepiece.unlocked", a.displayName())
                    : Component.translatable("fruit.onepiece.unlocked_form", a.form().displayName(), a.displayName()));
        }
    }

    /** Removes a fruit's power and makes the fruit available again; losing the Gum-Gum re-rolls Shanks' chests. */
    public static void takePower(ServerPlayer player, DevilFruit fruit) {
        FruitData data = get(player);
        if (!data.has(fruit)) return;
        // A form of this fruit is ended through setGear first, so a spirit returns or a Room
        // closes before the level goes to zero.
        if (data.gear() != null && data.gear().fruit() == fruit) setGear(player, data, null);
        data.setLevel(fruit, 0);
        // Without repeats the fruit becomes available to find again.
        if (!FruitRules.repeats(player.serverLevel()))
            FruitWorldData.get(player.server).setState(fruit, FruitWorldData.State.AVAILABLE);
        // The reroll runs even with repeats on, unlike the state change above.
        if (fruit == DevilFruit.GUM_GUM) FruitWorldData.get(player.server).rerollShanks();
        sync(player);
    }
}
