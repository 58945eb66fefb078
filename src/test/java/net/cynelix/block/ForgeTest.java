/*
 * Tests the forge multiblock: build() rings a centre with eight forge bricks and places the forge
 * by clicking the top of the block below, then returns its block entity, and load() fills the two
 * input slots and the fuel slot directly. Before each test, a smelting recipe for raw amber lead
 * with a cooking time of 30 ticks is added. The tests cover two-input forging with a save and
 * reload halfway through, smelting a lone input only with fuel and a whole ring, and the faster
 * work of a Wano builder.
 */
package net.cynelix.block;

import static org.junit.jupiter.api.Assertions.*;

import java.util.stream.Stream;

import net.cynelix.item.ModItems;
import net.cynelix.material.Materials;
import net.cynelix.profile.Origin;
import net.cynelix.profile.ProfileServer;
import net.cynelix.profile.Race;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CookingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ForgeTest extends Kit {
    /**
     * Short aliases for the forge's slot indices.
     */
    static final int A = ForgeBlockEntity.FIRST, B = ForgeBlockEntity.SECOND, FUEL = ForgeBlockEntity.FUEL, OUT = ForgeBlockEntity.OUT;
    BlockPos c;

    @BeforeEach
    void recipes() {
        // Another data pack's smelting recipe (the mod ships none), beside the mod's forging recipe.
        var recipes = host.server().getRecipeManager();
        // replaceRecipes takes the whole list, so the existing recipes are concatenated in rather
        // than dropped.
        recipes.replaceRecipes(Stream.concat(recipes.getRecipes().stream(), Stream.of(
                new RecipeHolder<>(ResourceLocation.parse("test:amber"), new SmeltingRecipe("", CookingBookCategory.MISC,
                        Ingredient.of(Materials.RAW_AMBER_LEAD.get()), stack(Materials.AMBER_LEAD_INGOT.get()), 0, 30)))).toList());
        c = g.offset(3, 0, 3);
    }

    private ForgeBlockEntity build(BlockPos c) {
        // The eight neighbours in the 3×3 layer around c; the centre is skipped for the forge
        // itself.
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            if (dx != 0 || dz != 0) set(c.offset(dx, 0, dz), ModBlocks.FORGE_BRICK.get());
        }
        place(dev, stack(ModBlocks.FORGE_ITEM.get()), c.below(), Direction.UP);
        return (ForgeBlockEntity) level.getBlockEntity(c);
    }

    private ForgeBlockEntity load(ForgeBlockEntity f, ItemStack a, ItemStack b, ItemStack fuel) {
        f.setItem(A, a);
        f.setItem(B, b);
        f.setItem(FUEL, fuel);
        return f;
    }

    private boolean lit(BlockPos p) {
        return level.getBlockState(p).getValue(ForgeBlock.LIT);
    }

    @Test
    void formedForgeForgesTwoInputsWhileBurning() {
        ForgeBlockEntity forge = build(c);
        assertTrue(level.getBlockState(c).getValue(ForgeBlock.FORMED));
        touch(dev, c);
        ForgeMenu menu = assertInstanceOf(ForgeMenu.class, dev.containerMenu);
        // The shipped steel_ingot recipe: an iron ingot and anything of #minecraft:coals, 200 ticks.
        load(forge, stack(Items.CHARCOAL), stack(Items.IRON_INGOT), new ItemStack(Items.COAL, 2));
        // 100 of the recipe's 200 ticks gives a progress of 0.5; one of the two coals has been
        // burned, leaving 1.
        host.tick(100);
        assertTrue(lit(c) && lit(c.east()), "the hearth and its ring glow");
        assertEquals(0.5F, menu.progress(), 0.01F);
        assertEquals(1, forge.getItem(FUEL).getCount());
        // The chunk unloads and loads again: the forge comes back from its saved tag, half done.
        level.setBlockEntity(BlockEntity.loadStatic(c, level.getBlockState(c),
                forge.saveWithFullMetadata(level.registryAccess()), level.registryAccess()));
        forge = (ForgeBlockEntity) level.getBlockEntity(c);
        host.tick(100);
        assertTrue(ItemStack.matches(stack(ModItems.STEEL_INGOT.get()), forge.getItem(OUT)));
        assertTrue(forge.getItem(A).isEmpty() && forge.getItem(B).isEmpty());
    }

    @Test
    void forgeSmeltsALoneInputButNeedsFuelAndItsRing() {
        // A lone input with no fuel: nothing lights.
        ForgeBlockEntity forge = load(build(c), new ItemStack(Materials.RAW_AMBER_LEAD.get(), 2), ItemStack.EMPTY, ItemStack.EMPTY);
        host.tick(10);
        assertFalse(lit(c), "no fuel");
        // A lone input with no forging recipe is smelted at its smelting time.
        forge.setItem(FUEL, stack(Items.CHARCOAL));
        // 30 ticks equals the added recipe's cooking time, giving one ingot.
        host.tick(30);
        assertEquals(1, forge.getItem(OUT).getCount());
        // Removing one brick unforms the forge; the next 40 ticks light neither the hearth nor a
        // brick and add no second ingot.
        level.removeBlock(c.north(), false);
        assertFalse(level.getBlockState(c).getValue(ForgeBlock.FORMED));
        host.tick(40);
        assertFalse(lit(c) || level.getBlockState(c.south()).getValue(ForgeBrickBlock.LIT));
        assertEquals(1, forge.getItem(OUT).getCount());
    }

    @Test
    void wanoBuilderClaimsTheForgeAndWorksItFaster() {
        ProfileServer.get(dev).setRace(Race.HUMAN);
        ProfileServer.get(dev).setOrigin(Origin.WANO);
        ForgeBlockEntity wano = build(c);
        // Two ticks are enough for the claim message to arrive.
        host.tick(2);
        assertTrue(told(dev).contains("A forge built by a smith of Wano"));
        load(wano, stack(Items.COAL), stack(Items.IRON_INGOT), stack(Items.COAL));
        host.tick(175);
        // With 23 steps per 20 ticks, 175 ticks yield about 201 steps, which is past the recipe's
        // 200.
        assertFalse(wano.getItem(OUT).isEmpty(), "three extra steps in every twenty ticks: 200 done in 175");
    }
}
