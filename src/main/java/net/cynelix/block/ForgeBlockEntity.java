/*
 * Runs a four-slot, fuel-burning furnace with two inputs, one fuel slot and one output, and it
 * works only while its block state is FORMED. Every server tick, serverTick burns one tick of fuel
 * and asks recipe() for a job. It lights new fuel only when there is a job, then advances progress
 * and moves the result into the output. onPlaced takes block place events and schedules claim()
 * one tick later. claim() marks formed forges around the placed block with whether the placer has
 * the Wano origin, which speeds up work. Progress, times and fuel are saved to NBT and exposed to
 * ForgeMenu through data.
 */
package net.cynelix.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.BlastingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.cynelix.profile.Origin;
import net.cynelix.profile.ProfileServer;

public class ForgeBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer {

    /**
     * TOP, SIDES and BOTTOM map faces onto these slots. Automation therefore inserts inputs from
     * above, fuel from the sides, and extracts from below.
     */
    public static final int FIRST = 0, SECOND = 1, FUEL = 2, OUT = 3;
    /**
     * This is the burn ticks from one coal or charcoal; a coal block gives ten times as much,
     * 16000.
     */
    public static final int COAL_BURN = 1600;
    private static final int[] TOP = {FIRST, SECOND};
    private static final int[] SIDES = {FUEL};
    private static final int[] BOTTOM = {OUT};

    private static final RecipeManager.CachedCheck<ForgeRecipe.Input, ForgeRecipe> RECIPES =
        RecipeManager.createCheck(ModBlocks.FORGING.get());

    private NonNullList<ItemStack> items = NonNullList.withSize(4, ItemStack.EMPTY);
    private int progress;
    /**
     * Stays at 200 until a recipe sets it. Loading keeps this default when the tag has no
     * WorkTime.
     */
    private int workTime = 200;
    private int burn;
    /**
     * Holds the full burn time of the last fuel lit. It is only saved and exposed through data;
     * the tick logic never reads it.
     */
    private int burnFull;
    private boolean wanoBuilt;
    /**
     * Once set, builderKnown stops claim() from marking this forge again. Both flags reset
     * whenever the block is not formed.
     */
    private boolean builderKnown;
    /**
     * Counts ticks for the Wano bonus. It is not saved, so its cycle restarts after loading.
     */
    private int wanoTick;
    /**
     * Holds the id of the recipe in progress. A different id from recipe() resets progress and
     * workTime.
     */
    private ResourceLocation working;

    private final ContainerData data = new ContainerData() {
        public int get(int i) {
            // Indices 0 to 3 are progress, workTime, burn and burnFull. Any other index reads
            // burnFull, while set ignores it.
            return switch (i) { case 0 -> progress; case 1 -> workTime; case 2 -> burn; default -> burnFull; };
        }
        public void set(int i, int v) {
            switch (i) { case 0 -> progress = v; case 1 -> workTime = v; case 2 -> burn = v; case 3 -> burnFull = v; default -> {} }
        }
        public int getCount() { return 4; }
    };

