package net.cynelix.ship;

import net.minecraft.world.level.material.MapColor;

/**
 * The woods that posts, crow's nests, tall doors and ship furniture come in.
 */
public enum ShipWood {
    OAK("oak", MapColor.WOOD),
    SPRUCE("spruce", MapColor.PODZOL),
    BIRCH("birch", MapColor.SAND),
    JUNGLE("jungle", MapColor.DIRT),
    ACACIA("acacia", MapColor.COLOR_ORANGE),
    DARK_OAK("dark_oak", MapColor.COLOR_BROWN),
    MANGROVE("mangrove", MapColor.COLOR_RED),
    CHERRY("cherry", MapColor.TERRACOTTA_WHITE),
    BAMBOO("bamboo", MapColor.COLOR_YELLOW),
    CRIMSON("crimson", MapColor.CRIMSON_STEM),
    WARPED("warped", MapColor.WARPED_STEM);

    /** The lower-case id that starts every block id of this wood, e.g. "dark_oak". */
    public final String name;
    /** The map colour of its planks. */
    public final MapColor color;

    ShipWood(String name, MapColor color) {
        this.name = name;
        this.color = color;
    }

    /** Nether woods do not burn. */
    public boolean burns() {
        return this != CRIMSON && this != WARPED;
    }

    /** For example "oak_sail_post". */
    public String postId() {
        return name + "_sail_post";
    }

    /** For example "oak_crows_nest_part". */
    public String partId() {
        return name + "_crows_nest_part";
    }

    /** The size prefix goes first: "" gives "oak_crows_nest", "large_" gives "large_oak_crows_nest". */
    public String nestId(String size) {
        return size + name + "_crows_nest";
    }
}
