/*
 * Registers one sword item per Meito constant and a chest-loot modifier, keeps each online
 * player's carried blades in sync with clients, and applies blade traits to melee hits. Every
 * fifth server tick onTick scans each player's hotbar and offhand, reconciles the result into
 * ORDER and, when it differs from SENT, broadcasts a Carried payload that MeitoClient.handle
 * consumes. SENT also serves as the cache replayed to players who start tracking someone. Clearing
 * SENT on clone or respawn forces a fresh send on the next scan. register must receive the mod bus
 * before the registry events, since the deferred registers and the payload handler attach only
 * there.
 */
package net.cynelix.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.cynelix.client.MeitoClient;
import net.cynelix.haki.HakiData;
import net.cynelix.haki.HakiServer;
import net.cynelix.haki.HakiType;
import net.cynelix.haki.PowerLevel;

public final class MeitoServer {

    private MeitoServer() {}

    /**
     * Uses the same namespace as the ModItems register, so item ids across both must not collide.
     */
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("onepiece");
    private static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> LOOT =
            DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "onepiece");

    /**
     * Filled by the static block with one entry per Meito constant; the values resolve to items
     * only after the item registry event.
     */
    public static final Map<Meito, DeferredItem<MeitoItem>> SWORDS = new EnumMap<>(Meito.class);

    static {
        // Each item id comes from the constant's id field, so those ids must be unique across
        // Meito; the supplier captures the constant so each MeitoItem knows its blade.
        for (Meito m : Meito.values()) SWORDS.put(m, ITEMS.register(m.id, () -> new MeitoItem(m)));
        // Loot modifier JSON names this codec by its type, skillful_blade.
        LOOT.register("skillful_blade", () -> SkillfulBladeLoot.CODEC);
    }

    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        LOOT.register(modEventBus);
        // The payload uses protocol version "1"; enqueueWork makes MeitoClient.handle run on the
        // client main thread rather than the network thread.
        modEventBus.addListener((RegisterPayloadHandlersEvent e) ->
                e.registrar("1").playToClient(Carried.TYPE, Carried.CODEC,
                        (p, ctx) -> ctx.enqueueWork(() -> MeitoClient.handle(p))));

        NeoForge.EVENT_BUS.addListener(MeitoServer::onTick);
        NeoForge.EVENT_BUS.addListener(MeitoServer::onHurt);
        // Send a player's carried blades to anyone who starts watching them.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.StartTracking e) -> {
            // t is the watched player and w the new watcher. If t has no SENT entry yet, nothing
            // is sent, but the next scan finds SENT null and broadcasts anyway, reaching w then.
            if (e.getTarget() instanceof ServerPlayer t && e.getEntity() instanceof ServerPlayer w) {
                List<Integer> list = SENT.get(t.getUUID());
                if (list != null) PacketDistributor.sendToPlayer(w, new Carried(t.getId(), list));
            }
        });
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> {
            // Logout drops both maps, so a returning player starts with a fresh first-seen order.
            ORDER.remove(e.getEntity().getUUID()); SENT.remove(e.getEntity().getUUID()); });
        // Clone and respawn clear only SENT. ORDER survives, and because order.equals(null) is
        // false, the next scan rebroadcasts the list under the new entity's id.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.Clone e) -> SENT.remove(e.getEntity().getUUID()));
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerRespawnEvent e) ->
                SENT.remove(e.getEntity().getUUID()));
    }

    /**
     * Valid only after the item registry has fired.
     */
    public static MeitoItem item(Meito m) { return SWORDS.get(m).get(); }

    // ===== which blades each player carries (stable order, sent to clients) =====

    public record Carried(int entity, List<Integer> swords) implements CustomPacketPayload {
        public static final Type<Carried> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("onepiece", "meito_carried"));
        /**
         * Wire format: the entity id, then a length-prefixed list of blade ordinals, all as
         * variable-length ints.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Carried> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Carried::entity,
                ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), Carried::swords, Carried::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** First-seen order of carried blades per player (kept while a blade moves between slots,
     * new blades appended, removed ones dropped). */
    private static final Map<UUID, List<Integer>> ORDER = new HashMap<>();
    /**
     * Holds the last list broadcast per player as an immutable copy, so later edits to ORDER
     * cannot change it; each scan compares against it to suppress unchanged sends, and new
     * trackers are sent it.
     */
    private static final Map<UUID, List<Integer>> SENT = new HashMap<>();

    private static void onTick(ServerTickEvent.Post ev) {
        // Runs on ticks divisible by 5, so a change reaches clients within five ticks.
        if (ev.getServer().getTickCount() % 5 != 0) return;
        for (ServerPlayer p : ev.getServer().getPlayerList().getPlayers()) {
            List<Integer> order = ORDER.computeIfAbsent(p.getUUID(), k -> new ArrayList<>());
            List<Integer> now = new ArrayList<>();
            // Only hotbar slots 0 to 8 and the offhand count, so a blade elsewhere in the
            // inventory is not carried. Two copies of one blade give two entries.
            for (int i = 0; i < 9; i++) add(now, p.getInventory().getItem(i));
            add(now, p.getOffhandItem());
            List<Integer> left = new ArrayList<>(now);
            // Reconciles as a multiset: each entry in order consumes one matching entry from left,
            // and entries with no match are dropped. m is an Integer, so this calls
            // remove(Object), not remove(int index). Example: order [3, 1] and now [1, 5]. 3 finds
            // no match and is dropped; 1 consumes its match, leaving left [5]; the append gives
            // [1, 5].
            order.removeIf(m -> !left.remove(m));   // drop ids that left the inventory
            order.addAll(left);                     // append brand-new blades at the end
            // equals compares contents, so moving a blade between slots without changing the set
            // sends nothing. A change goes to the player and to everyone tracking them.
            if (!order.equals(SENT.get(p.getUUID()))) {
                List<Integer> copy = List.copyOf(order);
                SENT.put(p.getUUID(), copy);
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(p, new Carried(p.getId(), copy));
            }
        }
    }

    /** Adds the stack's blade ordinal if it is a meito. */
    private static void add(List<Integer> list, ItemStack s) {
        // The ordinal is the wire id, so client and server must share Meito's declaration order.
        if (s.getItem() instanceof MeitoItem mi) list.add(mi.meito().ordinal());
    }

    // ===== server: cursed/power behaviour =====

    /** Blade traits applied to the holder's melee hits. */
    private static void onHurt(LivingIncomingDamageEvent ev) {
        // Only damage whose direct entity is a player and whose type is player_attack passes, so a
        // player's projectiles are ignored and the blade must be in the main hand.
        if (!(ev.getSource().getDirectEntity() instanceof ServerPlayer me)
                || !ev.getSource().is(DamageTypes.PLAYER_ATTACK)) return;
        if (!(me.getMainHandItem().getItem() instanceof MeitoItem mi)) return;
        Meito m = mi.meito();
        switch (m.trait) {
            // Scales the armour reduction rather than the damage: armour that would absorb 5
            // points absorbs 4.
            case BLACK_BLADE -> ev.addReductionModifier(
                    DamageContainer.Reduction.ARMOR,
                    (c, r) -> r * 0.80f);   // 20% armour piercing
            case DRAWS_HAKI -> {
                HakiData hd = HakiServer.get(me);
                // Armament Haki with any energy left gives the larger bonus and costs 8% of max
                // energy, floored at 0. With max 100 and 5 energy left, 5 - 8 clamps to 0. sync
                // then pushes the new energy to the client.
                if (hd.has(HakiType.ARMAMENT) && hd.energy() > 0) {
                    ev.setAmount(ev.getAmount() * 1.3f);                       // armed: big hit
                    hd.setEnergy(Math.max(0, hd.energy() - hd.maxEnergy() * 0.08f));
                    HakiServer.sync(me);
                } else {
                    // Without Armament Haki or with no energy, the hit grows by 15% and the player
                    // pays 5 exhaustion instead.
                    ev.setAmount(ev.getAmount() * 1.15f);                      // without Haki: still draws a bit
                    me.causeFoodExhaustion(5f);
                }
            }
            case CURSED -> {
                // nextFloat lies in [0, 1), so a curse chance of 0 never triggers and 1 always
                // does. The self-damage is magic: 5 for Shodai Kitetsu, 3 for other cursed blades.
                // The message shows on the action bar.
                if (me.getRandom().nextFloat() < m.curseChance(PowerLevel.of(me))) {
                    me.hurt(me.damageSources().magic(), m == Meito.SHODAI_KITETSU ? 5f : 3f);
                    me.displayClientMessage(Component.translatable("meito.onepiece.curse_bites")
                            .withStyle(ChatFormatting.DARK_RED), true);
                }
            }
            // Traits without a case leave the hit unchanged.
            default -> {}
        }
    }

    /** Adds a random skillful blade to chest loot, with a separate chance for treasure chests. */
    public static class SkillfulBladeLoot extends LootModifier {
        /**
         * Besides the inherited conditions, the JSON must supply both chance and treasure_chance.
         */
        public static final MapCodec<SkillfulBladeLoot> CODEC = RecordCodecBuilder.mapCodec(inst -> codecStart(inst)
                .and(Codec.FLOAT.fieldOf("chance").forGetter(m -> m.chance))
                .and(Codec.FLOAT.fieldOf("treasure_chance").forGetter(m -> m.treasureChance))
                .apply(inst, SkillfulBladeLoot::new));
        private final float chance, treasureChance;

        public SkillfulBladeLoot(LootItemCondition[] conditions, float chance, float treasureChance) {
            super(conditions);
            this.chance = chance;
            this.treasureChance = treasureChance;
        }

        @Override
        protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext ctx) {
            String table = ctx.getQueriedLootTableId().getPath();
            // Only the path is tested, so chest tables in any namespace qualify.
            if (!table.startsWith("chests/")) return loot;  // chest loot tables only
            // These are substring tests, so any chest table whose path contains either name uses
            // treasureChance.
            boolean treasure = table.contains("buried_treasure") || table.contains("shipwreck_treasure");
            // A blade is added only when the roll is below the chance: with chance 0.05, a roll of
            // 0.03 adds one and 0.07 returns the loot unchanged.
            if (ctx.getRandom().nextFloat() >= (treasure ? treasureChance : chance)) return loot;
            List<Meito> pool = new ArrayList<>();
            // Rebuilds the pool each call from every SKILLFUL constant; one is then picked
            // uniformly and appended as a single stack.
            for (Meito m : Meito.values()) if (m.grade == Meito.Grade.SKILLFUL) pool.add(m);
            loot.add(new ItemStack(item(pool.get(ctx.getRandom().nextInt(pool.size())))));
            return loot;
        }

        @Override
        public MapCodec<? extends IGlobalLootModifier> codec() { return (MapCodec<? extends IGlobalLootModifier>) CODEC; }
    }
}
