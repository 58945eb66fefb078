package net.cynelix.ship;

import net.minecraft.world.level.Level;
import net.cynelix.RedLineEvents;

/**
 * Ship size limits: ships in the Grand Line dimension may have more blocks than those elsewhere.
 */
public final class ShipLimits {

    /** East Blue ship dimensions, in blocks. */
    public static final int EAST_BLUE_LENGTH = 32;
    public static final int EAST_BLUE_BEAM = 13;
    public static final int EAST_BLUE_HEIGHT = 24;

    /** Most blocks a ship may have outside the Grand Line. */
    public static final int EAST_BLUE_BLOCKS = 6000;
    /** Most blocks a ship may have in the Grand Line. */
    public static final int GRAND_LINE_BLOCKS = 40000;

    private ShipLimits() {
    }

    public static boolean grandLine(Level level) {
        // Dimension keys are interned, so comparing references is enough.
        return level.dimension() == RedLineEvents.GRAND_LINE;
    }

    /**
     * For example, 40000 in the Grand Line and 6000 anywhere else.
     */
    public static int maxBlocks(Level level) {
        return grandLine(level) ? GRAND_LINE_BLOCKS : EAST_BLUE_BLOCKS;
    }
}
