package net.cynelix.block;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import example.OnePieceHost;
import net.cynelix.item.ModItems;
import net.cynelix.material.Materials;
import net.cynelix.profile.Origin;
import net.cynelix.profile.ProfileServer;
import net.cynelix.profile.Race;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CookingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ForgeTest {
    OnePieceHost host;
    ServerPlayer dev;
    ServerLevel level;

    @BeforeEach
    void start() {
        host = OnePieceHost.start();
        dev = host.player();
        level = host.server().overworld();
        // The data a pack would bring: a forging recipe and a smelting recipe.
        host.server().getRecipeManager().replaceRecipes(List.of(
                new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("onepiece", "steel"), new ForgeRecipe(
                        Ingredient.of(Items.IRON_INGOT), Ingredient.of(Items.GOLD_INGOT),
                        new ItemStack(ModItems.STEEL_INGOT.get(), 2), 40)),
                new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("onepiece", "amber"), new SmeltingRecipe("",
                        CookingBookCategory.MISC, Ingredient.of(Materials.RAW_AMBER_LEAD.get()),
                        new ItemStack(Materials.AMBER_LEAD_INGOT.get()), 0.1F, 30))));
    }

    /** Lays the ring of bricks, then the player sets the hearth in its middle. */
    private ForgeBlockEntity build(BlockPos c) {
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            if (dx != 0 || dz != 0) Kit.set(level, c.offset(dx, 0, dz), ModBlocks.FORGE_BRICK.get());
        }
        Kit.place(dev, new ItemStack(ModBlocks.FORGE_ITEM.get()), c.below(), Direction.UP);
        return (ForgeBlockEntity) level.getBlockEntity(c);
    }

    @Test
    void formedForgeForgesTwoInputsWhileBurning() {
        BlockPos c = Kit.ground(host).offset(3, 0, 3);
        ForgeBlockEntity forge = build(c);
        assertTrue(level.getBlockState(c).getValue(ForgeBlock.FORMED));
        Kit.place(dev, ItemStack.EMPTY, c, Direction.UP);
        ForgeMenu menu = assertInstanceOf(ForgeMenu.class, dev.containerMenu);

        forge.setItem(ForgeBlockEntity.FIRST, new ItemStack(Items.GOLD_INGOT));
        forge.setItem(ForgeBlockEntity.SECOND, new ItemStack(Items.IRON_INGOT));
        forge.setItem(ForgeBlockEntity.FUEL, new ItemStack(Items.COAL, 2));
        host.tick(20);
        assertTrue(level.getBlockState(c).getValue(ForgeBlock.LIT));
        assertTrue(level.getBlockState(c.east()).getValue(ForgeBrickBlock.LIT), "the ring glows with it");
        assertEquals(0.5F, menu.progress(), 0.01F);
        assertEquals(1, forge.getItem(ForgeBlockEntity.FUEL).getCount());

        host.tick(20);
        ItemStack out = forge.getItem(ForgeBlockEntity.OUT);
        assertTrue(out.is(ModItems.STEEL_INGOT.get()));
        assertEquals(2, out.getCount());
        assertTrue(forge.getItem(ForgeBlockEntity.FIRST).isEmpty() && forge.getItem(ForgeBlockEntity.SECOND).isEmpty());
    }

    @Test
    void forgeNeedsRingFuelAndRoom() {
        BlockPos c = Kit.ground(host).offset(3, 0, 3);
        ForgeBlockEntity forge = build(c);
        // A lone input with no forging recipe is smelted, at its smelting time; not without fuel.
        forge.setItem(ForgeBlockEntity.FIRST, new ItemStack(Materials.RAW_AMBER_LEAD.get(), 2));
        host.tick(10);
        assertFalse(level.getBlockState(c).getValue(ForgeBlock.LIT));
        forge.setItem(ForgeBlockEntity.FUEL, new ItemStack(Items.CHARCOAL));
        host.tick(30);
        assertEquals(1, forge.getItem(ForgeBlockEntity.OUT).getCount());

        // No room for the result: nothing is made.
        forge.setItem(ForgeBlockEntity.OUT, new ItemStack(Materials.AMBER_LEAD_INGOT.get(), 64));
        host.tick(40);
        assertEquals(1, forge.getItem(ForgeBlockEntity.FIRST).getCount());

        // Taking a brick away unforms the hearth, which then goes out with its ring.
        forge.setItem(ForgeBlockEntity.OUT, ItemStack.EMPTY);
        level.removeBlock(c.north(), false);
        assertFalse(level.getBlockState(c).getValue(ForgeBlock.FORMED));
        host.tick(40);
        assertFalse(level.getBlockState(c).getValue(ForgeBlock.LIT));
        assertFalse(level.getBlockState(c.south()).getValue(ForgeBrickBlock.LIT));
        assertTrue(forge.getItem(ForgeBlockEntity.OUT).isEmpty());
    }

    @Test
    void wanoBuilderClaimsTheForgeAndWorksItFaster() {
        ProfileServer.get(dev).setRace(Race.HUMAN);
        ProfileServer.get(dev).setOrigin(Origin.WANO);
        BlockPos c = Kit.ground(host).offset(3, 0, 3);
        ForgeBlockEntity wano = build(c);
        host.tick(2);
        assertTrue(Kit.told(dev).contains("block.onepiece.forge.wano_built"));

        // A later placement beside a claimed forge claims nothing again.
        Kit.place(dev, new ItemStack(ModBlocks.FORGE_BRICK_ITEM.get()), c.offset(2, -1, 0), Direction.UP);
        host.tick(2);
        assertFalse(Kit.told(dev).contains("block.onepiece.forge.wano_built"));

        ProfileServer.get(dev).setOrigin(Origin.SEAS);
        ForgeBlockEntity plain = build(c.offset(0, 0, 4));
        host.tick(2);
        assertTrue(Kit.told(dev).isEmpty());

        for (ForgeBlockEntity f : List.of(wano, plain)) {
            f.setItem(ForgeBlockEntity.FIRST, new ItemStack(Items.GOLD_INGOT));
            f.setItem(ForgeBlockEntity.SECOND, new ItemStack(Items.IRON_INGOT));
            f.setItem(ForgeBlockEntity.FUEL, new ItemStack(Items.COAL));
        }
        host.tick(36);
        assertFalse(wano.getItem(ForgeBlockEntity.OUT).isEmpty(), "three extra steps in every twenty ticks");
        assertTrue(plain.getItem(ForgeBlockEntity.OUT).isEmpty());
    }
}
