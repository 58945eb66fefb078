// Stand-in for net.minecraft.world.item.TieredItem of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.item;

/** An item of a tool material; it wears out after the tier's number of uses. */
public class TieredItem extends Item {
    private final Tier tier;

    public TieredItem(Tier tier, Item.Properties properties) {
        super(properties.durability(tier.getUses()));
        this.tier = tier;
    }

    public Tier getTier() {
        return tier;
    }

    @Override
    public int getEnchantmentValue() {
        return tier.getEnchantmentValue();
    }
}
