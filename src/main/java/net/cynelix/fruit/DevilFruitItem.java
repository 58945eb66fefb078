package net.cynelix.fruit;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A Devil Fruit: eat it to gain its power (see {@link FruitServer#eat}). */
public class DevilFruitItem extends Item {

    private final DevilFruit fruit;

    /**
     * One fruit per stack. It is always edible, so a full stomach never stops anyone from eating
     * it.
     */
    public DevilFruitItem(DevilFruit fruit) {
        super(new Item.Properties().stacksTo(1).food(new FoodProperties.Builder()
                .nutrition(2).saturationModifier(0.1f).alwaysEdible().build()));
        this.fruit = fruit;
    }

    public DevilFruit fruit() {
        return fruit;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity eater) {
        // Only a player on the server gains the power; the client just finishes the bite. The
        // power is granted before the fruit is used up below.
        if (eater instanceof ServerPlayer player) FruitServer.eat(player, fruit);
        return super.finishUsingItem(stack, level, eater);
    }
}
