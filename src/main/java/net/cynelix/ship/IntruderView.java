package net.cynelix.ship;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.entity.Entity;

/**
 * Client-side set of entity ids that should currently be shown as marked.
 */
public final class IntruderView {
    /** Colour used for marked entities. */
    public static final int RED = 0xFF3030;

    /**
     * This set is not synchronized, so set and marked must run on the same thread.
     */
    private static final Set<Integer> IDS = new HashSet<>();

    private IntruderView() {}

    /** Replace the whole set of marked ids (empty = clear). */
    public static void set(List<Integer> ids) {
        IDS.clear();
        // The ids are copied in, so later changes to the caller's list have no effect, and
        // duplicate ids collapse into one.
        IDS.addAll(ids);
    }

    /**
     * Whether an entity is marked right now. Always false for entities of a
     * server-side level.
     */
    public static boolean marked(Entity entity) {
        return !IDS.isEmpty()
                && entity.level().isClientSide()
                && IDS.contains(entity.getId());
    }
}
