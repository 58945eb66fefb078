// Stand-in for net.minecraft.world.item.crafting.RecipeManager of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** The loaded recipes, by id and by type. */
public class RecipeManager {
    private Map<ResourceLocation, RecipeHolder<?>> byName = new LinkedHashMap<>();

    /** Puts these recipes in place of all the ones held. */
    public void replaceRecipes(Iterable<RecipeHolder<?>> recipes) {
        Map<ResourceLocation, RecipeHolder<?>> map = new LinkedHashMap<>();
        for (RecipeHolder<?> r : recipes) map.put(r.id(), r);
        byName = map;
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return Collections.unmodifiableCollection(byName.values());
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
        return Optional.ofNullable(byName.get(id));
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        List<RecipeHolder<T>> out = new ArrayList<>();
        // This stub checks the type of every loaded recipe on each call, where the game keeps a
        // per-type index that replaceRecipes builds once.
        for (RecipeHolder<?> r : byName.values()) if (r.value().getType() == type) out.add((RecipeHolder<T>) r);
        return out;
    }

    /** The first recipe of the type (in load order) that matches the input. */
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        if (input.isEmpty()) return Optional.empty();
        for (RecipeHolder<T> r : getAllRecipesFor(type)) {
            if (r.value().matches(input, level)) return Optional.of(r);
        }
        return Optional.empty();
    }

    /** A lookup for one type that remembers the last recipe found and tries it first. */
    public static <I extends RecipeInput, T extends Recipe<I>> CachedCheck<I, T> createCheck(RecipeType<T> type) {
        return new CachedCheck<>() {
            private ResourceLocation last;

            @Override
            public Optional<RecipeHolder<T>> getRecipeFor(I input, Level level) {
                RecipeManager manager = level.getRecipeManager();
                if (last != null) {
                    Optional<RecipeHolder<?>> cached = manager.byKey(last);
                    if (cached.isPresent() && cached.get().value().getType() == type) {
                        @SuppressWarnings("unchecked")
                        RecipeHolder<T> holder = (RecipeHolder<T>) cached.get();
                        if (!input.isEmpty() && holder.value().matches(input, level)) return Optional.of(holder);
                    }
                }
                Optional<RecipeHolder<T>> found = manager.getRecipeFor(type, input, level);
                found.ifPresent(r -> last = r.id());
                return found;
            }
        };
    }

    public interface CachedCheck<I extends RecipeInput, T extends Recipe<I>> {
        Optional<RecipeHolder<T>> getRecipeFor(I input, Level level);
    }
}
