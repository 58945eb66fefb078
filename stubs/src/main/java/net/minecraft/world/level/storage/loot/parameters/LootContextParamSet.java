// Stand-in for net.minecraft.world.level.storage.loot.parameters.LootContextParamSet of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.HashSet;
import java.util.Set;

/** The parameters a kind of loot roll requires, and those it allows besides. */
public class LootContextParamSet {
    private final Set<LootContextParam<?>> required;
    private final Set<LootContextParam<?>> all;

    LootContextParamSet(Set<LootContextParam<?>> required, Set<LootContextParam<?>> optional) {
        this.required = Set.copyOf(required);
        Set<LootContextParam<?>> all = new HashSet<>(required);
        all.addAll(optional);
        this.all = Set.copyOf(all);
    }

    public Set<LootContextParam<?>> getRequired() {
        return required;
    }

    public Set<LootContextParam<?>> getAllowed() {
        return all;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Set<LootContextParam<?>> required = new HashSet<>();
        private final Set<LootContextParam<?>> optional = new HashSet<>();

        /**
         * Here a parameter already marked optional moves to required, and optional() ignores one
         * that is already required; the game's builder throws in both cases.
         */
        public Builder required(LootContextParam<?> param) {
            optional.remove(param);
            required.add(param);
            return this;
        }

        public Builder optional(LootContextParam<?> param) {
            if (!required.contains(param)) optional.add(param);
            return this;
        }

        public LootContextParamSet build() {
            return new LootContextParamSet(required, optional);
        }
    }
}
