/*
 * Turns a Meito entry into an unbreakable netherite-tier sword item. The constructor reads the
 * entry's grade, damage, speed and reach once and stores them as the item's rarity and attribute
 * modifiers. While a cursed blade is in the holder's selected slot, inventoryTick keeps Unluck on
 * the holder. The tooltip restates the grade, description, trait and reach from the same entry.
 */
package net.cynelix.item;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.world.level.Level;

/**
 * A meito as an item: unbreakable, stats from its {@link Meito} entry, rarity from its
 * grade, and bad luck for whoever holds a cursed blade.
 */
public class MeitoItem extends SwordItem {
    /**
     * Unluck is reapplied every 20 ticks, which is once a second, so the 3-second effect never
     * lapses while the blade stays selected and fades within 3 seconds of switching away.
     */
    private static final int CURSE_EVERY_TICKS = 20;
    private static final int CURSE_SECONDS = 3;

    private final Meito meito;

    public MeitoItem(Meito meito) {
        super(Tiers.NETHERITE, new Item.Properties()
                .rarity(rarity(meito))
                .component(DataComponents.UNBREAKABLE, new Unbreakable(false))
                .attributes(attributes(meito)));
        this.meito = meito;
    }

    private static Rarity rarity(Meito meito) {
        return switch (meito.grade) {
            case SUPREME -> Rarity.EPIC;
            case GREAT -> Rarity.RARE;
            case SKILLFUL -> Rarity.UNCOMMON;
        };
    }

    public Meito meito() {
        return meito;
    }

    /**
     * Damage is stored as m.damage - 1 because the wielder's base attack damage of 1 is added on
     * top, so Yoru's 24 becomes a modifier of 23 and a total of 24. Speed adds to the base of 4,
     * so Yoru's -2.8 gives 1.2 attacks a second.
     */
    private static ItemAttributeModifiers attributes(Meito m) {
        ItemAttributeModifiers.Builder b = ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(
                        BASE_ATTACK_DAMAGE_ID, m.damage - 1, AttributeModifier.Operation.ADD_VALUE),
                    EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(
                        BASE_ATTACK_SPEED_ID, m.speed, AttributeModifier.Operation.ADD_VALUE),
                    EquipmentSlotGroup.MAINHAND);
        // Only blades with positive reach get a range modifier: Murakumogiri's 2.0 adds two blocks
        // to entity interaction range, and zero-reach blades carry no entry at all.
        if (m.reach > 0) {
            b.add(Attributes.ENTITY_INTERACTION_RANGE, new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("onepiece", "meito_reach"),
                    m.reach, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
        }
        return b.build();
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Runs only on the server, only for the selected slot and only for cursed blades, so every
        // other blade returns at once.
        if (level.isClientSide || !selected || meito.trait != Meito.Trait.CURSED) return;
        if (!(entity instanceof LivingEntity living)) return;
        if (entity.tickCount % CURSE_EVERY_TICKS != 0) return;

        // Lasts CURSE_SECONDS * 20 = 60 ticks. Shodai Kitetsu gets amplifier 1 (Unluck II) and
        // other cursed blades get amplifier 0. The effect is ambient, with particles hidden and
        // its icon shown.
        living.addEffect(new MobEffectInstance(MobEffects.UNLUCK, CURSE_SECONDS * 20,
                meito == Meito.SHODAI_KITETSU ? 1 : 0, true, false, true));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
        // The key comes from the grade's enum name in lower case using Locale.ROOT, so GREAT gives
        // meito.onepiece.grade.great whatever the system locale.
        MutableComponent grade = Component.translatable("meito.onepiece.grade." + meito.grade.name().toLowerCase(Locale.ROOT));
        tip.add(grade
                .withStyle(switch (meito.grade) {
                    case SUPREME -> ChatFormatting.LIGHT_PURPLE;
                    case GREAT -> ChatFormatting.AQUA;
                    case SKILLFUL -> ChatFormatting.YELLOW;
                }));
        tip.add(Component.translatable("item.onepiece." + meito.id + ".desc").withStyle(ChatFormatting.GRAY));
        // The trait line and reach line appear only when they add something, so Trait.NONE and
        // zero reach print nothing.
        if (meito.trait != Meito.Trait.NONE) {
            tip.add(Component.translatable(
                    "meito.onepiece.trait." + meito.trait.name().toLowerCase(Locale.ROOT))
                    .withStyle(ChatFormatting.DARK_RED));
        }
        if (meito.reach > 0) {
            tip.add(Component.translatable("meito.onepiece.reach", meito.reach)
                    .withStyle(ChatFormatting.DARK_GREEN));
        }
    }
}