    public ForgeBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.FORGE_ENTITY.get(), pos, state);
    }

    public static boolean isFuel(ItemStack stack) {
        return stack.is(Items.COAL) || stack.is(Items.CHARCOAL) || stack.is(Items.COAL_BLOCK);
    }

    private static int burnTime(ItemStack stack) {
        return stack.is(Items.COAL_BLOCK) ? COAL_BURN * 10 : COAL_BURN;
    }

    /**
     * One round of work: the recipe id, the result stack, and the ticks it needs.
     */
    private record Job(ResourceLocation id, ItemStack result, int time) {}

    private static final RecipeManager.CachedCheck<SingleRecipeInput,
            SmeltingRecipe> SMELTING = RecipeManager.createCheck(RecipeType.SMELTING);
    private static final RecipeManager.CachedCheck<SingleRecipeInput,
            BlastingRecipe> BLASTING = RecipeManager.createCheck(RecipeType.BLASTING);

    private record Alloy(ResourceLocation id, Ingredient a,
                         Ingredient b, ItemStack result) {}

    /**
     * The alloy list is shared by all forges and rebuilt only when a different RecipeManager
     * instance is seen.
     */
    private static List<Alloy> alloys = List.of();
    private static RecipeManager alloysFrom;

    private static List<Alloy> alloys(Level level) {
        var manager = level.getRecipeManager();
        if (manager == alloysFrom) return alloys;
        var found = new ArrayList<Alloy>();
        for (var holder : manager.getRecipes()) {
            var type = BuiltInRegistries.RECIPE_TYPE.getKey(holder.value().getType());
            // Skips recipe types in the onepiece namespace and keeps only type paths containing
            // "alloy", so other mods' alloy recipes are found by name.
            if (type == null || type.getNamespace().equals("onepiece")) continue;
            if (!type.getPath().contains("alloy")) continue;
            try {
                // Empty ingredients are dropped first. A recipe then qualifies only with exactly
                // two non-empty ingredients and a non-empty result.
                var ingredients = holder.value().getIngredients().stream()
                    .filter(i -> !i.isEmpty()).toList();
                var result = holder.value().getResultItem(level.registryAccess());
                if (ingredients.size() == 2 && !result.isEmpty()) {
                    // The result is cached as a copy, detached from the stack the recipe returned.
                    // Recipes whose ingredients or result throw are skipped by the catch.
                    found.add(new Alloy(holder.id(), ingredients.get(0), ingredients.get(1), result.copy()));
                }
            } catch (RuntimeException ignored) {
                // Skip recipes that cannot be read as two plain ingredients.
            }
        }
        alloys = found;
        alloysFrom = manager;
        return found;
    }

    /**
     * The forge's own recipe for the two slots wins; failing that a single
     * item is smelted, or blasted at double the time, and two items are
     * matched against alloy recipes of other mods. Null means nothing can be
     * made or the output slot has no room.
     */
    private Job recipe(Level level) {
        ItemStack a = items.get(FIRST);
        ItemStack b = items.get(SECOND);
        // With both slots empty there is no job, so serverTick neither lights fuel nor advances
        // progress.
        if (a.isEmpty() && b.isEmpty()) return null;
        Job job = null;
        // The forge's recipes see both slots in order, and a match here wins even when only one
        // slot holds an item.
        var found = RECIPES.getRecipeFor(new ForgeRecipe.Input(a, b), level).orElse(null);
        if (found != null) {
            job = new Job(found.id(), found.value().result(), found.value().time());
        } else if (a.isEmpty() != b.isEmpty()) {
            ItemStack alone = a.isEmpty() ? b : a;
            var smelt = SMELTING.getRecipeFor(new SingleRecipeInput(alone), level).orElse(null);
            if (smelt != null) {
                job = new Job(smelt.id(), smelt.value().assemble(new SingleRecipeInput(alone),
                    level.registryAccess()), smelt.value().getCookingTime());
            } else {
                var blast = BLASTING.getRecipeFor(new SingleRecipeInput(alone), level).orElse(null);
                if (blast != null) {
                    // Example: a 100-tick blasting recipe takes 200 ticks here.
                    job = new Job(blast.id(), blast.value().assemble(new SingleRecipeInput(alone),
                        level.registryAccess()), blast.value().getCookingTime() * 2);
                }
            }
        } else {
            for (Alloy alloy : alloys(level)) {
                // Both ingredient orders are tried, so slot order does not matter. The first alloy
                // in list order wins, always at 200 ticks.
                if ((alloy.a().test(a) && alloy.b().test(b)) || (alloy.a().test(b) && alloy.b().test(a))) {
                    job = new Job(alloy.id(), alloy.result(), 200);
                    break;
                }
            }
        }
        if (job == null || job.result().isEmpty()) return null;
        ItemStack out = items.get(OUT);
        // There is room if the output is empty, or holds the same item and components with the
        // total within the max stack. Example: 62 in the box plus 4 more exceeds 64, so no job.
        boolean room = out.isEmpty() || (ItemStack.isSameItemSameComponents(out, job.result())
            && out.getCount() + job.result().getCount() <= out.getMaxStackSize());
        return room ? job : null;
    }

    /** Claims nearby forges for the placing player on the next server tick. */
    public static void onPlaced(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof Player player)
            || !(event.getLevel() instanceof ServerLevel level)) return;
        // A fixed copy of the position is captured because the task runs a tick later.
        BlockPos at = event.getPos().immutable();
        var server = level.getServer();
        // Deferred by one tick, so claim() reads block states as they stand after this placement
        // is handled.
        server.tell(new TickTask(server.getTickCount() + 1,
            () -> claim(level, at, player)));
    }

    /**
     * Marks every formed, not yet claimed forge in the 3x3 around the placed
     * block with whether its builder is from Wano, and tells a Wano builder.
     */
    private static void claim(Level level, BlockPos at, Player player) {
        // Scans only the placed block's own layer, nine positions in all.
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            BlockPos p = at.offset(dx, 0, dz);
            var s = level.getBlockState(p);
            if (s.getBlock() instanceof ForgeBlock && s.getValue(ForgeBlock.FORMED)
                    && level.getBlockEntity(p) instanceof ForgeBlockEntity forge
                    && !forge.builderKnown) {
                forge.builderKnown = true;
                // Decided once from this placer's origin. Later placements nearby leave it alone
                // until the forge stops being formed.
                forge.wanoBuilt = ProfileServer.get(player).origin()
                    == Origin.WANO;
                forge.setChanged();
                if (forge.wanoBuilt) {
                    player.displayClientMessage(Component.translatable("block.onepiece.forge.wano_built"), true);
                }
            }
        }
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ForgeBlockEntity forge) {
        // An unformed forge still burns down lit fuel but gets no job, so its progress drains.
        boolean formed = state.getValue(ForgeBlock.FORMED);
        boolean changed = false;
        if (forge.burn > 0) {
            forge.burn--;
            changed = true;
        }
        Job recipe = formed ? forge.recipe(level) : null;
        // A different recipe restarts progress. The same id keeps it, even after ticks with no
        // job.
        if (recipe != null && !recipe.id().equals(forge.working)) {
            forge.working = recipe.id();
            // Forces at least 1 tick, so a zero-time recipe still finishes on the next check
            // below.
            forge.workTime = Math.max(1, recipe.time());
            forge.progress = 0;
        }
        boolean work = recipe != null;
        // Fuel is lit only when there is a job and the previous fuel has run out, taking one item
        // each time. Burn was decremented above, so relighting happens on the same tick it reaches
        // 0.
        if (work && forge.burn <= 0 && isFuel(forge.items.get(FUEL))) {
            ItemStack fuel = forge.items.get(FUEL);
            forge.burn = forge.burnFull = burnTime(fuel);
            fuel.shrink(1);
            changed = true;
        }
        // Breaking the structure forgets the builder, so the next placement nearby claims it
        // again.
        if (!formed) {
            forge.wanoBuilt = false;
            forge.builderKnown = false;
        }
        ItemStack out;
        if (work && forge.burn > 0) {
            // A Wano-built forge gains an extra step on three of every twenty ticks.
            if (forge.wanoBuilt && ++forge.wanoTick % 20 < 3) forge.progress++;
            // Completing a round takes one item from each filled input and fills or grows the
            // output. recipe() checked for room on this same tick.
            if (++forge.progress >= forge.workTime) {
                forge.progress = 0;
                out = recipe.result();
                if (!forge.items.get(FIRST).isEmpty()) forge.items.get(FIRST).shrink(1);
                if (!forge.items.get(SECOND).isEmpty()) forge.items.get(SECOND).shrink(1);
                ItemStack box = forge.items.get(OUT);
                // The output gets a copy, so it never shares the recipe's result stack.
                if (box.isEmpty()) forge.items.set(OUT, out.copy());
                else box.grow(out.getCount());
            } else if (forge.progress % 40 == 0) {
                level.playSound(null, pos, SoundEvents.BLASTFURNACE_FIRE_CRACKLE, SoundSource.BLOCKS, 0.8F, 1.0F);
            }
            changed = true;
        } else if (forge.progress > 0) {
            // With no job or no burning fuel, progress drains by 2 per tick. Example: 150 falls to
            // 0 in 75 ticks.
            forge.progress = Math.max(0, forge.progress - 2);
            changed = true;
        }
        if (changed) forge.setChanged();
        // LIT is written only when it differs from the current state.
        boolean lit = formed && forge.burn > 0;
        if (state.getValue(ForgeBlock.LIT) != lit) ForgeBlock.setLit(level, pos, state, lit);
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("container.onepiece.forge");
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    public int getContainerSize() {
        return 4;
    }

    @Override
    protected AbstractContainerMenu createMenu(int id, Inventory inventory) {
        return new ForgeMenu(id, inventory, this, data);
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return switch (slot) {
            case FIRST, SECOND -> true;
            case FUEL -> isFuel(stack);
            default -> false;
        };
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return side == Direction.UP ? TOP : side == Direction.DOWN ? BOTTOM : SIDES;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction side) {
        // The face is ignored here, since getSlotsForFace already limits which slots each face
        // reaches.
        return canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        // Only the output can be pulled, and only the bottom face lists it.
        return slot == OUT;
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider reg) {
        super.loadAdditional(tag, reg);
        // Slots are reset first, so any slot missing from the tag ends up empty.
        items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items, reg);
        progress = tag.getInt("Progress");
        wanoBuilt = tag.getBoolean("WanoBuilt");
        builderKnown = tag.getBoolean("BuilderKnown");
        if (tag.contains("WorkTime")) workTime = tag.getInt("WorkTime");
        burn = tag.getInt("Burn");
        burnFull = tag.getInt("BurnFull");
        // A missing or unreadable Working gives null, so the next job counts as new and resets the
        // loaded progress.
        working = tag.contains("Working") ? ResourceLocation.tryParse(tag.getString("Working")) : null;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider reg) {
        super.saveAdditional(tag, reg);
        ContainerHelper.saveAllItems(tag, items, reg);
        tag.putInt("Progress", progress);
        tag.putBoolean("WanoBuilt", wanoBuilt);
        tag.putBoolean("BuilderKnown", builderKnown);
        tag.putInt("WorkTime", workTime);
        tag.putInt("Burn", burn);
        tag.putInt("BurnFull", burnFull);
        // Working is written only while set, which matches the contains check on load.
        if (working != null) tag.putString("Working", working.toString());
    }
}
