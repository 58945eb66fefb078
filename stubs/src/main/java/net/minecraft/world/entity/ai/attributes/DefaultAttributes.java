// Stand-in for net.minecraft.world.entity.ai.attributes.DefaultAttributes of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.CommonHooks;

/**
 * The attributes of each living entity type: players' own, and those the mod gave its types
 * through EntityAttributeCreationEvent.
 */
public class DefaultAttributes {
    private static AttributeSupplier player;
    private static AttributeSupplier living;

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier fromLoader = CommonHooks.getAttributesView().get(type);
        if (fromLoader != null) return fromLoader;
        if (type == EntityType.PLAYER) {
            if (player == null) player = Player.createAttributes().build();
            return player;
        }
        if (living == null) living = LivingEntity.createLivingAttributes().build();
        return living;
    }

    public static boolean hasSupplier(EntityType<?> type) {
        return type == EntityType.PLAYER || CommonHooks.getAttributesView().containsKey(type);
    }
}
