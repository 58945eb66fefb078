package net.cynelix.block;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import com.google.gson.JsonParser;

import example.OnePieceHost;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.loot.LootModifierManager;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** Test support for block, item and material tests: a player's clicks and what the player was told. */
public final class Kit {
    private Kit() {}

    /** Ground level of the host's flat world: the top of its grass layer is one below. */
    public static BlockPos ground(OnePieceHost host) {
        ServerLevel level = host.server().overworld();
        return new BlockPos(0, level.getMinBuildHeight() + 4, 0);
    }

    /** A right-click with the main hand's item on a face of the block at pos. */
    public static InteractionResult click(ServerPlayer p, BlockPos pos, Direction face) {
        Vec3 at = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        return p.gameMode.useItemOn(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(at, face, pos, false));
    }

    /** A right-click in the air with the main hand's item. */
    public static InteractionResult use(ServerPlayer p) {
        return p.gameMode.useItem(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND);
    }

    /** Puts the stack in the main hand and clicks it onto a face of the block at pos. */
    public static InteractionResult place(ServerPlayer p, ItemStack stack, BlockPos against, Direction face) {
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return click(p, against, face);
    }

    public static void set(ServerLevel level, BlockPos pos, Block block) {
        level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
    }

    public static BlockState at(ServerLevel level, BlockPos pos) {
        return level.getBlockState(pos);
    }

    /** Everything the player was told (chat and action bar), then forgets it. */
    public static List<String> told(ServerPlayer p) {
        List<String> out = p.connection.sentPackets().stream().filter(ClientboundSystemChatPacket.class::isInstance)
                .map(c -> ((ClientboundSystemChatPacket) c).content().getString()).toList();
        p.connection.clearSent();
        return out;
    }

    /** A payload from this player's client, handed to the handler the mod registered for it. */
    public static void send(ServerPlayer from, CustomPacketPayload payload) {
        NetworkRegistry.handle(payload, new IPayloadContext() {
            public Player player() { return from; }
            public CompletableFuture<Void> enqueueWork(Runnable task) { task.run(); return CompletableFuture.completedFuture(null); }
            public <T> CompletableFuture<T> enqueueWork(Supplier<T> task) { return CompletableFuture.completedFuture(task.get()); }
            public PacketFlow flow() { return PacketFlow.SERVERBOUND; }
            public void reply(CustomPacketPayload p) { from.connection.send(p); }
            public void disconnect(Component reason) { }
        });
    }

    /** A global loot modifier as a data pack lists it: data/neoforge/... names it, its own file holds json. */
    public static void lootModifier(OnePieceHost host, String id, String json) {
        LootModifierManager mods = host.server().getLootModifierManager();
        mods.accept(LootModifierManager.INDEX, JsonParser.parseString("{\"entries\":[\"" + id + "\"]}").getAsJsonObject());
        mods.accept(ResourceLocation.parse(id), JsonParser.parseString(json).getAsJsonObject());
        mods.load();
    }

    /** One roll of an empty loot table with this id, global loot modifiers included. */
    public static List<ItemStack> roll(OnePieceHost host, String table) {
        ServerLevel level = host.server().overworld();
        var key = ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.parse(table));
        host.server().reloadableRegistries().putLootTable(key, new LootTable(List.of()));
        return host.server().reloadableRegistries().getLootTable(key).getRandomItems(new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.ZERO).create(LootContextParamSets.CHEST), 0L);
    }
}
