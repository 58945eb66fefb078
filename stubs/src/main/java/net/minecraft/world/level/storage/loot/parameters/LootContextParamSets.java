// Stand-in for net.minecraft.world.level.storage.loot.parameters.LootContextParamSets of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.storage.loot.parameters;

/** Which parameters each kind of loot roll requires and allows. */
public class LootContextParamSets {
    public static final LootContextParamSet CHEST = LootContextParamSet.builder()
            .required(LootContextParams.ORIGIN).optional(LootContextParams.THIS_ENTITY).build();
    public static final LootContextParamSet ENTITY = LootContextParamSet.builder().required(LootContextParams.THIS_ENTITY)
            .required(LootContextParams.ORIGIN).required(LootContextParams.DAMAGE_SOURCE).build();
    public static final LootContextParamSet BLOCK = LootContextParamSet.builder().required(LootContextParams.BLOCK_STATE)
            .required(LootContextParams.ORIGIN).required(LootContextParams.TOOL).optional(LootContextParams.THIS_ENTITY)
            .optional(LootContextParams.BLOCK_ENTITY).optional(LootContextParams.EXPLOSION_RADIUS).build();
}
