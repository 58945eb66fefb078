// Stand-in for net.minecraft.world.level.block.state.properties.BlockSetType of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.world.level.block.SoundType;

/** A family of doors and trapdoors: whether a hand opens them, and their sound. */
public record BlockSetType(String name, boolean canOpenByHand, SoundType soundType) {
    /**
     * The game's record also holds wind-charge opening, arrow-pressed buttons, plate sensitivity
     * and separate door, trapdoor, plate and button sounds; this stub keeps three components.
     */
    public static final BlockSetType IRON = new BlockSetType("iron", false, SoundType.METAL);
    public static final BlockSetType OAK = new BlockSetType("oak", true, SoundType.WOOD);
    public static final BlockSetType SPRUCE = new BlockSetType("spruce", true, SoundType.WOOD);
    public static final BlockSetType BIRCH = new BlockSetType("birch", true, SoundType.WOOD);
    public static final BlockSetType ACACIA = new BlockSetType("acacia", true, SoundType.WOOD);
    public static final BlockSetType CHERRY = new BlockSetType("cherry", true, SoundType.CHERRY_WOOD);
    public static final BlockSetType JUNGLE = new BlockSetType("jungle", true, SoundType.WOOD);
    public static final BlockSetType DARK_OAK = new BlockSetType("dark_oak", true, SoundType.WOOD);
    public static final BlockSetType CRIMSON = new BlockSetType("crimson", true, SoundType.NETHER_WOOD);
    public static final BlockSetType WARPED = new BlockSetType("warped", true, SoundType.NETHER_WOOD);
    public static final BlockSetType MANGROVE = new BlockSetType("mangrove", true, SoundType.WOOD);
    public static final BlockSetType BAMBOO = new BlockSetType("bamboo", true, SoundType.BAMBOO_WOOD);
}
