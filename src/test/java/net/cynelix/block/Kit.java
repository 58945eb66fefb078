package net.cynelix.block;

import java.util.List;

import com.google.gson.JsonParser;
import example.OnePieceHost;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.loot.LootModifierManager;
import org.junit.jupiter.api.BeforeEach;

/** A fresh server for each test, Dev standing on the ground at g, and the ways a player acts in it. */
public abstract class Kit {
    protected OnePieceHost host;
    protected ServerPlayer dev;
    protected ServerLevel level;
    protected BlockPos g;

    @BeforeEach
    public void boot() {
        host = OnePieceHost.start();
        dev = host.player();
        level = host.server().overworld();
        g = new BlockPos(0, level.getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0);
        dev.teleportTo(0.5, g.getY(), 0.5);
        dev.connection.clearSent();
    }

    protected static ItemStack stack(ItemLike item) {
        return new ItemStack(item);
    }

    protected static void hold(ServerPlayer p, ItemStack stack) {
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
    }

    /** A right-click with the held item on a face of the block at pos. */
    protected static void click(ServerPlayer p, BlockPos pos, Direction face) {
        Vec3 at = Vec3.atCenterOf(pos).add(Vec3.atLowerCornerOf(face.getNormal()).scale(0.5));
        p.gameMode.useItemOn(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND, new BlockHitResult(at, face, pos, false));
    }

    protected static void place(ServerPlayer p, ItemStack stack, BlockPos pos, Direction face) {
        hold(p, stack);
        click(p, pos, face);
    }

    protected static void touch(ServerPlayer p, BlockPos pos) {
        place(p, ItemStack.EMPTY, pos, Direction.UP);
    }

    /** A right-click in the air with the held item. */
    protected static void use(ServerPlayer p) {
        p.gameMode.useItem(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND);
    }

    protected void set(BlockPos pos, Block block) {
        level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** What the player was told (chat and action bar) since last asked. */
    protected static List<String> told(ServerPlayer p) {
        List<String> out = p.connection.sentPackets().stream().filter(ClientboundSystemChatPacket.class::isInstance)
                .map(c -> ((ClientboundSystemChatPacket) c).content().getString()).toList();
        p.connection.clearSent();
        return out;
    }

    /** A global loot modifier as a data pack brings it. */
    protected void lootModifier(String id, String json) {
        LootModifierManager mods = host.server().getLootModifierManager();
        mods.accept(LootModifierManager.INDEX, JsonParser.parseString("{'entries':['" + id + "']}").getAsJsonObject());
        mods.accept(ResourceLocation.parse(id), JsonParser.parseString(json).getAsJsonObject());
        mods.load();
    }

    /** One roll of an empty loot table of this id, with the global loot modifiers. */
    protected List<ItemStack> roll(String table) {
        var key = ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.parse(table));
        host.server().reloadableRegistries().putLootTable(key, new LootTable(List.of()));
        return host.server().reloadableRegistries().getLootTable(key)
                .getRandomItems(new LootParams.Builder(level).withParameter(LootContextParams.ORIGIN, Vec3.ZERO)
                        .create(LootContextParamSets.CHEST), 0L);
    }
}
