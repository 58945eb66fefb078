/*
 * Defines sword items whose tool tier is a Metal constant and whose attack profile comes from a
 * Kind constant. Materials creates one instance for each Metal and Kind pair. Metal supplies
 * durability, mining speed, damage bonus, enchantability, rarity and repair ingredient; Kind
 * supplies base damage and attack speed for SwordItem.createAttributes. Amber lead blades add
 * poison on hit, and each blade's tooltip line is chosen by its metal.
 */
package net.cynelix.material;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

/**
 * Metal blades: a metal tier plus a weapon shape.
 *
 * The metal decides durability, speed, enchantability and rarity; the shape decides
 * damage and attack speed. One item is registered per metal and shape.
 */
public class MetalWeaponItem extends SwordItem {
    /** Weapon metals; each is its own tool tier. */
    public enum Metal implements Tier {
        /**
         * 2200 durability, mining speed 9, damage bonus 4 and enchantability 16; see the
         * constructor for argument order.
         */
        LIQUOR_IRON("liquor_iron", 2200, 9.0F, 4.0F, 16, Rarity.RARE),
        AMBER_LEAD("amber_lead", 750, 7.0F, 2.5F, 20, Rarity.UNCOMMON);

        public final String id;
        private final int uses;
        private final int enchantment;
        private final float speed;
        private final float bonus;
        public final Rarity rarity;

        /**
         * Enchantability comes after the damage bonus in this argument order, so the 16 and 20
         * above are enchantability values.
         */
        Metal(String id, int uses, float speed, float bonus, int enchantment, Rarity rarity) {
            this.id = id;
            this.uses = uses;
            this.speed = speed;
            this.bonus = bonus;
            this.enchantment = enchantment;
            this.rarity = rarity;
        }

        @Override public int getUses() { return uses; }
        @Override public float getSpeed() { return speed; }
        @Override public float getAttackDamageBonus() { return bonus; }
        /**
         * Uses the diamond tier's tag, so these blades harvest blocks as a diamond tool would.
         */
        @Override public TagKey<Block> getIncorrectBlocksForDrops() { return BlockTags.INCORRECT_FOR_DIAMOND_TOOL; }
        @Override public int getEnchantmentValue() { return enchantment; }
        /**
         * Any metal other than LIQUOR_IRON repairs with amber lead ingots. The .get() calls run
         * when this method is invoked, not at enum creation, so the item holders are already
         * filled.
         */
        @Override public Ingredient getRepairIngredient() {
            return Ingredient.of(this == LIQUOR_IRON ? Materials.LIQUOR_IRON_INGOT.get() : Materials.AMBER_LEAD_INGOT.get());
        }
    }

    /** Weapon shapes, each with its own damage and attack speed. */
    public enum Kind {
        /**
         * The tier bonus is added to this damage. A liquor iron katana gets 3 + 4 = 7 extra damage
         * on top of the player's 1, so 8, and attack speed 4 - 2.4 = 1.6.
         */
        KATANA("katana", 3, -2.4F),
        CUTLASS("cutlass", 3, -2.2F),
        SABRE("sabre", 3, -2.4F),
        /**
         * An amber lead kanabo gets 6 + 2.5 = 8.5 extra damage, so 9.5 in total, with attack speed
         * 4 - 3.2 = 0.8.
         */
        KANABO("kanabo", 6, -3.2F);   // spiked club: slow, heavy

        public final String id;
        final int damage;
        final float speed;

        Kind(String id, int damage, float speed) {
            this.id = id;
            this.damage = damage;
            this.speed = speed;
        }
    }

    public final Metal metal;
    public final Kind kind;

    /**
     * Properties are built here rather than passed in, so the rarity and attack attributes always
     * follow the metal and kind.
     */
    public MetalWeaponItem(Metal metal, Kind kind) {
        super(metal, new Item.Properties().rarity(metal.rarity)
            .attributes(SwordItem.createAttributes(metal, kind.damage, kind.speed)));
        this.metal = metal;
        this.kind = kind;
    }

    /** Amber lead weapons briefly poison the target. */
    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (metal == Metal.AMBER_LEAD) {
            target.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 0), attacker);
        }
        return super.hurtEnemy(stack, target, attacker);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Only one tooltip key per metal, such as "item.onepiece.liquor_iron_weapon.desc", so
        // every shape of the same metal shows the same line.
        tooltip.add(Component.translatable("item.onepiece." + metal.id + "_weapon.desc")
            .withStyle(ChatFormatting.GRAY));
    }
}
