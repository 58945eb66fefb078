/*
 * Registers creature drops, fish foods and the newspaper item under the "onepiece" namespace
 * through one deferred item register. Plain items use registerSimpleItem, food items get nutrition
 * and saturation through the food and bigMeal helpers, and the newspaper is built as a
 * NewspaperItem. ModTabs and NewspaperItem read these holders, and register must attach them to
 * the mod event bus before any get() call can resolve.
 */
package net.cynelix.item;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Wildlife drops, fish foods and the newspaper. */
public final class WildlifeItems {
    /**
     * Static holder only, never instantiated.
     */
    private WildlifeItems() {}

    private static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("onepiece");

    public static final DeferredItem<Item> TIGER_PELT = ITEMS.registerSimpleItem("tiger_pelt");
    public static final DeferredItem<Item> BEAR_HIDE = ITEMS.registerSimpleItem("bear_hide");
    public static final DeferredItem<Item> BOAR_PELT = ITEMS.registerSimpleItem("boar_pelt");
    public static final DeferredItem<Item> PANDA_SHARK_TOOTH =
            ITEMS.registerSimpleItem("panda_shark_tooth");

    /**
     * Raw and cooked pairs differ only in their food values. For example, the cooked shark's 6
     * nutrition and 0.8 modifier give 6 × 0.8 × 2 = 9.6 saturation.
     */
    public static final DeferredItem<Item> RAW_PANDA_SHARK = food("raw_panda_shark", 2, 0.1f);
    public static final DeferredItem<Item> COOKED_PANDA_SHARK = food("cooked_panda_shark", 6, 0.8f);
    /**
     * Both tuna items go through bigMeal, so they are BigMealItem instances rather than plain
     * items.
     */
    public static final DeferredItem<Item> ELEPHANT_TUNA = bigMeal("elephant_tuna", 5, 0.5f);
    public static final DeferredItem<Item> COOKED_ELEPHANT_TUNA =
            bigMeal("cooked_elephant_tuna", 10, 1.2f);
    public static final DeferredItem<Item> FLYING_FISH = food("flying_fish", 2, 0.1f);
    public static final DeferredItem<Item> COOKED_FLYING_FISH = food("cooked_flying_fish", 6, 0.6f);

    public static final DeferredItem<Item> PINK_FEATHER = ITEMS.registerSimpleItem("pink_feather");
    public static final DeferredItem<Item> BLUE_FEATHER = ITEMS.registerSimpleItem("blue_feather");
    /**
     * A stack size of one means each paper is its own stack and holds its own printed snapshot.
     */
    public static final DeferredItem<NewspaperItem> NEWSPAPER = ITEMS.register("newspaper",
            () -> new NewspaperItem(new Item.Properties().stacksTo(1)));

    /**
     * The modifier is scaled by nutrition inside the food builder, so the same modifier yields
     * more saturation on a larger meal.
     */
    private static DeferredItem<Item> food(String id, int nutrition, float sat) {
        return ITEMS.registerSimpleItem(id,
                new Item.Properties().food(new FoodProperties.Builder()
                        .nutrition(nutrition).saturationModifier(sat).build()));
    }

    /** Food item backed by BigMealItem. */
    private static DeferredItem<Item> bigMeal(String id, int nutrition, float sat) {
        // Uses register with a supplier instead of registerSimpleItem so the item is constructed
        // as a BigMealItem.
        return ITEMS.register(id, () -> new BigMealItem(new Item.Properties().food(new FoodProperties.Builder()
                        .nutrition(nutrition).saturationModifier(sat).build())));
    }

    /**
     * Must run on the mod event bus, or every holder above stays unresolved.
     */
    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }
}
